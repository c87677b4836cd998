/*
 * Opens the results card of class 初一(1)班 and checks the exams that have published results: their
 * order, their type labels and the text of the first two rows. The unified exam's row lists its
 * subjects and begins its publisher line with its publisher. The unit test's row names its class
 * and subject, and tapping it must open a report screen.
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

/** The class's exams with published results, newest report first. */
@RunWith(AppTestRunner.class)
public class ResultsListTest {

    @Test
    public void listShowsPublishedResultsAndOpensOne() {
        TestServer.get();
        Device device = new Device();
        Flows.loginAsTeacher(device);
        ExamScheduleSteps.openClassCard(device, "初一(1)班", R.id.ct_achievement);

        RecyclerView list = ExamScheduleSteps.list(device);
        assertEquals(Arrays.asList("期中考试", "第二单元测验", "九月月考"),
                ExamScheduleSteps.rowTexts(device, list, R.id.tv_notice_title));
        assertEquals(Arrays.asList("统考", "单元测试", "统考"),
                ExamScheduleSteps.rowTexts(device, list, R.id.tv_achievement_type));
        View unified = ExamScheduleSteps.row(device, list, 0);
        assertTrue(ExamScheduleSteps.texts(unified).contains("学科：3科(语文、数学、英语)"));
        // Only the prefix is compared, because the publish time follows it.
        assertTrue(((TextView) unified.findViewById(R.id.tv_publish_info)).getText().toString().startsWith("教务处 发布于 "));
        View unit = ExamScheduleSteps.row(device, list, 1);
        // The expected text holds an escaped \n that replace turns into a real newline, so it
        // matches a TextView that shows two lines.
        assertTrue(ExamScheduleSteps.texts(unit).contains("班级：七年(1)班\\n学科：数学".replace("\\n", "\n")));
        assertTrue(((TextView) unit.findViewById(R.id.tv_publish_info)).getText().toString().startsWith("李强 发布于 "));

        tap(device, unit);
        assertTrue("report opens", device.runUntil(() -> device.current().findViewById(R.id.rv_percent) != null, 5000));
    }
}
