/*
 * Walks through the join-class screens as a logged-in teacher. The sure button starts disabled
 * while the command field is empty, and an unknown command gets a "class does not exist" toast. A
 * QR code that is not a class code is rejected by the scanner. Applying to class 501, which the
 * teacher already belongs to, is refused. The test records class 501's application count at the
 * start and checks it at the end, to show that no application was added.
 */
package com.obvetec.school.module.work_study.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.obvetec.school.R;
import com.obvetec.school.host.AppTestRunner;
import com.obvetec.school.host.Device;
import com.obvetec.school.host.server.TestServer;
import com.obvetec.school.host.Flows;
import com.obvetec.school.module.main.activity.MainActivity;
import com.obvetec.school.module.work_study.Screens;
import com.obvetec.school.module.work_study.WorkSteps;
import com.obvetec.school.module.work_study.activity.ScanCodeActivity;
import com.obvetec.sdk.base.utils.BitmapUtils;
import com.obvetec.sdk.base.widget.CommonMenuView;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubserver.Model;

/**
 * Rules of joining a class (4.24 / 4.25): no lookup without a command, an unknown command, a QR
 * code that is not a class's, and applying to a class one already belongs to.
 */
@RunWith(AppTestRunner.class)
public class JoinClassRulesTest {

    @Test
    public void refusedCommandsCodesAndApplications() {
        Model.SchoolClass maths = TestServer.get().store().schoolClass(501);
        // The count is taken before any action, so that the final check can prove the refused
        // application added nothing.
        int applications = maths.applications.size();
        Device device = new Device();
        MainActivity main = Flows.loginAsTeacher(device);
        WorkSteps.studioOf(device, main, 101);
        WorkSteps.workMenu(device, main, R.id.cm_join_cls);
        CommandJoinClassFragment commandPage = WorkSteps.waitFor(device, CommandJoinClassFragment.class);
        View command = commandPage.getView();
        CommonMenuView field = command.findViewById(R.id.cmv_class_command);
        // With nothing typed, the sure button is disabled, so no lookup can start.
        assertFalse(command.findViewById(R.id.btn_sure).isEnabled());

        field.getRightEditText().setText("12345678");
        Screens.click(device, command.findViewById(R.id.btn_sure));
        assertTrue(device.runUntil(() -> "班级不存在，请检查班级口令".equals(WorkSteps.toast()), 5000));
        // A failed lookup leaves the same command fragment instance on screen instead of opening a
        // new one.
        assertTrue(WorkSteps.shown(device, CommandJoinClassFragment.class) == commandPage);

        // the scan mark of the command field; a code that is not a class's is refused
        field.getRightImg().performClick();
        // The command field's right image opens ScanCodeActivity.
        assertTrue(device.runUntil(() -> device.current() instanceof ScanCodeActivity, 5000));
        ScanCodeActivity scanner = (ScanCodeActivity) device.current();
        // scanBitmap returns false for a QR code that does not belong to a class.
        assertFalse(scanner.scanBitmap(BitmapUtils.createQRCode("https://example.com/school", null)));
        device.run(300);
        assertEquals("不是有效的班级二维码", WorkSteps.toast());
        // The scanner stays open after a bad code, so the test leaves it with back.
        assertFalse(scanner.isFinishing());
        device.back();

        // 王丽 is already a member of 数学兴趣小组
        field.getRightEditText().setText("52013140");
        // After the command of class 501 is typed, 600 ms lets the app react to the new text
        // before sure is tapped.
        device.run(600);
        Screens.click(device, command.findViewById(R.id.btn_sure));
        View apply = WorkSteps.waitFor(device, JoinClassFragment.class).getView();
        ((CommonMenuView) apply.findViewById(R.id.cmv_teacher_name)).getRightEditText().setText("王丽");
        Screens.click(device, apply.findViewById(R.id.btn_sure));
        assertTrue(device.runUntil(() -> "你已经是该班级成员".equals(WorkSteps.toast()), 5000));
        // After the refusal, the application fragment is still shown.
        assertTrue(WorkSteps.shown(device, JoinClassFragment.class) != null);
        assertEquals(applications, maths.applications.size());
    }
}
