/*
 * Checks how the attendance Wi-Fi list of class 101 combines the saved network with a faked device
 * scan. The scan has three results, one of them without a name. The list shows three rows:
 * CG-Guest first, a ticked row second and CG-Teachers last, so the nameless result gets no row.
 * Choosing CG-Teachers and saving leaves the server's Attendance record with two networks, the
 * saved one first and the new one second with its scanned BSSID.
 */
package com.obvetec.school.module.work_study.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obvetec.school.R;
import com.obvetec.school.host.AppTestRunner;
import com.obvetec.school.host.Device;
import com.obvetec.school.host.server.TestServer;
import com.obvetec.school.host.Flows;
import com.obvetec.school.module.main.activity.MainActivity;
import com.obvetec.school.module.work_study.WorkSteps;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;

import stubserver.Model;

/** The head teacher adds a network from the device's Wi-Fi scan to the attendance Wi-Fi list. */
@RunWith(AppTestRunner.class)
public class AttendWifiTest {

    @Test
    public void scannedNetworkJoinsTheAttendanceWifiList() {
        Model.Attendance settings = TestServer.get().store().attendanceOfClass(101);
        Device device = new Device();
        shadowOf(device.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // networks around the device
        WifiManager wifi = (WifiManager) device.app().getSystemService(Context.WIFI_SERVICE);
        // Three scan results, one with an empty SSID; together with the saved network this still
        // yields three rows, so a fourth row would mean the nameless result was listed.
        shadowOf(wifi).setScanResults(Arrays.asList(
                network("CG-Teachers", "a4:5e:60:12:34:57"),
                network("", "a4:5e:60:12:34:58"),
                network("CG-Guest", "a4:5e:60:12:34:59")));
        MainActivity main = Flows.loginAsTeacher(device);
        WorkSteps.studioOf(device, main, 101).getView().findViewById(R.id.ct_attend).performClick();
        View settingsView = WorkSteps.waitFor(device, AttendSettingFragment.class).getView();
        assertTrue(device.runUntil(() -> WorkSteps.showsText(settingsView, "CG-School"), 5000));

        settingsView.findViewById(R.id.rl_select_wifi).performClick();
        View page = WorkSteps.waitFor(device, AttendWifiFragment.class).getView();
        // Kept for handing this screen's result back to the settings screen after saving.
        Activity wifiScreen = device.current();

        // the saved network (ticked) and the two named networks of the scan, by name
        RecyclerView list = page.findViewById(R.id.recyclerView);
        // Exactly three rows: one for the saved network and one for each named scan result.
        assertTrue(device.runUntil(() -> list.getChildCount() == 3, 10000));
        assertTrue(WorkSteps.withText(list.getChildAt(0), "CG-Guest") != null);
        // Rows are checked by index, so any change in the list's sort order breaks these checks.
        assertTrue(list.getChildAt(1).findViewById(R.id.iv_select).isSelected());
        View teachers = list.getChildAt(2);
        assertTrue(WorkSteps.withText(teachers, "CG-Teachers") != null);
        teachers.performClick();
        device.run(600);

        page.findViewById(R.id.tv_save).performClick();
        // The saved list keeps the existing network first and adds the new one after it, with the
        // BSSID given to its scan result.
        assertTrue(device.runUntil(() -> settings.wifiInfo.size() == 2, 5000));
        assertEquals("CG-School", settings.wifiInfo.get(0).wifiName);
        assertEquals("CG-Teachers", settings.wifiInfo.get(1).wifiName);
        assertEquals("a4:5e:60:12:34:57", settings.wifiInfo.get(1).bssid);
        WorkSteps.deliverResult(device, wifiScreen);
        // The settings row still shows CG-School after the result comes back, since it stays first
        // in the list.
        assertTrue(WorkSteps.showsText(settingsView, "CG-School"));
    }

    /**
     * Builds a scan result with only SSID and BSSID set, the two fields this test relies on.
     */
    private static ScanResult network(String ssid, String bssid) {
        ScanResult r = new ScanResult();
        r.SSID = ssid;
        r.BSSID = bssid;
        return r;
    }
}
