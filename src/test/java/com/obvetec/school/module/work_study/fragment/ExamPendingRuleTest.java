/*
 * Logs in with a second teacher account, opens 初一(2)班's exam list and checks that the scheduled
 * exam is missing from "全部". It also checks that the "未发布" tab shows its empty layout with an
 * adapter holding no rows.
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
import com.obvetec.school.module.main.activity.MainActivity;
import com.obvetec.school.module.work_study.ExamScheduleSteps;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;

/**
 * The pending rule: an exam waiting for its release time shows only to its author, so
 * the class's head teacher does not see 王丽's scheduled exam.
 */
@RunWith(AppTestRunner.class)
public class ExamPendingRuleTest {

    @Test
    public void anotherTeacherDoesNotSeeAScheduledExam() {
        TestServer.get();
        Device device = new Device();
        Flows.toLogin(device);
        Flows.passwordLogin(device, "liqiang", "123456");
        // A password login takes longer to reach MainActivity, so the wait here is 20 s.
        assertTrue("main", device.runUntil(() -> device.current() instanceof MainActivity, 20000));
        ExamScheduleSteps.openClassCard(device, "初一(2)班", R.id.ct_test);

        // This is the same class list the author sees, minus 古诗词默写.
        assertEquals(Arrays.asList("期末考试", "期中考试", "九月月考"),
                ExamScheduleSteps.rowTexts(device, ExamScheduleSteps.list(device), R.id.tv_notice_title));
        tap(device, ExamScheduleSteps.text(device.current().getWindow().getDecorView(), "未发布"));
        ExamScheduleSteps.frames(device, 1000);
        View unpublished = ExamScheduleSteps.fragment(device, ExamChildListFragment.class).getView();
        // The empty layout must actually be shown, and the adapter must hold zero items, so a list
        // that only failed to render does not count.
        assertTrue(unpublished.findViewById(R.id.sdk_llEmptyLayout).isShown());
        assertEquals(0, ((RecyclerView) unpublished.findViewById(R.id.sdk_recyclerView)).getAdapter().getItemCount());
    }
}
