/*
 * Logs in as the teacher who leads class 501, opens its detail screen and hands leadership over
 * through the title-bar sheet. The transfer list must hold exactly one candidate. Tapping that
 * row's button and confirming the dialog must set the stored leader to user 1 and close the list,
 * while the class keeps both members.
 */
package com.obvetec.school.module.work_study.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obvetec.school.R;
import com.obvetec.school.host.AppTestRunner;
import com.obvetec.school.host.Device;
import com.obvetec.school.host.server.TestServer;
import com.obvetec.school.module.main.activity.MainActivity;
import com.obvetec.school.module.work_study.WorkSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Model;

/** The class leader hands the leader's rights to another teacher of the class. */
@RunWith(AppTestRunner.class)
public class PermissionTransferTest {

    @Test
    public void leaderHandsTheClassToAnotherTeacher() {
        Model.SchoolClass maths = TestServer.get().store().schoolClass(501);
        Device device = new Device();
        // WorkSteps.loginAs is used instead of Flows.loginAsTeacher because the current leader,
        // not the default teacher, must make the transfer.
        MainActivity main = WorkSteps.loginAs(device, "liqiang", "123456");
        WorkSteps.openClassTab(device, main, "数学兴趣小组", 501).getView().findViewById(R.id.btn_manage).performClick();
        ClassDetailFragment detail = WorkSteps.waitFor(device, ClassDetailFragment.class);
        assertTrue(device.runUntil(() -> WorkSteps.showsText(detail.getView(), "班主任：李强"), 5000));

        // the title bar's menu: a sheet of the leader's actions
        detail.getRightMenuBtn().getView().performClick();
        device.run(300);
        Dialog sheet = ShadowDialog.getLatestDialog();
        WorkSteps.tap(WorkSteps.withText(sheet.findViewById(R.id.rv_grade_info), "转让班主任权限"));

        RecyclerView teachers = WorkSteps.waitFor(device, PermissionTransferListFragment.class).getView().findViewById(R.id.sdk_recyclerView);
        // The list must settle at one row before the named row is looked up, so the lookup does
        // not run against a list that is still loading.
        assertTrue(device.runUntil(() -> teachers.getChildCount() == 1, 5000));
        View wang = WorkSteps.row(teachers, "王丽");
        wang.findViewById(R.id.btn_sure).performClick();
        device.run(300);
        WorkSteps.tapDialog(device, R.id.btn_pos);
        assertTrue(device.runUntil(() -> maths.leaderUserId == 1, 5000));
        assertTrue(device.runUntil(() -> !(WorkSteps.shown(device, PermissionTransferListFragment.class) != null), 5000));
        // The member count stays at 2, so the transfer changes only the leader and removes no one.
        assertEquals(2, maths.members.size());
    }
}
