/*
 * Opens 初一(2)班's exam list as the logged-in teacher and checks the "全部" tab's four exams in order.
 * It checks the labels of a scheduled row and an ended row. It then switches to "未发布" and checks
 * that only the scheduled exam is listed there.
 */
package com.obvetec.school.module.work_study.fragment;

import static com.obvetec.school.module.work_study.ExamScheduleSteps.tap;
import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.obvetec.school.R;
import com.obvetec.school.host.AppTestRunner;
import com.obvetec.school.host.Device;
import com.obvetec.school.host.server.TestServer;
import com.obvetec.school.host.Flows;
import com.obvetec.school.module.work_study.ExamScheduleSteps;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;

/** A class's exams in the "全部" and "未发布" tabs. */
@RunWith(AppTestRunner.class)
public class ExamListTest {

    @Test
    public void allAndUnpublishedTabsListTheClassExams() {
        TestServer.get();
        Device device = new Device();
        Flows.loginAsTeacher(device);
        ExamScheduleSteps.openClassCard(device, "初一(2)班", R.id.ct_test);

        RecyclerView all = ExamScheduleSteps.list(device);
        // The scheduled exam heads the list, ahead of the three that have already been held.
        assertEquals(Arrays.asList("古诗词默写", "期末考试", "期中考试", "九月月考"),
                ExamScheduleSteps.rowTexts(device, all, R.id.tv_notice_title));
        // Row 0 is the scheduled exam. It carries the "预约" label and an edit button that is
        // visible.
        View pending = ExamScheduleSteps.row(device, all, 0);
        assertEquals("预约", ExamScheduleSteps.text(pending, "预约").getText().toString());
        assertEquals(View.VISIBLE, pending.findViewById(R.id.btn_edit_exam).getVisibility());
        View ended = ExamScheduleSteps.row(device, all, R.id.tv_notice_title, "期中考试");
        assertEquals("统考", ((android.widget.TextView) ended.findViewById(R.id.tv_exam_type)).getText().toString());
        assertEquals("考试已结束", ((android.widget.TextView) ended.findViewById(R.id.tv_exam_distance_time)).getText().toString());
        // An ended exam's action button reads "查看成绩" and its distance line reads "考试已结束".
        assertEquals("查看成绩", ((android.widget.TextView) ended.findViewById(R.id.btn_send_now)).getText().toString());

        tap(device, ExamScheduleSteps.text(device.current().getWindow().getDecorView(), "未发布"));
        // Frames are run for a second after the tab switch, so that the unpublished tab's list can
        // load before its rows are read.
        ExamScheduleSteps.frames(device, 1000);
        assertEquals(Arrays.asList("古诗词默写"),
                ExamScheduleSteps.rowTexts(device, ExamScheduleSteps.list(device), R.id.tv_notice_title));
    }
}
