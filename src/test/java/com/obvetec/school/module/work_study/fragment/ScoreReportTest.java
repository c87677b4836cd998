/*
 * Opens the 期中考试 entry of class 初一(1)班's results list and switches to the report view. For each
 * student row it checks the name, total score, seat number, grade rank and change of class rank.
 * The first row must also show the medal image.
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

import java.util.Arrays;

/** The students' total scores of a unified exam with their ranks and rank changes. */
@RunWith(AppTestRunner.class)
public class ScoreReportTest {

    @Test
    public void reportRanksTheStudents() {
        TestServer.get();
        Device device = new Device();
        Flows.loginAsTeacher(device);
        ExamScheduleSteps.openClassCard(device, "初一(1)班", R.id.ct_achievement);
        tap(device, ExamScheduleSteps.row(device, ExamScheduleSteps.list(device), R.id.tv_notice_title, "期中考试"));
        assertTrue(device.runUntil(() -> device.current().findViewById(R.id.tab_layout) != null, 5000));
        // The fixed waits after each screen appears let its data load before its views are read.
        device.run(1500);
        // The report button belongs to the AchievementAllDetailFragment, which is looked up only
        // after the tab layout has appeared.
        View all = ExamScheduleSteps.fragment(device, AchievementAllDetailFragment.class).getView();
        tap(device, all.findViewById(R.id.tv_achievement_report));
        assertTrue(device.runUntil(() -> device.current().findViewById(R.id.tv_report_score) != null, 5000));
        device.run(1500);

        View screen = device.current().getWindow().getDecorView();
        assertEquals("总分", ((TextView) screen.findViewById(R.id.tv_report_score)).getText().toString());
        RecyclerView rows = ExamScheduleSteps.list(device);
        // Rows follow total score, 276 then 255 then 195, while the seat numbers run 2, 1, 3, so
        // the list is not in seat order.
        assertEquals(Arrays.asList("林雪", "陈浩", "周杰"), ExamScheduleSteps.rowTexts(device, rows, R.id.tv_student_name));
        assertEquals(Arrays.asList("276", "255", "195"), ExamScheduleSteps.rowTexts(device, rows, R.id.tv_student_score));
        assertEquals(Arrays.asList("2", "1", "3"), ExamScheduleSteps.rowTexts(device, rows, R.id.tv_seat_num));
        assertEquals(Arrays.asList("1", "2", "5"), ExamScheduleSteps.rowTexts(device, rows, R.id.tv_grade_ranking));
        // against the class's previous exam (九月月考): 林雪 up from 2nd, 陈浩 down from 1st
        assertEquals(Arrays.asList("↑ 1", "↓ 1", "-"), ExamScheduleSteps.rowTexts(device, rows, R.id.tv_class_ranking_status));
        // the first three places show a medal instead of the number
        assertEquals(View.VISIBLE, ExamScheduleSteps.row(device, rows, 0).findViewById(R.id.iv_class_ranking).getVisibility());
    }
}
