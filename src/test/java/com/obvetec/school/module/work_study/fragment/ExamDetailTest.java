/*
 * Opens the detail of the scheduled exam 古诗词默写 and checks its title, its "预约发布于:" time line, its
 * bottom action bar and its signed and unsigned student tabs. It then taps publish-now and waits
 * until the stub store holds exam 4 with a release time inside the test's window. Finally it
 * checks that the same decor view now shows "发布于:" and hides the bottom bar.
 */
package com.obvetec.school.module.work_study.fragment;

import static com.obvetec.school.module.work_study.ExamScheduleSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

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

/** A scheduled exam's detail with its students, published at once from there. */
@RunWith(AppTestRunner.class)
public class ExamDetailTest {

    @Test
    public void detailListsTheStudentsAndPublishesNow() {
        StubServer server = TestServer.get();
        Device device = new Device();
        Flows.loginAsTeacher(device);
        ExamScheduleSteps.openClassCard(device, "初一(2)班", R.id.ct_test);
        tap(device, ExamScheduleSteps.row(device, ExamScheduleSteps.list(device), R.id.tv_notice_title, "古诗词默写"));
        assertTrue(device.runUntil(() -> device.current().findViewById(R.id.btn_send_exam) != null, 5000));
        device.run(1500);

        // The decor view is kept so that the same widgets can be read again after publishing
        // changes them.
        View info = device.current().getWindow().getDecorView();
        assertEquals("古诗词默写", ((TextView) info.findViewById(R.id.tv_exam_title)).getText().toString());
        assertTrue(((TextView) info.findViewById(R.id.tv_exam_post_time)).getText().toString().startsWith("预约发布于:"));
        assertEquals(View.VISIBLE, info.findViewById(R.id.ll_exam_bottom).getVisibility());
        assertNotNull(ExamScheduleSteps.text(info, "签收(0)"));
        // With nobody signed (0), the unsigned tab lists both students in the order the server
        // returns them.
        tap(device, ExamScheduleSteps.text(info, "未签收(2)"));
        ExamScheduleSteps.frames(device, 1000);
        assertEquals(Arrays.asList("赵敏", "孙磊"),
                ExamScheduleSteps.rowTexts(device, ExamScheduleSteps.list(device), R.id.tv_name));

        // The store clock is read before the tap, which gives a lower bound for the new release
        // time.
        long before = server.store().now();
        tap(device, info.findViewById(R.id.btn_send_exam));
        // An exam counts as published once its release time is not later than the store's current
        // time.
        assertTrue("published", device.runUntil(() -> server.store().exam(4).releaseTime <= server.store().now(), 5000));
        // The lower bound proves the release time was set by this tap and not left over from the
        // seed data.
        assertTrue(server.store().exam(4).releaseTime >= before);
        device.run(1000);
        assertTrue(((TextView) info.findViewById(R.id.tv_exam_post_time)).getText().toString().startsWith("发布于:"));
        // A published exam no longer offers its bottom actions.
        assertEquals(View.GONE, info.findViewById(R.id.ll_exam_bottom).getVisibility());
    }
}
