/*
 * Sets up a refused application through the API, then checks that the applicant can withdraw it
 * from the app. The leader account creates the class, the teacher account applies, and the leader
 * reads the class's applications and refuses the first entry. The app, logged in as that teacher,
 * shows the class's tab with 申请失败. Cancelling and confirming the dialog empties the class's
 * applications on the server and removes the tab.
 */
package com.obvetec.school.module.work_study.fragment;

import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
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

/** A teacher whose application the class leader refused withdraws it from the work tab. */
@RunWith(AppTestRunner.class)
public class CancelApplicationTest {

    @Test
    public void refusedApplicationIsWithdrawn() {
        StubServer server = TestServer.get();
        WorkSteps.OtherTeacher leader = new WorkSteps.OtherTeacher(server.baseUrl(), "liqiang", "123456");
        JsonObject physics = leader.createClass(7, "物理兴趣组");
        int classId = physics.get("class_id").getAsInt();
        new WorkSteps.OtherTeacher(server.baseUrl(), Flows.TEACHER, Flows.TEACHER_PASSWORD)
                .call("api_school/self_build_class/apply", "{\"class_id\":" + classId + ",\"teacher_name\":\"王丽\"}");
        String applications = leader.call("api_school/self_build_class_apply/getList", "{\"class_id\":" + classId + ",\"page\":1,\"page_size\":20}");
        // The class is new with a single application, so index 0 of the returned array is the
        // teacher's, and its apply_id is what the operate call needs.
        int applyId = new JsonParser().parse(applications).getAsJsonArray().get(0).getAsJsonObject().get("apply_id").getAsInt();
        // Status 2 is the value ApplyJoinListTest expects for a refused application.
        leader.call("api_school/self_build_class_apply/operate", "{\"apply_id\":" + applyId + ",\"status\":2}");
        Model.SchoolClass target = server.store().schoolClass(classId);

        Device device = new Device();
        MainActivity main = Flows.loginAsTeacher(device);
        // The applicant still gets a tab for the class after the refusal, and the cancel button is
        // on that tab's page.
        View page = WorkSteps.openClassTab(device, main, "物理兴趣组", classId).getView();
        assertTrue(WorkSteps.showsText(page, "申请失败"));

        page.findViewById(R.id.btn_cancel).performClick();
        // The confirmation dialog gets a moment to show before its positive button is tapped.
        device.run(300);
        WorkSteps.tapDialog(device, R.id.btn_pos);
        assertTrue(device.runUntil(() -> target.applications.isEmpty(), 5000));
        View tabs = main.findViewById(R.id.tl_work_studio_class_title);
        // Removal is checked by the class name disappearing from the main activity's tab layout,
        // within 5000 ms.
        assertTrue("the class's tab goes away", device.runUntil(() -> !WorkSteps.showsText(tabs, "物理兴趣组"), 5000));
    }
}
