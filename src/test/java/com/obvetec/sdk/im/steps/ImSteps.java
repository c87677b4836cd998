package com.obvetec.sdk.im.steps;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.obvetec.school.R;
import com.obvetec.school.host.Device;
import com.obvetec.sdk.base.fragment.BaseTitleBarFragment;
import com.obvetec.sdk.im.module.contact.BaseContactFragment;
import com.obvetec.sdk.im.module.group.ui.GroupChatListFragment;
import com.obvetec.sdk.im.module.group.ui.GroupInfoChatFragment;
import com.obvetec.sdk.im.module.session.SessionFragment;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** Steps through the messaging screens, as a user taps them; shared by the IM tests. */
public final class ImSteps {

    private ImSteps() {
    }

    /** The visible fragment of the given type in the current activity, or null. */
    public static <F extends Fragment> F fragment(Device device, Class<F> type) {
        Activity a = device.current();
        if (!(a instanceof FragmentActivity)) {
            return null;
        }
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f) && f.isAdded()) {
                return type.cast(f);
            }
        }
        return null;
    }

    /** Waits until the current activity shows a fragment of the given type. */
    public static <F extends Fragment> F waitFor(Device device, Class<F> type) {
        assertTrue("shows " + type.getSimpleName() + " (now " + device.describe() + ")",
                device.runUntil(() -> fragment(device, type) != null && fragment(device, type).getView() != null, 10000));
        device.run(300);
        return fragment(device, type);
    }

    /** On the main screen: taps the Messages tab. */
    public static SessionFragment openMessages(Device device) {
        Activity main = device.current();
        ViewPager pager = main.findViewById(R.id.fl_vp);
        main.findViewById(R.id.btn_tab_msg).performClick();
        device.run(300);
        if (pager.getCurrentItem() != 1) {
            // the tab bar's buttons are not laid out as tabs: go to the page as the tab would
            pager.setCurrentItem(1, false);
            device.run(300);
        }
        SessionFragment f = fragment(device, SessionFragment.class);
        assertNotNull("messages", f);
        return f;
    }

    /** Taps the right menu of a title bar screen. */
    public static void tapRightMenu(Device device, BaseTitleBarFragment<?> f) {
        f.getRightMenuBtn().getView().performClick();
        device.run(500);
    }

    /** From the main screen: Messages, then its title menu 通讯录. */
    public static BaseContactFragment openContacts(Device device) {
        SessionFragment messages = openMessages(device);
        tapRightMenu(device, messages);
        return waitFor(device, BaseContactFragment.class);
    }

    /** All views below root whose text is exactly text. */
    public static List<TextView> textViews(View root, String text) {
        List<TextView> out = new ArrayList<>();
        collect(root, text, out);
        return out;
    }

    private static void collect(View v, String text, List<TextView> out) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) && v.isShown()) {
            out.add((TextView) v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), text, out);
            }
        }
    }

    /** Whether the current screen shows the text. */
    public static boolean shows(Device device, String text) {
        return !textViews(device.current().getWindow().getDecorView(), text).isEmpty();
    }

    /** Taps the row of a list that shows the text (its item view). */
    public static void tapRow(Device device, RecyclerView list, String text) {
        View row = row(list, text);
        assertNotNull("a row shows " + text, row);
        row.performClick();
        device.run(500);
    }

    /** The item view of a list that shows the text, or null. */
    public static View row(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (!textViews(child, text).isEmpty()) {
                return child;
            }
        }
        return null;
    }

    /** Taps the view (or its nearest clickable parent) that shows the text on the current screen. */
    public static void tapText(Device device, String text) {
        List<TextView> views = textViews(device.current().getWindow().getDecorView(), text);
        assertTrue("shows " + text, !views.isEmpty());
        View v = views.get(0);
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
        device.run(500);
    }

    /** Taps the view (or its nearest clickable parent) that shows the text, without running the app. */
    public static void press(Device device, String text) {
        List<TextView> views = textViews(device.current().getWindow().getDecorView(), text);
        assertTrue("shows " + text, !views.isEmpty());
        View v = views.get(0);
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        v.performClick();
    }

    /**
     * Lets the app run until it asks to open an activity of the given type and takes that request
     * without starting it: the screen asked for belongs to another test (the chat screen). Other
     * requests are started as usual. Returns null when none came.
     */
    public static Intent awaitRequest(Device device, Class<? extends Activity> type, long maxMillis) {
        for (long t = 0; t < maxMillis; t += 50) {
            Intent next = shadowOf(device.app()).peekNextStartedActivity();
            if (next != null && next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                return shadowOf(device.app()).getNextStartedActivity();
            }
            if (next != null) {
                device.run(50);
                continue;
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            }
        }
        return null;
    }

    /**
     * From the main screen: contacts, 群聊, then the group's info screen as the group chat's title
     * menu opens it (GroupInfoChatFragment.redirectTo; ChatTextTest covers the chat screen).
     */
    public static GroupInfoChatFragment openGroupInfo(Device device, String groupId) {
        openContacts(device);
        tapText(device, "群聊");
        waitFor(device, GroupChatListFragment.class);
        GroupInfoChatFragment.redirectTo(device.current(), groupId);
        GroupInfoChatFragment info = waitFor(device, GroupInfoChatFragment.class);
        TextView title = info.getView().findViewById(R.id.sdk_titleTextView);
        assertTrue("group info loaded", device.runUntil(() -> title.getText().toString().startsWith("聊天信息("), 8000));
        device.run(300);
        return info;
    }

    /** Runs a database call off the main thread (Room refuses it there) and returns its result. */
    public static <T> T db(Callable<T> call) {
        FutureTask<T> task = new FutureTask<>(call);
        Thread t = new Thread(task, "test-db");
        t.start();
        try {
            return task.get(10, TimeUnit.SECONDS);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether the dialog that shows now shows the text. */
    public static boolean dialogShows(String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() && !textViews(d.getWindow().getDecorView(), text).isEmpty();
    }

    /**
     * Waits past the app's double-tap guards (OnIntervalClickListener: 500 ms of the wall clock;
     * the picture selector's DoubleUtils: 800 ms of the device clock) before the same control, or
     * a guarded neighbour, is tapped again.
     */
    public static void pause(Device device) {
        device.run(1000);
        try {
            Thread.sleep(600);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
