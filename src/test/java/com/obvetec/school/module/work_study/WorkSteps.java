package com.obvetec.school.module.work_study;

import static com.obvetec.sdk.base.mvp.CommonFragmentActivity.EXTRA_FRAGMENT_NAME;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obvetec.school.R;
import com.obvetec.school.base.utils.Md5Utils;
import com.obvetec.school.host.Device;
import com.obvetec.school.host.Flows;
import com.obvetec.school.module.main.activity.MainActivity;
import com.obvetec.school.module.work_study.fragment.WorkStudioFragment;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

/** Steps of the work-study tests: finding screens, delivering results, another teacher's requests. */
public final class WorkSteps {

    private WorkSteps() {
    }

    /** The fragment of the given type that shows in the current activity, or null. */
    public static <T extends Fragment> T shown(Device device, Class<T> type) {
        Activity a = device.current();
        if (!(a instanceof FragmentActivity)) {
            return null;
        }
        return find(((FragmentActivity) a).getSupportFragmentManager().getFragments(), type, f -> true);
    }

    /** Runs until a fragment of the type shows in the current activity. */
    public static <T extends Fragment> T waitFor(Device device, Class<T> type) {
        assertTrue(type.getSimpleName() + " shows", device.runUntil(() -> shown(device, type) != null, 10000));
        return shown(device, type);
    }

    /** The work tab's page of the class, once the work tab has built it. */
    public static WorkStudioFragment studioOf(Device device, MainActivity main, int classId) {
        assertTrue("class tab " + classId, device.runUntil(() -> findStudio(main, classId) != null, 10000));
        WorkStudioFragment studio = findStudio(main, classId);
        device.run(300);
        return studio;
    }

    /** A fresh install up to the main screen, logged in with the account through the login screen. */
    public static MainActivity loginAs(Device device, String account, String password) {
        Flows.toLogin(device);
        Flows.passwordLogin(device, account, password);
        assertTrue("main", device.runUntil(() -> device.current() instanceof MainActivity, 20000));
        return (MainActivity) device.current();
    }

    /** The list row (a direct child of the list) that shows this text, or null. */
    public static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (showsText(list.getChildAt(i), text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Taps an item of the work tab's top-right menu (R.id.cm_create_cls, cm_join_cls, cn_scan). */
    public static void workMenu(Device device, MainActivity main, int itemId) {
        main.findViewById(R.id.iv_create_class).performClick();
        device.run(300);
        shadowOf(device.app()).getLatestPopupWindow().getContentView().findViewById(itemId).performClick();
        device.run(300);
    }

    /** Selects the work tab's class tab with this title, once it is there; returns its page. */
    public static WorkStudioFragment openClassTab(Device device, MainActivity main, String title, int classId) {
        View tabs = main.findViewById(R.id.tl_work_studio_class_title);
        assertTrue("tab " + title, device.runUntil(() -> withText(tabs, title) != null, 10000));
        tap(withText(tabs, title));
        device.run(600);
        return studioOf(device, main, classId);
    }

    private static WorkStudioFragment findStudio(MainActivity main, int classId) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isAdded()) {
                WorkStudioFragment s = find(f.getChildFragmentManager().getFragments(), WorkStudioFragment.class,
                        x -> x.getArguments() != null && x.getArguments().getInt("CLASSID") == classId && x.getView() != null);
                if (s != null) {
                    return s;
                }
            }
        }
        return null;
    }

    private static <T extends Fragment> T find(Iterable<Fragment> fragments, Class<T> type, Predicate<T> test) {
        for (Fragment f : fragments) {
            if (type.isInstance(f) && test.test(type.cast(f))) {
                return type.cast(f);
            }
        }
        return null;
    }

    /**
     * Hands the result a finished activity set to the activity below it, as Android does when an
     * activity started for a result ends (the test host only pops it off the stack). The request
     * code is looked up by activity class and hosted fragment, since the screens share one class.
     */
    public static void deliverResult(Device device, Activity finished) {
        assertTrue("activity finished", device.runUntil(() -> device.current() != finished, 5000));
        ShadowActivity.IntentForResult started;
        while ((started = shadowOf(device.current()).getNextStartedActivityForResult()) != null) {
            STARTED_FOR_RESULT.add(started);
        }
        // the request that started this activity: same class, same hosted fragment, the latest one
        Intent intent = finished.getIntent();
        ShadowActivity.IntentForResult request = null;
        for (ShadowActivity.IntentForResult r : STARTED_FOR_RESULT) {
            if (Objects.equals(r.intent.getComponent(), intent.getComponent())
                    && Objects.equals(r.intent.getStringExtra(EXTRA_FRAGMENT_NAME), intent.getStringExtra(EXTRA_FRAGMENT_NAME))) {
                request = r;
            }
        }
        assertTrue("started for a result: " + intent, request != null);
        STARTED_FOR_RESULT.remove(request);
        ShadowActivity child = shadowOf(finished);
        shadowOf(device.current()).callOnActivityResult(request.requestCode, child.getResultCode(), child.getResultIntent());
        device.run(500);
    }

    private static final List<ShadowActivity.IntentForResult> STARTED_FOR_RESULT = new ArrayList<>();

    /** Taps the view, or the nearest enclosing view that reacts to taps (a list row, a tab). */
    public static void tap(View view) {
        View v = view;
        while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /** The text of the latest toast, or null. */
    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Taps a button of the dialog that shows now. */
    public static void tapDialog(Device device, int buttonId) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue("a dialog shows", d != null && d.isShowing());
        d.findViewById(buttonId).performClick();
        device.run(600);
    }

    /** Whether some TextView under the view shows exactly this text. */
    public static boolean showsText(View view, String text) {
        return withText(view, text) != null;
    }

    /** The shown TextView under the view with exactly this text, or null. */
    public static TextView withText(View view, String text) {
        return first(view, TextView.class, v -> text.contentEquals(v.getText()) && v.isShown());
    }

    /** The first view of the type under the view (depth first) that passes the test, or null. */
    public static <T extends View> T first(View view, Class<T> type, Predicate<T> test) {
        if (type.isInstance(view) && test.test(type.cast(view))) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), type, test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Another teacher's app, talking to the stand-in server over HTTP with the same requests the
     * app sends (for what happens on other devices during a test).
     */
    public static final class OtherTeacher {
        private final String baseUrl;
        private String token;

        /** Logs the account in with its password. */
        public OtherTeacher(String baseUrl, String account, String password) {
            this.baseUrl = baseUrl;
            String md5 = Md5Utils.md5String(password);
            String body = post("api_school/login/accountLogin", "{\"account\":\"" + account + "\",\"password\":\"" + md5 + "\"}");
            token = new JsonParser().parse(body).getAsJsonObject()
                    .getAsJsonObject("data").get("access_token").getAsString();
        }

        /** Creates a self-built class of the grade; returns its data (class_id is looked up by command). */
        public JsonObject createClass(int gradeId, String name) {
            String data = call("api_school/self_build_class/add", "{\"grade_id\":" + gradeId + ",\"class_name\":\"" + name + "\"}");
            JsonObject o = new JsonParser().parse(data).getAsJsonObject();
            String found = call("api_school/self_build_class/search", "{\"command\":\"" + o.get("command").getAsString() + "\"}");
            o.add("class_id", new JsonParser().parse(found).getAsJsonObject().get("class_id"));
            return o;
        }

        /** Posts a JSON body; returns the reply's data as JSON text, failing on a non-200 code. */
        public String call(String path, String json) {
            JsonObject reply = new JsonParser().parse(post(path, json)).getAsJsonObject();
            assertTrue(path + ": " + reply, reply.get("code").getAsInt() == 200);
            return String.valueOf(reply.get("data"));
        }

        private String post(String path, String json) {
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(baseUrl + path).openConnection();
                c.setRequestMethod("POST");
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                if (token != null) {
                    c.setRequestProperty("HTTP-AUTHORIZATION", token);
                }
                try (OutputStream out = c.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
                ByteArrayOutputStream buf = new ByteArrayOutputStream();
                try (InputStream in = c.getInputStream()) {
                    in.transferTo(buf);
                }
                return buf.toString(StandardCharsets.UTF_8.name());
            } catch (Exception e) {
                throw new IllegalStateException(path, e);
            }
        }
    }
}
