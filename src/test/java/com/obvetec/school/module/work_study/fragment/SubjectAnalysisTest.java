/*
 * Logs in as a teacher, opens the achievement card of 初一(1)班 and taps the 第二单元测验 row. It then
 * checks the analysis screen against the three scores named in the class comment. Every figure is
 * read from row texts of the screen's recycler views or from the pie chart's center text.
 */
package com.obvetec.school.module.work_study.fragment;

import static com.obvetec.school.module.work_study.ExamScheduleSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.github.mikephil.charting.charts.PieChart;
import com.obvetec.school.R;
import com.obvetec.school.host.AppTestRunner;
import com.obvetec.school.host.Device;
import com.obvetec.school.host.server.TestServer;
import com.obvetec.school.host.Flows;
import com.obvetec.school.module.work_study.ExamScheduleSteps;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;

/** One subject's result analysis of a unit test (scores 95, 88 and 59 of 100). */
@RunWith(AppTestRunner.class)
public class SubjectAnalysisTest {

    @Test
    public void unitTestAnalysisShowsTheClassFigures() {
        TestServer.get();
        Device device = new Device();
        Flows.loginAsTeacher(device);
        ExamScheduleSteps.openClassCard(device, "初一(1)班", R.id.ct_achievement);
        tap(device, ExamScheduleSteps.row(device, ExamScheduleSteps.list(device), R.id.tv_notice_title, "第二单元测验"));
        // The percent list appearing is the sign that the analysis screen is current; the further
        // run of 1500 comes before any figure is read.
        assertTrue(device.runUntil(() -> device.current().findViewById(R.id.rv_percent) != null, 5000));
        device.run(1500);
        View screen = device.current().getWindow().getDecorView();

        RecyclerView basic = screen.findViewById(R.id.rv_achievement_analysis);
        assertEquals(Arrays.asList("平均分", "最高分", "最低分", "及格人数"),
                ExamScheduleSteps.rowTexts(device, basic, R.id.tv_achievement_title));
        // The average is (95 + 88 + 59) / 3 = 242 / 3 = 80.666…, shown as 80.67; the highest score
        // is 95 and the lowest 59; two of the three scores, 95 and 88, count as passing.
        assertEquals(Arrays.asList("班级  80.67", "班级  95", "班级  59", "班级  2"),
                ExamScheduleSteps.rowTexts(device, basic, R.id.tv_achievement_class));
        // Row 0's grade column is hidden.
        assertEquals(View.GONE, ExamScheduleSteps.row(device, basic, 0).findViewById(R.id.tv_achievement_gradle).getVisibility());

        RecyclerView levels = screen.findViewById(R.id.rv_percent);
        assertEquals(Arrays.asList("A", "B", "C", "D", "E"), ExamScheduleSteps.rowTexts(device, levels, R.id.tv_level));
        // One student each falls in levels A, B and E, three in all.
        assertEquals(Arrays.asList("1人", "1人", "0人", "0人", "1人"), ExamScheduleSteps.rowTexts(device, levels, R.id.tv_num));
        // One student of three gives 33.33%.
        assertEquals("(33.33%)", ExamScheduleSteps.rowTexts(device, levels, R.id.tv_percent).get(0));
        PieChart pie = screen.findViewById(R.id.achievement_pieChartView);
        // The pie's center shows the total number of students, 3.
        assertEquals("3\n总人数", pie.getCenterText().toString());
        // a unit test has no class comparison
        assertEquals(View.GONE, screen.findViewById(R.id.constraint_cylinder).getVisibility());
    }
}
