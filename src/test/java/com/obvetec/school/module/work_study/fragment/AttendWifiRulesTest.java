/*
 * Checks that the Wi-Fi check of class 101 needs a saved network. The scan is faked with a single
 * result matching the saved CG-School network. Tapping its row unticks it, and saving writes an
 * empty list to the server's Attendance record. Once the result returns, the settings screen reads
 * WIfI未设置. Tapping the switch then brings a toast asking for a network first, and the record's
 * isOpenWifi stays 0.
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

import java.util.Collections;

import stubserver.Model;

/**
 * Rule of the attendance Wi-Fi (4.20 / 4.22): saving an empty list switches the Wi-Fi check off,
 * and it can't be switched on again until a network is set (server code 21004).
 */
@RunWith(AppTestRunner.class)
public class AttendWifiRulesTest {

    @Test
    public void wifiCheckNeedsANetwork() {
        Model.Attendance settings = TestServer.get().store().attendanceOfClass(101);
        Device device = new Device();
        shadowOf(device.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The scan holds only the network that is already saved, so the list has one row and
        // tapping it removes the only selection.
        ScanResult school = new ScanResult();
        school.SSID = "CG-School";
        school.BSSID = "a4:5e:60:12:34:56";
        shadowOf((WifiManager) device.app().getSystemService(Context.WIFI_SERVICE)).setScanResults(Collections.singletonList(school));
        MainActivity main = Flows.loginAsTeacher(device);
        WorkSteps.studioOf(device, main, 101).getView().findViewById(R.id.ct_attend).performClick();
        View view = WorkSteps.waitFor(device, AttendSettingFragment.class).getView();
        assertTrue(device.runUntil(() -> WorkSteps.showsText(view, "CG-School"), 5000));

        // untick the only network and save
        view.findViewById(R.id.rl_select_wifi).performClick();
        View page = WorkSteps.waitFor(device, AttendWifiFragment.class).getView();
        // Kept to deliver this screen's result back to the settings screen after saving.
        Activity wifiScreen = device.current();
        RecyclerView list = page.findViewById(R.id.recyclerView);
        assertTrue(device.runUntil(() -> list.getChildCount() == 1, 5000));
        list.getChildAt(0).performClick();
        // 600 ms lets the row's selection change take effect before saving.
        device.run(600);
        page.findViewById(R.id.tv_save).performClick();
        // An empty wifiInfo on the record shows that the save went through with nothing selected.
        assertTrue(device.runUntil(() -> settings.wifiInfo.isEmpty(), 5000));
        WorkSteps.deliverResult(device, wifiScreen);
        // The settings row switches to its not-set text once the empty list comes back.
        assertTrue(WorkSteps.showsText(view, "WIfI未设置"));

        view.findViewById(R.id.sw_wifi).performClick();
        assertTrue(device.runUntil(() -> "请先设置打卡WiFi后再进行操作".equals(WorkSteps.toast()), 5000));
        // Checked right after the refusal toast: the switch tap left the server's flag off.
        assertEquals(0, settings.isOpenWifi);
    }
}
