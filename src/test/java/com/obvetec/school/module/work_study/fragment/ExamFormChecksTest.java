/*
 * Opens a new-exam form from the exam list's floating button and picks a start day and then an
 * earlier end day. It checks that the form refuses the end date with a toast, keeps the start,
 * clears the end and leaves send disabled. The store's exam count is compared before and after to
 * show that no exam was created on the server.
 */
package com.obvetec.school.module.work_study.fragment;

import static com.obvetec.school.module.work_study.ExamScheduleSteps.pickDay;
import static com.obvetec.school.module.work_study.ExamScheduleSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.obvetec.school.R;
import com.obvetec.school.host.AppTestRunner;
import com.obvetec.school.host.Device;
import com.obvetec.school.host.server.TestServer;
import com.obvetec.school.host.Flows;
import com.obvetec.school.module.work_study.ExamScheduleSteps;
import com.obvetec.school.module.work_study.widget.DragFloatActionButton;
import com.obvetec.sdk.base.widget.CommonMenuView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The form's own check: an end before the start is refused on the spot. */
@RunWith(AppTestRunner.class)
public class ExamFormChecksTest {

    @Test
    public void endBeforeStartIsRefusedWithoutAServerCall() {
        StubServer server = TestServer.get();
        Device device = new Device();
        Flows.loginAsTeacher(device);
        ExamScheduleSteps.openClassCard(device, "初一(2)班", R.id.ct_test);
        View list = device.current().getWindow().getDecorView();
        // The floating button is the first shown DragFloatActionButton on the list screen, and it
        // opens an empty exam form.
        tap(device, ExamScheduleSteps.shown(list, DragFloatActionButton.class).get(0));
        assertTrue(device.runUntil(() -> device.current().findViewById(R.id.cv_exam_total_score) != null, 5000));
        device.run(1000);
        View form = device.current().getWindow().getDecorView();
        // The count is taken before any picking, so any exam created by the form would show up as
        // a difference at the end.
        int exams = server.store().examList().size();

        tap(device, form.findViewById(R.id.cv_task_start_time));
        pickDay(device, 3);
        tap(device, form.findViewById(R.id.cv_task_end_time));
        // The end is picked on an earlier day than the start, which is the case the form must
        // reject.
        pickDay(device, 1);

        assertEquals("结束时间不能小于开始时间", ShadowToast.getTextOfLatestToast());
        // Only the end is cleared. The start picked earlier keeps its text.
        assertTrue(((CommonMenuView) form.findViewById(R.id.cv_task_start_time)).getRightText().getText().length() > 0);
        assertEquals("", ((CommonMenuView) form.findViewById(R.id.cv_task_end_time)).getRightText().getText().toString());
        // Send stays disabled because the form is left without an end time.
        assertFalse("send stays off", form.findViewById(R.id.btn_send_task).isEnabled());
        assertEquals(exams, server.store().examList().size());
    }
}
