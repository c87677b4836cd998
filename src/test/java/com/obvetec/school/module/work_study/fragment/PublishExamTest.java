/*
 * Publishes an exam for one picked student of class 102 from the work tab's floating publish
 * sheet, then reopens it from the class's exam list and edits its title. Release, start and end
 * times are picked on successive days, so the stored exam keeps release before start and start
 * before end. After sending, the stored exam is found by title and its class, score, times and
 * recipient are checked. The edit must update that same record, add no exam and keep the
 * single-student recipient.
 */
package com.obvetec.school.module.work_study.fragment;

import static com.obvetec.school.module.work_study.ExamScheduleSteps.pickDay;
import static com.obvetec.school.module.work_study.ExamScheduleSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.obvetec.school.R;
import com.obvetec.school.host.AppTestRunner;
import com.obvetec.school.host.Device;
import com.obvetec.school.host.server.TestServer;
import com.obvetec.school.host.Flows;
import com.obvetec.school.module.work_study.ExamScheduleSteps;
import com.obvetec.school.module.work_study.Screens;
import com.obvetec.school.module.work_study.widget.DragFloatActionButton;
import com.obvetec.sdk.base.widget.CommonMenuView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Model.Exam;
import stubserver.StubServer;

/**
 * Publish an exam for a picked student from the work tab's publish sheet, then edit it in
 * the class's exam list while it waits for its release; it stays the student's.
 */
@RunWith(AppTestRunner.class)
public class PublishExamTest {

    @Test
    public void teacherPublishesAScheduledExamAndEditsIt() {
        StubServer server = TestServer.get();
        Device device = new Device();
        Flows.loginAsTeacher(device);
        // Waits until class group g102 is present; the recipient picker later needs its two
        // members.
        ExamScheduleSteps.waitForClassGroup(device, "g102");
        // the work tab's publish button, then "exam" on its sheet
        ExamScheduleSteps.openClassTab(device, "初一(2)班");
        tap(device, ExamScheduleSteps.shown(device.current().getWindow().getDecorView(), DragFloatActionButton.class).get(0));
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue("publish sheet", sheet.isShowing());
        tap(device, sheet.findViewById(R.id.tv_exam_notify_task));
        assertTrue(device.runUntil(() -> device.current().findViewById(R.id.cv_exam_total_score) != null, 5000));
        // A fixed extra second lets the form load its class and subject defaults before they are
        // checked.
        device.run(1000);

        View form = device.current().getWindow().getDecorView();
        assertEquals("初一(2)班", ((CommonMenuView) form.findViewById(R.id.cv_class_name)).getRightText().getText().toString());
        assertEquals("语文", ((CommonMenuView) form.findViewById(R.id.cv_subject_name)).getRightText().getText().toString());
        ((EditText) form.findViewById(R.id.et_task_title)).setText("第三单元测验");
        ((EditText) form.findViewById(R.id.et_task_content)).setText("范围：第三单元");
        tap(device, form.findViewById(R.id.cv_exam_release_time));
        // Days 1, 2 and 3 for release, start and end give the order checked later: release past
        // the next-day threshold and before start, start before end.
        pickDay(device, 1);
        tap(device, form.findViewById(R.id.cv_task_start_time));
        pickDay(device, 2);
        tap(device, form.findViewById(R.id.cv_task_end_time));
        pickDay(device, 3);
        // The form and picker activities are both kept so Screens.returnResult can hand the
        // picker's selection back to the form.
        Activity formScreen = device.current();
        tap(device, ((CommonMenuView) form.findViewById(R.id.cv_task_choice_recipient)).getRightText());
        SelectClassMembersFragment select = Screens.awaitFragment(device, SelectClassMembersFragment.class, 5000);
        Activity selectScreen = device.current();
        assertTrue(device.runUntil(() -> select.getRecyclerView().getAdapter().getItemCount() == 2, 5000));
        device.run(300);
        // Everyone starts picked, so tapping this parent's row deselects that student and leaves
        // the other one, which is why receiverIds later holds a single id.
        tap(device, Screens.row(device, select.getRecyclerView(), "孙磊爸爸"));
        tap(device, select.getView().findViewById(R.id.btn_sure));
        Screens.returnResult(device, formScreen, selectScreen);
        View send = form.findViewById(R.id.btn_send_task);
        assertTrue("send enabled", send.isEnabled());
        // The count before sending lets the test show that the first send adds one exam and the
        // later edit adds none.
        int before = server.store().examList().size();
        tap(device, send);
        // sent from the work tab, the form gives way to the class's exam list
        assertTrue("exam list opens", device.runUntil(() -> device.current().findViewById(R.id.vp_homework) != null, 10000));

        // The loop keeps the last exam with this title in list order, so a repeated title would
        // pick the last stored match.
        Exam exam = null;
        for (Exam e : server.store().examList()) {
            if ("第三单元测验".equals(e.title)) {
                exam = e;
            }
        }
        assertNotNull("exam stored", exam);
        assertEquals(before + 1, server.store().examList().size());
        assertEquals(102, (int) exam.classIds.get(0));
        assertEquals(100, exam.subjects.get(0).score);
        // The threshold is now plus 12 × 3600 × 1000 = 43,200,000 ms, that is 12 hours. A release
        // picked on the next day passes, while one left at the current time fails.
        assertTrue("release tomorrow", exam.releaseTime > server.store().now() + 12 * 3600 * 1000L);
        assertTrue(exam.releaseTime < exam.subjects.get(0).startTime);
        assertTrue(exam.subjects.get(0).startTime < exam.subjects.get(0).endTime);

        // the list's "未发布" tab shows it with an edit button
        device.run(1000);
        assertTrue(ExamScheduleSteps.texts(device.current().getWindow().getDecorView()).contains("考试通知(初一(2)班)"));
        View listScreen = device.current().getWindow().getDecorView();
        tap(device, ExamScheduleSteps.text(listScreen, "未发布"));
        ExamScheduleSteps.frames(device, 1000);
        View row = null;
        // ExamScheduleSteps.list is looked up again on each pass. Only the rows currently attached
        // are scanned, and the last one showing the title is kept.
        for (int i = 0; i < ExamScheduleSteps.list(device).getChildCount(); i++) {
            View r = ExamScheduleSteps.list(device).getChildAt(i);
            if (ExamScheduleSteps.text(r, "第三单元测验") != null) {
                row = r;
            }
        }
        assertNotNull("pending exam listed", row);
        tap(device, row.findViewById(R.id.btn_edit_exam));
        assertTrue(device.runUntil(() -> device.current().findViewById(R.id.cv_exam_total_score) != null, 5000));
        device.run(1500);
        View edit = device.current().getWindow().getDecorView();
        EditText title = edit.findViewById(R.id.et_task_title);
        assertEquals("第三单元测验", title.getText().toString());
        title.setText("第三单元测验（补考）");
        tap(device, edit.findViewById(R.id.btn_send_task));
        // The form counts as closed once no view in the current window has the total-score id.
        assertTrue("form closes", device.runUntil(() -> device.current().findViewById(R.id.cv_exam_total_score) == null, 10000));
        assertEquals("第三单元测验（补考）", server.store().exam(exam.examId).title);
        assertEquals(before + 1, server.store().examList().size());
        // isGroup 0 and the single receiver id show that the edit kept the one picked student
        // rather than widening the exam to the whole group.
        assertEquals(0, server.store().exam(exam.examId).isGroup);
        assertEquals("20004", server.store().exam(exam.examId).receiverIds);
    }
}
