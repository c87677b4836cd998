/*
 * Creates a class through the whole form flow and checks the result on the server and in the app.
 * The work tab's create menu opens the form, and a grade from the grade dialog and a name are
 * submitted. The success screen is checked against the new class, found in the stub store by name.
 * Its join command must appear as text and be encoded in the QR image, which is decoded with the
 * app's scanner helper. Finishing returns to the main activity, where a tab for the class appears.
 */
package com.obvetec.school.module.work_study.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvetec.school.R;
import com.obvetec.school.common.Constants;
import com.obvetec.school.host.AppTestRunner;
import com.obvetec.school.host.Device;
import com.obvetec.school.host.server.TestServer;
import com.obvetec.school.host.Flows;
import com.obvetec.school.module.main.activity.MainActivity;
import com.obvetec.school.module.work_study.WorkSteps;
import com.obvetec.school.module.work_study.activity.ScanCodeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Model;
import stubserver.Store;

/**
 * A teacher creates a self-built class from the work tab's menu, sees its join command
 * and QR code, and gets a tab for it.
 */
@RunWith(AppTestRunner.class)
public class ClassCreateTest {

    @Test
    public void newClassShowsItsJoinCommand() {
        Store store = TestServer.get().store();
        Device device = new Device();
        MainActivity main = Flows.loginAsTeacher(device);
        WorkSteps.studioOf(device, main, 101);

        // The create button opens a popup menu, and its create-class entry is fetched from the
        // latest popup after 300 ms.
        main.findViewById(R.id.iv_create_class).performClick();
        device.run(300);
        shadowOf(device.app()).getLatestPopupWindow().getContentView().findViewById(R.id.cm_create_cls).performClick();
        View form = WorkSteps.waitFor(device, ClassCreateFragment.class).getView();

        form.findViewById(R.id.tv_choose_grade).performClick();
        device.run(300);
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView grades = sheet.findViewById(R.id.rv_grade_info);
        assertTrue(device.runUntil(() -> WorkSteps.showsText(grades, "初一"), 5000));
        ((View) WorkSteps.withText(grades, "初一").getParent()).performClick();
        device.run(300);
        ((EditText) form.findViewById(R.id.et_class_title)).setText("书法兴趣班");
        // A grade and a name are both set before the tap; ClassCreateRulesTest shows the form
        // refusing either one missing.
        form.findViewById(R.id.btn_class_create).performClick();

        View done = WorkSteps.waitFor(device, ClassCreateSuccessFragment.class).getView();
        Model.SchoolClass created = null;
        // Scans all classes and keeps the last one named 书法兴趣班 in the store's order.
        for (Model.SchoolClass c : store.classes()) {
            if ("书法兴趣班".equals(c.className)) {
                created = c;
            }
        }
        assertNotNull(created);
        // The creator, user id 1 (the logged-in teacher), becomes the class's leader.
        assertEquals(1, created.leaderUserId);
        assertEquals("初一", created.gradeName);
        assertTrue(WorkSteps.showsText(done, "班级口令：" + created.command));
        Bitmap qr = ((BitmapDrawable) ((ImageView) done.findViewById(R.id.iv_qr)).getDrawable()).getBitmap();
        // The QR code encodes the command prefixed with Constants.EXTRA_STRING_CLASS_COMMAND, so
        // decoding the bitmap must give exactly that string.
        assertEquals(Constants.EXTRA_STRING_CLASS_COMMAND + created.command, ScanCodeActivity.decodeBitmap(qr));

        done.findViewById(R.id.btn_class_create_finish).performClick();
        // Finishing closes the create screens and returns to the same MainActivity instance that
        // logged in.
        assertTrue(device.runUntil(() -> device.current() == main, 5000));
        View tabs = main.findViewById(R.id.tl_work_studio_class_title);
        assertTrue("a tab for the new class", device.runUntil(() -> WorkSteps.showsText(tabs, "书法兴趣班"), 5000));
    }
}
