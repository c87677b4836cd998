/*
 * Logs in as a teacher and opens a class's achievement card through ExamScheduleSteps, then taps
 * the row of one exam. On the analysis screen it checks the four tab titles and the all-subjects
 * page's two lists: class against grade figures row by row, then each subject's name, average and
 * high score. It then taps the maths tab and checks the single-subject page's figures and that its
 * chart container shows. Each list is compared as the ordered texts of one view id across its
 * rows.
 */
package com.obvetec.school.module.work_study.fragment;

import static com.obvetec.school.module.work_study.ExamScheduleSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

/** A unified exam's analysis, all subjects together and then one subject's tab. */
@RunWith(AppTestRunner.class)
public class AllSubjectsAnalysisTest {

    @Test
    public void allSubjectsPageThenOneSubjectTab() {
        TestServer.get();
        Device device = new Device();
        Flows.loginAsTeacher(device);
        ExamScheduleSteps.openClassCard(device, "初一(1)班", R.id.ct_achievement);
        tap(device, ExamScheduleSteps.row(device, ExamScheduleSteps.list(device), R.id.tv_notice_title, "期中考试"));
        // The screen counts as open once a tab layout can be found in the current activity.
        assertTrue(device.runUntil(() -> device.current().findViewById(R.id.tab_layout) != null, 5000));
        device.run(1500);
        View screen = device.current().getWindow().getDecorView();
        // Each title must appear as a text inside the tab layout, not anywhere on the screen.
        for (String tab : Arrays.asList("全科", "语文", "数学", "英语")) {
            assertTrue(tab, ExamScheduleSteps.text(screen.findViewById(R.id.tab_layout), tab) != null);
        }

        View all = ExamScheduleSteps.fragment(device, AchievementAllDetailFragment.class).getView();
        RecyclerView basic = all.findViewById(R.id.rv_achievement_analysis);
        // Class and grade rows pair by position: the first class figure is 242, against the
        // grade's 234.2.
        assertEquals(Arrays.asList("班级  242", "班级  276", "班级  195"),
                ExamScheduleSteps.rowTexts(device, basic, R.id.tv_achievement_class));
        assertEquals(Arrays.asList("年级  234.2", "年级  276", "年级  195"),
                ExamScheduleSteps.rowTexts(device, basic, R.id.tv_achievement_gradle));
        RecyclerView compare = all.findViewById(R.id.rv_achievement_compare);
        assertEquals(Arrays.asList("语文", "数学", "英语"), ExamScheduleSteps.rowTexts(device, compare, R.id.tv_subject_name));
        // Averages show at most two decimals with trailing zeros dropped, so 81.67 sits next to 80
        // and 80.33.
        assertEquals(Arrays.asList("81.67", "80", "80.33"), ExamScheduleSteps.rowTexts(device, compare, R.id.tv_average_score));
        assertEquals(Arrays.asList("92", "97", "91"), ExamScheduleSteps.rowTexts(device, compare, R.id.tv_high_score));

        // The maths tab is tapped through its title text inside the tab layout.
        tap(device, ExamScheduleSteps.text(screen.findViewById(R.id.tab_layout), "数学"));
        ExamScheduleSteps.frames(device, 1000);
        // After the tab switch the single-subject fragment is looked up afresh, since a different
        // fragment now shows.
        View maths = ExamScheduleSteps.fragment(device, AchievementSingleDetailFragment.class).getView();
        RecyclerView mathsBasic = maths.findViewById(R.id.rv_achievement_analysis);
        // The single-subject list has four rows against the all-subjects list's three; the last
        // pair is 2 in the class against 4 in the grade.
        assertEquals(Arrays.asList("班级  80", "班级  97", "班级  58", "班级  2"),
                ExamScheduleSteps.rowTexts(device, mathsBasic, R.id.tv_achievement_class));
        assertEquals(Arrays.asList("年级  80.2", "年级  97", "年级  58", "年级  4"),
                ExamScheduleSteps.rowTexts(device, mathsBasic, R.id.tv_achievement_gradle));
        // the class's excellent and pass rates against the grade's other class
        assertEquals(View.VISIBLE, maths.findViewById(R.id.constraint_cylinder).getVisibility());
    }
}
