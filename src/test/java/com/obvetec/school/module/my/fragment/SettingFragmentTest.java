/*
 * Logs the teacher in, opens settings and checks three rows in turn. The about row's label is
 * compared with the installed package's versionName. Tapping the clear-cache row must leave the
 * settings screen in place. The permission-manager row must lead to a button that starts the
 * system's app-details settings for this package, and the test reads that intent back from
 * Robolectric's started-activity queue.
 */
package com.obvetec.school.module.my.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.obvetec.school.R;
import com.obvetec.school.host.AppTestRunner;
import com.obvetec.school.host.Device;
import com.obvetec.school.host.server.TestServer;
import com.obvetec.school.host.Flows;
import com.obvetec.school.module.my.MyTab;
import com.obvetec.sdk.base.widget.CommonMenuView;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The settings screen shows the version, its clear-cache row keeps the user there, and
 * the permission row opens the app's permission page, whose entry sends the user to the system's
 * settings page of this app.
 */
@RunWith(AppTestRunner.class)
public class SettingFragmentTest {

    @Test
    public void versionCacheAndPermissionPages() throws Exception {
        TestServer.get();
        Device device = new Device();
        Flows.loginAsTeacher(device);
        View settings = MyTab.openSettings(device).getView();

        String version = device.app().getPackageManager().getPackageInfo(device.app().getPackageName(), 0).versionName;
        String label = ((CommonMenuView) settings.findViewById(R.id.linear_setting_about)).getRightText().getText().toString();
        // Two labels pass: "V" plus versionName, or the same with a "_dev" suffix, so versionName
        // 1.0 accepts "V1.0" or "V1.0_dev". The label itself is the assertion message, so a
        // failure shows what was on screen.
        assertTrue(label, label.equals("V" + version) || label.equals("V" + version + "_dev"));

        MyTab.tap(device, settings, R.id.ll_setting_clear);
        // The settings fragment must still be found after the tap, which shows that clearing the
        // cache did not navigate away.
        assertNotNull(MyTab.fragment(device, SettingFragment.class));

        MyTab.tap(device, settings, R.id.linear_sys_auth_manager);
        MyTab.waitFor(device, SysAuthManagerFragment.class);
        device.current().findViewById(R.id.tv_setting_auth).performClick();
        // Robolectric does not open the system screen, so the test takes the intent the app
        // started and inspects it.
        Intent system = shadowOf(device.app()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, system.getAction());
        // The data URI names this app's own package, so the system page opens for this app.
        assertEquals("package:" + device.app().getPackageName(), system.getDataString());
    }
}
