package com.obvetec.school.host;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.obvetec.school.R;
import com.obvetec.school.module.login.activity.LoginActivity;
import com.obvetec.school.module.main.activity.MainActivity;
import com.obvetec.school.module.splash.GuideActivity;

import org.robolectric.shadows.ShadowDialog;

/** Steps a user takes that several tests share, done through the app's own screens. */
public final class Flows {
    /** The seeded teacher (stubs/server/seed.json). */
    public static final String TEACHER = "wangli";
    public static final String TEACHER_MOBILE = "13800000001";
    public static final String TEACHER_PASSWORD = "123456";

    private Flows() {
    }

    /** From a fresh install: splash, guide (skipped), the login screen with the privacy dialog. */
    public static LoginActivity toLogin(Device device) {
        device.launch();
        assertTrue("guide", device.runUntil(() -> device.current() instanceof GuideActivity, 15000));
        device.current().findViewById(R.id.tv_jump_login).performClick();
        assertTrue("login", device.runUntil(() -> device.current() instanceof LoginActivity, 5000));
        return (LoginActivity) device.current();
    }

    /** Taps a button of the dialog that shows now (e.g. R.id.btn_pos of the app's CustomerDialog). */
    public static void tapDialog(Device device, int buttonId) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue("a dialog shows", d != null && d.isShowing());
        d.findViewById(buttonId).performClick();
        device.run(300);
    }

    /** On the login screen: agree to the privacy terms and log in with account and password. */
    public static void passwordLogin(Device device, String account, String password) {
        Activity login = device.current();
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            tapDialog(device, R.id.btn_pos);
        }
        ViewPager pager = login.findViewById(R.id.vp_login);
        pager.setCurrentItem(1);
        device.run(300);
        View page = pager.getChildAt(0).findViewById(R.id.et_password) != null ? pager.getChildAt(0) : pager.getChildAt(1);
        ((EditText) page.findViewById(R.id.et_mobile)).setText(account);
        ((EditText) page.findViewById(R.id.et_password)).setText(password);
        page.findViewById(R.id.btn_login).performClick();
    }

    /** A fresh install up to the main screen, logged in as the seeded teacher. */
    public static MainActivity loginAsTeacher(Device device) {
        toLogin(device);
        passwordLogin(device, TEACHER, TEACHER_PASSWORD);
        assertTrue("main", device.runUntil(() -> device.current() instanceof MainActivity, 20000));
        return (MainActivity) device.current();
    }
}
