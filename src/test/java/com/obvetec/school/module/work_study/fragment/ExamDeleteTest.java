/*
 * Opens the exam list on class 初一(2)班's test card, goes into the detail of the scheduled exam
 * 古诗词默写 and deletes it. It then checks that exam 4 is gone from the stub store and that the list
 * shows only the three remaining exams, in order.
 */
package com.obvetec.school.module.work_study.fragment;

import static com.obvetec.school.module.work_study.ExamScheduleSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obvetec.school.R;
import com.obvetec.school.host.AppTestRunner;
import com.obvetec.school.host.Device;
import com.obvetec.school.host.server.TestServer;
import com.obvetec.school.host.Flows;
import com.obvetec.school.module.work_study.ExamScheduleSteps;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;

import stubserver.StubServer;

/** A scheduled exam deleted from its detail screen leaves the store and the list. */
@RunWith(AppTestRunner.class)
public class ExamDeleteTest {

    @Test
    public void deleteRemovesTheScheduledExam() {
        StubServer server = TestServer.get();
        Device device = new Device();
        Flows.loginAsTeacher(device);
        ExamScheduleSteps.openClassCard(device, "初一(2)班", R.id.ct_test);
        tap(device, ExamScheduleSteps.row(device, ExamScheduleSteps.list(device), R.id.tv_notice_title, "古诗词默写"));
        // The detail screen counts as open once its delete button exists. The extra 1.5 s lets its
        // data finish loading before the tap.
        assertTrue(device.runUntil(() -> device.current().findViewById(R.id.btn_exam_delete) != null, 5000));
        device.run(1500);

        tap(device, device.current().findViewById(R.id.btn_exam_delete));
        // The detail has closed when the delete button can no longer be found in the current
        // activity.
        assertTrue("detail closes", device.runUntil(() -> device.current().findViewById(R.id.btn_exam_delete) == null, 5000));
        // Exam 4 is the scheduled 古诗词默写 that the detail was opened on.
        assertNull(server.store().exam(4));
        device.run(1000);
        // The three published exams keep the order they had in the full list, minus the deleted
        // one.
        assertEquals(Arrays.asList("期末考试", "期中考试", "九月月考"),
                ExamScheduleSteps.rowTexts(device, ExamScheduleSteps.list(device), R.id.tv_notice_title));
    }
}
