/*
 * Drives a join-request review end to end. Three accounts call the stub server's API to set up a
 * class and two pending applications. The app is logged in as the class's leader and reviews the
 * applications through the class's detail screen and its application list. After the taps, the
 * test reads the server's class record for that class to check the membership and each
 * application's status.
 */
package com.obvetec.school.module.work_study.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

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

import stubserver.Model;
import stubserver.StubServer;

/** The class leader agrees to one application to join the class and refuses another. */
@RunWith(AppTestRunner.class)
public class ApplyJoinListTest {

    @Test
    public void leaderAgreesToOneApplicationAndRefusesAnother() {
        StubServer server = TestServer.get();
        // The class is created by the liqiang account, the same account that logs in on the device
        // below, so the device user reviews applications to their own class.
        int classId = new WorkSteps.OtherTeacher(server.baseUrl(), "liqiang", "123456")
                .createClass(7, "合唱团").get("class_id").getAsInt();
        // One JSON template serves both applicants. The class id is concatenated in first, so %s
        // is the only placeholder left for String.format, and the two requests differ only in
        // teacher_name.
        String apply = "{\"class_id\":" + classId + ",\"teacher_name\":\"%s\"}";
        new WorkSteps.OtherTeacher(server.baseUrl(), Flows.TEACHER, Flows.TEACHER_PASSWORD)
                .call("api_school/self_build_class/apply", String.format(apply, "王丽"));
        new WorkSteps.OtherTeacher(server.baseUrl(), "zhangmin", "123456")
                .call("api_school/self_build_class/apply", String.format(apply, "张敏"));
        // Fetched once before the UI runs; the assertions at the end read its members and
        // applications after the taps.
        Model.SchoolClass choir = server.store().schoolClass(classId);

        Device device = new Device();
        MainActivity main = WorkSteps.loginAs(device, "liqiang", "123456");
        WorkSteps.openClassTab(device, main, "合唱团", classId).getView().findViewById(R.id.btn_manage).performClick();
        View detail = WorkSteps.waitFor(device, ClassDetailFragment.class).getView();
        // The count 2 in the pending label shows that both applications are known to the class
        // before the list opens; assertTrue fails the test if the text hasn't shown within 5000
        // ms.
        assertTrue(device.runUntil(() -> WorkSteps.showsText(detail, "待审核(2)"), 5000));
        detail.findViewById(R.id.rl_verify).performClick();

        RecyclerView list = WorkSteps.waitFor(device, ApplyJoinListFragment.class).getView().findViewById(R.id.sdk_recyclerView);
        assertTrue(device.runUntil(() -> list.getChildCount() == 2, 5000));
        // Rows are found by their text rather than by position, so the checks don't depend on the
        // order the list shows the applicants in.
        View wang = WorkSteps.row(list, "王丽申请加入班级");
        View zhang = WorkSteps.row(list, "张敏申请加入班级");
        assertNotNull(wang);
        assertNotNull(zhang);
        wang.findViewById(R.id.btn_accept).performClick();
        zhang.findViewById(R.id.btn_refuse).performClick();
        // Both outcome labels must appear in the list, one for each row acted on.
        assertTrue(device.runUntil(() -> WorkSteps.showsText(list, "已同意") && WorkSteps.showsText(list, "已拒绝"), 5000));

        // Two members after one acceptance, with the accepted applicant (user id 1, named 王丽) at
        // index 1; the refused applicant is not among them.
        assertEquals(2, choir.members.size());
        assertEquals(1, choir.members.get(1).userId);
        assertEquals("王丽", choir.members.get(1).name);
        for (Model.Application a : choir.applications) {
            // Each application's expected status depends on its applicant: user 1, who was
            // accepted, expects 1, and any other applicant, here the refused one, expects 2.
            assertEquals(a.userId == 1 ? 1 : 2, a.status);
        }
    }
}
