/*
 * Another teacher's account creates a class over HTTP, and the test keeps that class's model from
 * the server's store. The logged-in teacher opens the scanner from the work tab's menu and feeds
 * it a QR bitmap holding the class command. WorkSteps.deliverResult then hands the scanner's
 * result back to the activity below it. The join screen must show the class name and its
 * administrator before the form is filled and submitted. After the success page shows, the class
 * must hold exactly one application carrying the typed name.
 */
package com.obvetec.school.module.work_study.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.gson.JsonObject;
import com.obvetec.school.R;
import com.obvetec.school.common.Constants;
import com.obvetec.school.host.AppTestRunner;
import com.obvetec.school.host.Device;
import com.obvetec.school.host.server.TestServer;
import com.obvetec.school.host.Flows;
import com.obvetec.school.module.main.activity.MainActivity;
import com.obvetec.school.module.work_study.WorkSteps;
import com.obvetec.school.module.work_study.fragment.ApplyJoinSuccessFragment;
import com.obvetec.school.module.work_study.fragment.JoinClassFragment;
import com.obvetec.sdk.base.utils.BitmapUtils;
import com.obvetec.sdk.base.widget.CommonMenuView;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubserver.Model;
import stubserver.StubServer;

/** A teacher scans a class's QR code from the work tab's menu and applies to join. */
@RunWith(AppTestRunner.class)
public class ScanJoinClassTest {

    @Test
    public void scannedClassCodeLeadsToAnApplication() {
        StubServer server = TestServer.get();
        // The constructor logs in first; createClass posts the new class for grade 8, then
        // searches by the returned command to add class_id.
        JsonObject art = new WorkSteps.OtherTeacher(server.baseUrl(), "liqiang", "123456").createClass(8, "美术社");
        // The class is fetched before the app acts, and its applications list is read only at the
        // end.
        Model.SchoolClass target = server.store().schoolClass(art.get("class_id").getAsInt());
        Device device = new Device();
        MainActivity main = Flows.loginAsTeacher(device);
        // Waits until the work tab has built the page of class 101 before its menu is used.
        WorkSteps.studioOf(device, main, 101);

        WorkSteps.workMenu(device, main, R.id.cn_scan);
        assertTrue(device.runUntil(() -> device.current() instanceof ScanCodeActivity, 5000));
        ScanCodeActivity scanner = (ScanCodeActivity) device.current();
        // the QR code the class's leader shows (class detail / create-success screens)
        assertTrue(scanner.scanBitmap(BitmapUtils.createQRCode(Constants.EXTRA_STRING_CLASS_COMMAND + art.get("command").getAsString(), null)));
        // Matches the latest request with the scanner's component and fragment name, then calls
        // onActivityResult on the activity now current.
        WorkSteps.deliverResult(device, scanner);

        View apply = WorkSteps.waitFor(device, JoinClassFragment.class).getView();
        assertTrue(device.runUntil(() -> WorkSteps.showsText(apply, "美术社"), 5000));
        assertTrue(WorkSteps.showsText(apply, "管理员:李强"));
        ((CommonMenuView) apply.findViewById(R.id.cmv_teacher_name)).getRightEditText().setText("王老师");
        // performClick is called directly, without the paced tap of the shared helpers.
        apply.findViewById(R.id.btn_sure).performClick();

        WorkSteps.waitFor(device, ApplyJoinSuccessFragment.class);
        assertEquals(1, target.applications.size());
        assertEquals(1, target.applications.get(0).userId);
        assertEquals("王老师", target.applications.get(0).name);
    }
}
