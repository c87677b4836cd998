/*
 * Opens the detail of the published homework 背诵《春》 in class 101 and checks the done (2) and not
 * done (1) tab captions. It checks that the bottom bar is hidden, and that 周杰 appears on the
 * not-done tab. It then goes back and opens the booked homework 预习第三单元, whose bottom bar is
 * visible. It deletes that homework and waits until homework 3 is gone from the store and the
 * detail fragment has closed.
 */
package com.obvetec.school.module.work_study.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.flyco.tablayout.SlidingTabLayout;
import com.obvetec.school.R;
import com.obvetec.school.host.AppTestRunner;
import com.obvetec.school.host.Device;
import com.obvetec.school.host.server.TestServer;
import com.obvetec.school.module.work_study.HomeworkFlows;
import com.obvetec.school.module.work_study.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import stubserver.Store;

/** A homework's detail with its done / not done students; a booked one can be deleted. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class HomeworkDetailTest {

    @Test
    public void doneAndNotDoneStudentsThenDeleteABookedHomework() {
        Store store = TestServer.get().store();
        Device device = new Device();
        WorkFragment work = HomeworkFlows.workbench(device);
        HomeWorkListFragment list = HomeworkFlows.homeworkList(device, work, 101);
        RecyclerView all = HomeworkFlows.homeworkTab(device, list, 0);

        HomeWorkInfoFragment info = HomeworkFlows.openHomework(device, all, "背诵《春》");
        SlidingTabLayout tabs = info.getView().findViewById(R.id.sl_homeworktab);
        // The counts in the tab titles match the three job records: two done and one not done.
        assertEquals("完成(2)", tabs.getTitleView(0).getText().toString());
        assertEquals("未完成(1)", tabs.getTitleView(1).getText().toString());
        assertEquals("published homework can't be changed", View.GONE,
                info.getView().findViewById(R.id.ll_home_work_bottom).getVisibility());
        Screens.click(device, tabs.getTitleView(1));
        // The not-done list loads after the tab switch, so the test waits for 周杰 to appear rather
        // than checking at once.
        assertTrue(device.runUntil(() -> Screens.text(info.getView(), "周杰") != null, 5000));
        device.back();

        HomeWorkInfoFragment booked = HomeworkFlows.openHomework(device, all, "预习第三单元");
        // Only a booked homework shows the bottom bar that holds the delete button.
        assertEquals(View.VISIBLE, booked.getView().findViewById(R.id.ll_home_work_bottom).getVisibility());
        Screens.click(device, booked.getView().findViewById(R.id.btn_home_work_delete));
        assertTrue(device.runUntil(() -> store.homework(3) == null, 5000));
        // Deleting closes the detail, so no HomeWorkInfoFragment remains in the current activity.
        assertTrue(device.runUntil(() -> Screens.fragment(device.current(), HomeWorkInfoFragment.class) == null, 5000));
    }
}
