/*
 * Opens the detail of 背诵《春》 in class 101 and picks the student 陈浩 on the done tab. In the
 * evaluation screen it checks the handed-in text, then opens the rating dialog, picks level B and
 * a preset phrase, and completes. It waits for the "评价成功" toast before checking job 4's stored
 * level and comment.
 */
package com.obvetec.school.module.work_study.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.obvetec.school.R;
import com.obvetec.school.host.AppTestRunner;
import com.obvetec.school.host.Device;
import com.obvetec.school.host.server.TestServer;
import com.obvetec.school.module.work_study.HomeworkFlows;
import com.obvetec.school.module.work_study.Screens;
import com.obvetec.school.module.work_study.widget.LimitInputEdit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import stubserver.Store;

/** The teacher rates a student's done homework with a level and a comment. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class GradeHomeworkTest {

    @Test
    public void levelAndCommentReachTheServer() {
        Store store = TestServer.get().store();
        Device device = new Device();
        WorkFragment work = HomeworkFlows.workbench(device);
        HomeWorkListFragment list = HomeworkFlows.homeworkList(device, work, 101);
        HomeWorkInfoFragment info = HomeworkFlows.openHomework(device, HomeworkFlows.homeworkTab(device, list, 0), "背诵《春》");

        // the "完成" tab: 陈浩 handed in (job_id 4)
        HomeWorkInfoStudentListFragment done = Screens.fragment(device.current(), HomeWorkInfoStudentListFragment.class);
        RecyclerView students = done.getView().findViewById(R.id.rv_homework_man);
        Screens.click(device, Screens.row(device, students, "陈浩"));
        HomeworkEvaluateInfoFragment evaluate = Screens.awaitFragment(device, HomeworkEvaluateInfoFragment.class, 5000);
        // The student's own answer text is shown before rating, which proves the right job was
        // opened.
        assertNotNull(Screens.text(evaluate.getView(), "已背诵，家长已签字。"));

        Screens.click(device, evaluate.getView().findViewById(R.id.tsb_homework_evaluate_to_rate));
        Dialog rate = Screens.dialog();
        assertNotNull("rate dialog", rate);
        Screens.click(device, rate.findViewById(R.id.ll_level_b));
        // Tapping the preset phrase copies it into the comment field, as the next check confirms.
        Screens.click(device, Screens.text(rate.getWindow().getDecorView(), "再接再厉"));
        EditText comment = ((LimitInputEdit) rate.findViewById(R.id.lie_rate_content)).getContentView();
        assertEquals("再接再厉", comment.getText().toString());
        Screens.click(device, rate.findViewById(R.id.btn_complete_rate));

        // The store is read only after the success toast, so the rating request has finished.
        assertTrue(device.runUntil(() -> "评价成功".equals(Screens.toast()), 5000));
        // Level B is stored as evaluateLevel 1 on job 4.
        assertEquals(1, store.job(4).evaluateLevel);
        assertEquals("再接再厉", store.job(4).evaluateContent);
    }
}
