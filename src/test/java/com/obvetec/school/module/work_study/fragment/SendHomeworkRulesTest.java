/*
 * Drives the send-homework form on a simulated device without sending anything. From the workbench
 * it selects class tab index 1 and opens the form. It then picks a release day and a deadline day
 * that comes before it, and checks the form's reaction: a toast, a reset deadline field and an
 * unchanged homework count in the stub server's store.
 */
package com.obvetec.school.module.work_study.fragment;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import com.flyco.tablayout.SlidingTabLayout;
import com.obvetec.school.R;
import com.obvetec.school.host.AppTestRunner;
import com.obvetec.school.host.Device;
import com.obvetec.school.host.server.TestServer;
import com.obvetec.school.module.work_study.HomeworkFlows;
import com.obvetec.school.module.work_study.Screens;
import com.obvetec.sdk.base.widget.CommonMenuView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import stubserver.Store;

/** The homework form's own check: a deadline before the release time is refused on the spot. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class SendHomeworkRulesTest {

    @Test
    public void deadlineBeforeReleaseTimeIsRefused() {
        Store store = TestServer.get().store();
        Device device = new Device();
        WorkFragment work = HomeworkFlows.workbench(device);
        SlidingTabLayout tabs = work.getView().findViewById(R.id.tl_work_studio_class_title);
        Screens.click(device, tabs.getTitleView(1));
        HomeWorkSendFragment form = HomeworkFlows.openSendForm(device, work);
        ViewGroup screen = (ViewGroup) form.getView();
        // The store's homework count is taken before any picking, so the final assertion shows
        // that the refused deadline created no homework.
        int homework = store.homeworkList().size();

        Screens.click(device, screen.findViewById(R.id.cv_homework_release_time));
        HomeworkFlows.pickDay(device, screen, 2);
        Screens.click(device, screen.findViewById(R.id.cv_task_end_time));
        // Picking 2 for the release and then 1 for the deadline sets up the refused order; the
        // release is chosen first so the deadline pick is the one checked against it.
        HomeworkFlows.pickDay(device, screen, 1);

        assertEquals("发布时间不能晚于截止时间", Screens.toast());
        CommonMenuView deadline = screen.findViewById(R.id.cv_task_end_time);
        // The deadline field goes back to its placeholder text instead of keeping the rejected
        // day.
        assertEquals("请选择", deadline.getRightText().getText().toString());
        assertEquals(homework, store.homeworkList().size());
    }
}
