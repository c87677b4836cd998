/*
 * Takes the head teacher of class 101 from the work studio to the attendance settings. The test
 * checks the times, place and Wi-Fi name loaded from the stub server. It then changes the sign-in
 * window through the time popup and switches the Wi-Fi check on. Each change is checked first on
 * the server's Attendance record, then on the screen or in a toast.
 */
package com.obvetec.school.module.work_study.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.PopupWindow;

import com.cncoderx.wheelview.Wheel3DView;
import com.obvetec.school.R;
import com.obvetec.school.host.AppTestRunner;
import com.obvetec.school.host.Device;
import com.obvetec.school.host.server.TestServer;
import com.obvetec.school.host.Flows;
import com.obvetec.school.module.main.activity.MainActivity;
import com.obvetec.school.module.work_study.WorkSteps;
import com.obvetec.sdk.base.widget.CommonMenuView;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubserver.Model;

/** The head teacher views the attendance settings, sets the check-in time, switches the Wi-Fi check on. */
@RunWith(AppTestRunner.class)
public class AttendSettingTest {

    @Test
    public void headTeacherSetsCheckInTimeAndSwitchesWifiCheckOn() {
        Model.Attendance settings = TestServer.get().store().attendanceOfClass(101);
        Device device = new Device();
        MainActivity main = Flows.loginAsTeacher(device);

        WorkStudioFragment studio = WorkSteps.studioOf(device, main, 101);
        studio.getView().findViewById(R.id.ct_attend).performClick();
        AttendSettingFragment page = WorkSteps.waitFor(device, AttendSettingFragment.class);
        View view = page.getView();
        CommonMenuView signIn = view.findViewById(R.id.tv_sign_begin);
        // The sign-in row shows start and end joined by a dash; waiting for it confirms the
        // settings have loaded before the other rows are read without waiting.
        assertTrue(device.runUntil(() -> "07:30-08:00".contentEquals(signIn.getRightText().getText()), 5000));
        assertEquals("17:00-17:30", ((CommonMenuView) view.findViewById(R.id.tv_sign_end)).getRightText().getText().toString());
        assertTrue(WorkSteps.showsText(view, "晨光实验中学教学楼"));
        assertTrue(WorkSteps.showsText(view, "CG-School"));

        // sign-in from 07:40 to 08:10
        signIn.performClick();
        device.run(300);
        // The time picker is a PopupWindow, so after 300 ms it is fetched as the latest popup
        // shown by the app.
        PopupWindow popup = org.robolectric.Shadows.shadowOf(device.app()).getLatestPopupWindow();
        View wheels = popup.getContentView();
        ((Wheel3DView) wheels.findViewById(R.id.wv_one_minute)).setCurrentIndex(40);
        ((Wheel3DView) wheels.findViewById(R.id.wv_two_minute)).setCurrentIndex(10);
        // The hour wheels are left as loaded (07 and 08), so minute indices 40 and 10 give 07:40
        // and 08:10, as the checks on the record confirm.
        wheels.findViewById(R.id.tv_popup_sure).performClick();
        // The record is checked first and the row text is waited on separately, since the row can
        // update later than the record.
        assertTrue(device.runUntil(() -> "07:40".equals(settings.amStartTime), 5000));
        assertEquals("08:10", settings.amEndTime);
        assertTrue(device.runUntil(() -> "07:40-08:10".contentEquals(signIn.getRightText().getText()), 5000));

        // Switching on is accepted here because class 101 already has a saved network, CG-School,
        // shown above; AttendWifiRulesTest covers the refusal without one.
        view.findViewById(R.id.sw_wifi).performClick();
        assertTrue(device.runUntil(() -> settings.isOpenWifi == 1, 5000));
        // A short run lets the toast be posted before it is read.
        device.run(300);
        assertEquals("WiFi打卡已开启", WorkSteps.toast());
    }
}
