/*
 * Opens the course-change history from the timetable of class 初一(1)班 and checks its four entries
 * by position. Each entry is a different kind of change: a swap of two lessons, a replaced
 * subject, a moved lesson and a day set to no lessons. ExamScheduleSteps helpers open the class
 * card, tap by text, find the list and fetch a row by index, and the local helper reads a
 * TextView's text by id.
 */
package com.obvetec.school.module.work_study.fragment;

import static com.obvetec.school.module.work_study.ExamScheduleSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvetec.school.R;
import com.obvetec.school.host.AppTestRunner;
import com.obvetec.school.host.Device;
import com.obvetec.school.host.server.TestServer;
import com.obvetec.school.host.Flows;
import com.obvetec.school.module.work_study.ExamScheduleSteps;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The class's course changes, newest first, opened from the timetable. */
@RunWith(AppTestRunner.class)
public class CourseSwapHistoryTest {

    @Test
    public void historyListsTheClassCourseChanges() {
        TestServer.get();
        Device device = new Device();
        Flows.loginAsTeacher(device);
        ExamScheduleSteps.openClassCard(device, "初一(1)班", R.id.ct_schedule);
        tap(device, ExamScheduleSteps.text(device.current().getWindow().getDecorView(), "调课记录"));
        // Waits until the timetable's scroll content is gone from the current activity, which
        // shows the history screen is in front, then gives the list 1000 ms to load.
        assertTrue(device.runUntil(() -> device.current().findViewById(R.id.scv_content) == null, 5000));
        device.run(1000);

        RecyclerView list = ExamScheduleSteps.list(device);
        // Counted on the adapter, not on child views, so entries off screen count too.
        assertEquals(4, list.getAdapter().getItemCount());
        // a swap of two lessons by 李强
        View swap = ExamScheduleSteps.row(device, list, 0);
        assertEquals("语文 改为 数学", text(swap, R.id.tv_subject_name));
        assertEquals("数学 改为 语文", text(swap, R.id.tv_to_subject_name));
        assertTrue(text(swap, R.id.tv_publish_info).startsWith("李强 发布于 "));
        // one lesson's subject replaced by the office
        View replaced = ExamScheduleSteps.row(device, list, 1);
        assertEquals("英语 改为 数学", text(replaced, R.id.tv_subject_name));
        // A single-lesson replacement hides the second subject block.
        assertEquals(View.GONE, replaced.findViewById(R.id.ll_subject).getVisibility());
        assertTrue(text(replaced, R.id.tv_publish_info).startsWith("教务处 发布于 "));
        // a lesson moved by 王丽
        View moved = ExamScheduleSteps.row(device, list, 2);
        // For a moved lesson, the first line ends with the subject and 改为, and the subject field
        // holds the new week, period and time.
        assertTrue(text(moved, R.id.tv_subject_time).endsWith(" 语文 改为"));
        assertEquals("本周-第7节课(16:00-16:45)", text(moved, R.id.tv_subject_name));
        assertTrue(text(moved, R.id.tv_publish_info).startsWith("王丽 发布于 "));
        // a day without lessons
        View dayOff = ExamScheduleSteps.row(device, list, 3);
        // Passes the text as the failure message, so a mismatch shows what the row actually says.
        assertTrue(text(dayOff, R.id.tv_subject_content), text(dayOff, R.id.tv_subject_content).endsWith("课程设为无课"));
    }

    /**
     * Fails with a ClassCastException if the id isn't a TextView and a NullPointerException if the
     * row has no view with that id.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
