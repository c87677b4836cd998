package com.obvetec.school.module.login;

import android.app.Activity;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.obvetec.school.R;
import com.obvetec.school.host.Device;

/** The two pages of the login screen's pager, found by the views only one of them has. */
final class LoginScreen {
    private LoginScreen() {
    }

    /** Shows the SMS code page (tab 0) and returns it. */
    static View codePage(Device device, Activity login) {
        return page(device, login, 0, R.id.et_code);
    }

    /** Shows the password page (tab 1) and returns it. */
    static View passwordPage(Device device, Activity login) {
        return page(device, login, 1, R.id.et_password);
    }

    /**
     * Taps a view as a user would: not within half a second of the last tap (the app's click
     * listeners drop such taps, timed by the wall clock).
     */
    static void tap(Device device, View view) {
        pause(device);
        view.performClick();
    }

    /** Lets the app run for a little more than half a second of wall-clock time. */
    static void pause(Device device) {
        long until = System.currentTimeMillis() + 600;
        while (System.currentTimeMillis() < until) {
            device.run(50);
        }
    }

    private static View page(Device device, Activity login, int tab, int marker) {
        ViewPager pager = login.findViewById(R.id.vp_login);
        pager.setCurrentItem(tab);
        device.run(300);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).findViewById(marker) != null) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no login page with view " + marker);
    }
}
