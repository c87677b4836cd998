/*
 * Logs in as the default teacher, a member but not the leader of class 501, and quits through the
 * shared leaderAction sheet helper. After the dialog is confirmed, the stored class must keep one
 * member, user 2. The app must also return to the main screen and show the quit toast.
 */
package com.obvetec.school.module.work_study.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obvetec.school.R;
import com.obvetec.school.host.AppTestRunner;
import com.obvetec.school.host.Device;
import com.obvetec.school.host.server.TestServer;
import com.obvetec.school.host.Flows;
import com.obvetec.school.module.main.activity.MainActivity;
import com.obvetec.school.module.work_study.WorkSteps;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubserver.Model;

/** As a member: a teacher quits a self-built class someone else leads. */
@RunWith(AppTestRunner.class)
public class QuitClassTest {

    @Test
    public void memberQuitsTheClass() {
        Model.SchoolClass maths = TestServer.get().store().schoolClass(501);
        Device device = new Device();
        MainActivity main = Flows.loginAsTeacher(device);
        WorkSteps.openClassTab(device, main, "数学兴趣小组", 501).getView().findViewById(R.id.btn_manage).performClick();
        ClassDetailFragment detail = WorkSteps.waitFor(device, ClassDetailFragment.class);
        // Waiting for the leader line confirms that the detail data has loaded before the sheet is
        // opened.
        assertTrue(device.runUntil(() -> WorkSteps.showsText(detail.getView(), "班主任：李强"), 5000));

        ModifyDissolveClassTest.leaderAction(device, detail, "退出班级");
        WorkSteps.tapDialog(device, R.id.btn_pos);
        assertTrue(device.runUntil(() -> maths.members.size() == 1, 5000));
        assertEquals(2, maths.members.get(0).userId);
        assertTrue(device.runUntil(() -> device.current() == main, 5000));
        assertEquals("已退出班级", WorkSteps.toast());
    }
}
