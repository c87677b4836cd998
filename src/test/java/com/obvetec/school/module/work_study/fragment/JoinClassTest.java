/*
 * Drives joining a class end to end against the stub server. A second teacher account first
 * creates a class through the API. The logged-in teacher then enters that class's command on the
 * command screen, checks the class name and leader on the application screen, and applies under a
 * typed name. The stored class must then hold exactly one application, from user 1 with status 0,
 * and once the app is back on the main screen the class tab must show the pending state.
 */
package com.obvetec.school.module.work_study.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.gson.JsonObject;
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

/** A teacher finds another teacher's class by its join command and applies to join. */
@RunWith(AppTestRunner.class)
public class JoinClassTest {

    @Test
    public void joinCommandLeadsToAnApplication() {
        StubServer server = TestServer.get();
        // The class is created over the API before the device logs in, so the returned JSON
        // supplies both the class id and the command the UI later types.
        JsonObject english = new WorkSteps.OtherTeacher(server.baseUrl(), "liqiang", "123456").createClass(7, "英语角");
        // Keeps the stub store's live record of the class, so the later assertions see the
        // application the UI sends without looking it up again.
        Model.SchoolClass target = server.store().schoolClass(english.get("class_id").getAsInt());
        Device device = new Device();
        MainActivity main = Flows.loginAsTeacher(device);
        WorkSteps.studioOf(device, main, 101);

        WorkSteps.workMenu(device, main, R.id.cm_join_cls);
        View command = WorkSteps.waitFor(device, CommandJoinClassFragment.class).getView();
        ((CommonMenuView) command.findViewById(R.id.cmv_class_command)).getRightEditText().setText(english.get("command").getAsString());
        command.findViewById(R.id.btn_sure).performClick();

        View apply = WorkSteps.waitFor(device, JoinClassFragment.class).getView();
        assertTrue(WorkSteps.showsText(apply, "英语角"));
        assertTrue(WorkSteps.showsText(apply, "管理员:李强"));
        ((CommonMenuView) apply.findViewById(R.id.cmv_teacher_name)).getRightEditText().setText("王丽");
        apply.findViewById(R.id.btn_sure).performClick();

        View sent = WorkSteps.waitFor(device, ApplyJoinSuccessFragment.class).getView();
        // These checks run only after the success screen is shown, so by then the application must
        // already be in the store.
        assertEquals(1, target.applications.size());
        assertEquals(1, target.applications.get(0).userId);
        assertEquals("王丽", target.applications.get(0).name);
        assertEquals(0, target.applications.get(0).status);

        sent.findViewById(R.id.btn_sure).performClick();
        // Tapping the success screen's button must bring the main activity back before the class
        // tab can be opened there.
        assertTrue(device.runUntil(() -> device.current() == main, 5000));
        // the class shows on the work tab, waiting for the leader
        WorkSteps.openClassTab(device, main, "英语角", target.classId);
        assertTrue(WorkSteps.showsText(main.findViewById(R.id.vp_work_studio_content), "审核中..."));
    }
}
