/*
 * Builds a self-built class with two members through the API, then uses the leader's rename and
 * dissolve actions on the class detail screen. The device's own account creates the class, a
 * second teacher applies, and the first approves, so the class is not empty when it is dissolved.
 * Each UI step is followed by polling the stub store and the screen. The static leaderAction
 * helper opens the title-bar sheet and is reused by QuitClassTest.
 */
package com.obvetec.school.module.work_study.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.gson.JsonParser;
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
import org.robolectric.shadows.ShadowDialog;

import stubserver.Model;
import stubserver.StubServer;

/** As class leader: rename the self-built class, then dissolve it although it has other members. */
@RunWith(AppTestRunner.class)
public class ModifyDissolveClassTest {

    @Test
    public void leaderRenamesThenDissolvesTheClass() {
        StubServer server = TestServer.get();
        // Uses the same credentials as Flows.loginAsTeacher, so the class created over the API
        // belongs to the account the device later logs in as.
        WorkSteps.OtherTeacher me = new WorkSteps.OtherTeacher(server.baseUrl(), Flows.TEACHER, Flows.TEACHER_PASSWORD);
        int classId = me.createClass(7, "朗读小组").get("class_id").getAsInt();
        new WorkSteps.OtherTeacher(server.baseUrl(), "zhangmin", "123456")
                .call("api_school/self_build_class/apply", "{\"class_id\":" + classId + ",\"teacher_name\":\"张敏\"}");
        String applications = me.call("api_school/self_build_class_apply/getList", "{\"class_id\":" + classId + ",\"page\":1,\"page_size\":20}");
        // The application list is read back only to get the apply id; the first entry is taken
        // because one teacher has applied at this point.
        int applyId = new JsonParser().parse(applications).getAsJsonArray().get(0).getAsJsonObject().get("apply_id").getAsInt();
        // Approving the application here gives the class a second member, which the class comment
        // names as the case under test.
        me.call("api_school/self_build_class_apply/operate", "{\"apply_id\":" + applyId + ",\"status\":1}");
        Model.SchoolClass reading = server.store().schoolClass(classId);

        Device device = new Device();
        MainActivity main = Flows.loginAsTeacher(device);
        WorkSteps.openClassTab(device, main, "朗读小组", classId).getView().findViewById(R.id.btn_manage).performClick();
        ClassDetailFragment detail = WorkSteps.waitFor(device, ClassDetailFragment.class);
        assertTrue(device.runUntil(() -> WorkSteps.showsText(detail.getView(), "班主任：王丽"), 5000));

        leaderAction(device, detail, "编辑班级信息");
        View rename = WorkSteps.waitFor(device, ModifyClassNameFragment.class).getView();
        CommonMenuView name = rename.findViewById(R.id.cmv_class_name);
        assertEquals("朗读小组", name.getRightEditText().getText().toString());
        name.getRightEditText().setText("朗读社");
        rename.findViewById(R.id.btn_sure).performClick();
        assertTrue(device.runUntil(() -> "朗读社".equals(reading.className), 5000));
        // Waiting for the same detail fragment instance confirms that the rename screen closed
        // back onto it rather than a new detail screen opening.
        assertTrue(device.runUntil(() -> WorkSteps.shown(device, ClassDetailFragment.class) == detail, 5000));
        assertTrue(device.runUntil(() -> WorkSteps.showsText(detail.getView(), "朗读社"), 5000));

        leaderAction(device, detail, "解散班级");
        // Dissolving takes two dialogs: the first dialog's negative button leads to a second one,
        // and that dialog's negative button carries out the dissolve.
        assertTrue(WorkSteps.showsText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "无情解散"));
        WorkSteps.tapDialog(device, R.id.btn_neg);
        assertTrue(WorkSteps.showsText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定解散"));
        WorkSteps.tapDialog(device, R.id.btn_neg);
        assertTrue(device.runUntil(() -> server.store().schoolClass(classId) == null, 5000));
        assertTrue(device.runUntil(() -> device.current() == main, 5000));
        View tabs = main.findViewById(R.id.tl_work_studio_class_title);
        assertTrue(device.runUntil(() -> !WorkSteps.showsText(tabs, "朗读社"), 5000));
        assertNull(server.store().schoolClass(classId));
    }

    /** Opens the title bar's menu of the class screen and picks an action of the sheet. */
    static void leaderAction(Device device, ClassDetailFragment detail, String action) {
        detail.getRightMenuBtn().getView().performClick();
        // Fixed waits let the sheet's dialog appear before it is searched, and let the chosen
        // action's screen or dialog open before the caller goes on.
        device.run(300);
        WorkSteps.tap(WorkSteps.withText(ShadowDialog.getLatestDialog().findViewById(R.id.rv_grade_info), action));
        device.run(600);
    }
}
