/*
 * Opens the edit form of the scheduled exam 古诗词默写 and moves the stub server's clock 26 hours
 * forward while the form is open. It then changes the title and sends. It checks that the server's
 * refusal message is shown as a toast, that the form stays open and that the stored title is
 * unchanged.
 */
package com.obvetec.school.module.work_study.fragment;

import static com.obvetec.school.module.work_study.ExamScheduleSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.obvetec.school.R;
import com.obvetec.school.host.AppTestRunner;
import com.obvetec.school.host.Device;
import com.obvetec.school.host.server.TestServer;
import com.obvetec.school.host.Flows;
import com.obvetec.school.module.work_study.ExamScheduleSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/**
 * The server's refusal: an exam whose release time passed while its edit form was open
 * can no longer be edited; the form shows the server's message and stays open.
 */
@RunWith(AppTestRunner.class)
public class ExamEditAfterReleaseTest {

    @Test
    public void editOfAnExamReleasedMeanwhileIsRefused() {
        StubServer server = TestServer.get();
        Device device = new Device();
        Flows.loginAsTeacher(device);
        ExamScheduleSteps.waitForClassGroup(device, "g102");
        ExamScheduleSteps.openClassCard(device, "初一(2)班", R.id.ct_test);
        View row = ExamScheduleSteps.row(device, ExamScheduleSteps.list(device), R.id.tv_notice_title, "古诗词默写");
        tap(device, row.findViewById(R.id.btn_edit_exam));
        // The form is recognised by its total-score field, which appears only on the exam form.
        // 1.5 s more lets the exam's details fill in.
        assertTrue(device.runUntil(() -> device.current().findViewById(R.id.cv_exam_total_score) != null, 5000));
        device.run(1500);
        View form = device.current().getWindow().getDecorView();
        EditText title = form.findViewById(R.id.et_task_title);
        assertEquals("古诗词默写", title.getText().toString());

        // the release time (tomorrow) passes on the server
        server.store().advanceClock(26L * 3600 * 1000);
        // The clock has just moved 26 × 3600 × 1000 = 93,600,000 ms, past the release time. The
        // title is changed only after that, so the send reaches a server that already treats the
        // exam as released.
        title.setText("古诗词默写（一）");
        tap(device, form.findViewById(R.id.btn_send_task));
        device.run(2000);

        assertEquals("考试已发布，不能编辑", ShadowToast.getTextOfLatestToast());
        // The form stays open on a refusal, so the teacher can still see what they typed.
        assertNotNull("form stays", device.current().findViewById(R.id.cv_exam_total_score));
        // Exam 4 keeps its old title in the store, so the refused edit changed nothing there.
        assertEquals("古诗词默写", server.store().exam(4).title);
    }
}
