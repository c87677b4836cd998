package com.obvetec.school.module.work_study.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import stubserver.StubServer;

/**
 * Rules of the attendance settings (4.20): the time picker's own check, the server's refusal of a
 * sign-in window that runs into the sign-out window, and a class without settings.
 */
@RunWith(AppTestRunner.class)
public class AttendSettingRulesTest {

    @Test
    public void timeChecksAndAClassWithoutSettings() {
        StubServer server = TestServer.get();
        Model.Attendance settings = server.store().attendanceOfClass(101);
        Device device = new Device();
        MainActivity main = Flows.loginAsTeacher(device);
        WorkSteps.studioOf(device, main, 101).getView().findViewById(R.id.ct_attend).performClick();
        View view = WorkSteps.waitFor(device, AttendSettingFragment.class).getView();
        CommonMenuView signIn = view.findViewById(R.id.tv_sign_begin);
        assertTrue(device.runUntil(() -> "07:30-08:00".contentEquals(signIn.getRightText().getText()), 5000));

        // an end not after the start is refused by the picker itself
        signIn.performClick();
        device.run(300);
        PopupWindow popup = shadowOf(device.app()).getLatestPopupWindow();
        View wheels = popup.getContentView();
        ((Wheel3DView) wheels.findViewById(R.id.wv_two_hour)).setCurrentIndex(7);
        ((Wheel3DView) wheels.findViewById(R.id.wv_two_minute)).setCurrentIndex(0);
        wheels.findViewById(R.id.tv_popup_sure).performClick();
        device.run(300);
        assertEquals("签到时间不能大于等于结束时间", WorkSteps.toast());
        assertTrue(popup.isShowing());

        // a sign-in window ending after the sign-out window starts (17:00) is refused by the server
        ((Wheel3DView) wheels.findViewById(R.id.wv_two_hour)).setCurrentIndex(17);
        ((Wheel3DView) wheels.findViewById(R.id.wv_two_minute)).setCurrentIndex(30);
        wheels.findViewById(R.id.tv_popup_sure).performClick();
        assertTrue(device.runUntil(() -> "签到时间不能晚于签退时间".equals(WorkSteps.toast()), 5000));
        device.run(500);
        assertEquals("08:00", settings.amEndTime);
        assertEquals("07:30-08:00", signIn.getRightText().getText().toString());

        // class 102 (王丽 teaches there) has no attendance times yet
        device.back();
        WorkSteps.openClassTab(device, main, "初一(2)班", 102).getView().findViewById(R.id.ct_attend).performClick();
        View empty = WorkSteps.waitFor(device, AttendSettingFragment.class).getView();
        assertTrue(device.runUntil(() -> WorkSteps.showsText(empty, "该班级暂未开启考勤,请前往后台添加~"), 5000));
        assertTrue(WorkSteps.showsText(empty, "管理后台：" + server.baseUrl() + "site/attendance?class_id=102"));
    }
}
