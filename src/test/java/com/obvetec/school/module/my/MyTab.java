package com.obvetec.school.module.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.obvetec.school.R;
import com.obvetec.school.host.Device;
import com.obvetec.school.host.server.TestServer;
import com.obvetec.school.host.Flows;
import com.obvetec.school.module.main.activity.MainActivity;
import com.obvetec.school.module.my.fragment.MyFragment;
import com.obvetec.school.module.my.fragment.SettingFragment;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Steps on the My tab and its screens that the tests of this area share. */
public final class MyTab {

    private MyTab() {
    }

    /** From a fresh install to the main screen, logged in with this account and password. */
    public static MainActivity login(Device device, String account, String password) {
        Flows.toLogin(device);
        Flows.passwordLogin(device, account, password);
        assertTrue("main", device.runUntil(() -> device.current() instanceof MainActivity, 20000));
        return (MainActivity) device.current();
    }

    /**
     * On the login screen, logs in again after an earlier try there, half a second later in real
     * time (see tap).
     */
    public static void loginAgain(Device device, String account, String password) {
        device.tapPastGuard(() -> Flows.passwordLogin(device, account, password));
    }

    /** On the main screen: taps the fourth tab of the bottom bar and returns the My page. */
    public static View open(Device device) {
        ViewGroup tabs = device.current().findViewById(R.id.bottom_layout);
        device.tapPastGuard(tabs.getChildAt(3)::performClick);
        device.run(600);
        ViewPager pager = device.current().findViewById(R.id.fl_vp);
        assertTrue("My tab selected", pager.getCurrentItem() == 3);
        return fragment(device, MyFragment.class).getView();
    }

    /** From the main screen: My tab, then the settings row. */
    public static SettingFragment openSettings(Device device) {
        tap(device, open(device), R.id.linear_setting);
        return waitFor(device, SettingFragment.class);
    }

    /** The fragment of this class that the current activity shows. */
    public static <T extends Fragment> T fragment(Device device, Class<T> cls) {
        Activity a = device.current();
        if (a instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
                if (cls.isInstance(f) && f.isVisible()) {
                    return cls.cast(f);
                }
            }
        }
        return null;
    }

    /** Runs the app until the current activity shows a fragment of this class. */
    public static <T extends Fragment> T waitFor(Device device, Class<T> cls) {
        assertTrue(cls.getSimpleName() + " shows, not " + device.describe(),
                device.runUntil(() -> fragment(device, cls) != null, 5000));
        return fragment(device, cls);
    }

    /**
     * Taps a view the user can see and reach, then lets the app run. Taps are at least half a
     * second apart in real time, as a person's are: the app's click listeners drop a second click
     * within 500 ms of System.currentTimeMillis, which runs on real time here.
     */
    public static void tap(Device device, View root, int id) {
        View v = root.findViewById(id);
        assertNotNull("view " + root.getResources().getResourceEntryName(id), v);
        assertTrue(v.getResources().getResourceEntryName(id) + " shown and enabled", v.isShown() && v.isEnabled());
        device.tapPastGuard(v::performClick);
        device.run(600);
    }

    public static void tap(Device device, int id) {
        tap(device, device.current().getWindow().getDecorView(), id);
    }

    public static void type(Device device, int id, String text) {
        EditText et = device.current().findViewById(id);
        assertNotNull(et);
        et.setText(text);
        device.run(100);
    }

    public static String text(Device device, int id) {
        return text(device.current().getWindow().getDecorView(), id);
    }

    public static String text(View root, int id) {
        TextView tv = root.findViewById(id);
        return tv.getText().toString();
    }

    /** The dialog that shows now. */
    public static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue("a dialog shows", d != null && d.isShowing());
        return d;
    }

    /** Runs the app until one of the app's message dialogs (title, message, buttons) shows. */
    public static Dialog waitMessageDialog(Device device) {
        assertTrue("a message dialog shows", device.runUntil(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.btn_pos) != null;
        }, 20000));
        return ShadowDialog.getLatestDialog();
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Runs the app until this toast shows (the server answers on real threads: allow time). */
    public static void waitToast(Device device, String text) {
        device.runUntil(() -> text.equals(toast()), 20000);
        assertEquals(text, toast());
    }

    /** Runs the app until the view of this id is disabled, e.g. a send-code button counting down. */
    public static void waitDisabled(Device device, int id) {
        assertTrue(device.current().getResources().getResourceEntryName(id) + " disabled",
                device.runUntil(() -> !device.current().findViewById(id).isEnabled(), 20000));
    }

    /** The number of requests the stand-in server has handled so far. */
    public static int requestCount() {
        return TestServer.get().store().requests().size();
    }

    /** The paths the server was asked for since the given count. */
    public static List<String> requestsSince(int count) {
        List<String> all = TestServer.get().store().requests();
        return all.subList(count, all.size());
    }
}
