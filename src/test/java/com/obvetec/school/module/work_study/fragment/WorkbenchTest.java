/*
 * Opens the workbench for the logged-in teacher and checks the greeting's ending and three tabs in
 * order. It then finds class 101's page and polls until its homework card shows three tips and the
 * first tab's message dot is visible.
 */
package com.obvetec.school.module.work_study.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.flyco.tablayout.SlidingTabLayout;
import com.obvetec.school.R;
import com.obvetec.school.host.AppTestRunner;
import com.obvetec.school.host.Device;
import com.obvetec.school.host.server.TestServer;
import com.obvetec.school.module.work_study.HomeworkFlows;
import com.obvetec.sdk.base.widget.CommonTaskNoticeView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** The Work tab greets the teacher, has one tab per class and dots on classes with news. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class WorkbenchTest {

    @Test
    public void oneTabPerClassAndADotWhereTasksAreNew() {
        TestServer.get();
        Device device = new Device();
        WorkFragment work = HomeworkFlows.workbench(device);

        TextView greeting = work.getView().findViewById(R.id.tv_welcome_teacher);
        assertTrue(greeting.getText().toString().endsWith("王丽老师~"));
        SlidingTabLayout tabs = work.getView().findViewById(R.id.tl_work_studio_class_title);
        // Exactly three tabs: two classes and one group, in this order.
        assertEquals(3, tabs.getTabCount());
        assertEquals("初一(1)班", tabs.getTitleView(0).getText().toString());
        assertEquals("初一(2)班", tabs.getTitleView(1).getText().toString());
        assertEquals("数学兴趣小组", tabs.getTitleView(2).getText().toString());

        // class 101 has three unread homework (two of the school's, one pending of her own)
        WorkStudioFragment page = HomeworkFlows.page(device, work, 101);
        CommonTaskNoticeView homework = page.getView().findViewById(R.id.ct_homework);
        // The tip number is polled for up to 10000 until it reaches 3, not read once.
        assertTrue(device.runUntil(() -> homework.getTipsNumber() == 3, 10000));
        assertTrue(device.runUntil(() -> tabs.getMsgView(0).getVisibility() == View.VISIBLE, 5000));
    }
}
