/*
 * Opens class 101's homework list and checks that the all tab lists the booked, in-progress and
 * overdue homework. It then switches tabs and checks that only the in-progress 练习册第12页 remains.
 */
package com.obvetec.school.module.work_study.fragment;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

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

/** The class's homework list, all of it or only what is in progress. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class HomeworkListTest {

    @Test
    public void allAndInProgressTabs() {
        TestServer.get();
        Device device = new Device();
        WorkFragment work = HomeworkFlows.workbench(device);
        HomeWorkListFragment list = HomeworkFlows.homeworkList(device, work, 101);

        RecyclerView all = HomeworkFlows.homeworkTab(device, list, 0);
        assertNotNull(Screens.row(device, all, "预习第三单元"));
        // All three states show on the all tab: booked, in progress and overdue.
        assertNotNull(Screens.row(device, all, "练习册第12页"));
        assertNotNull(Screens.row(device, all, "背诵《春》"));

        SlidingTabLayout tabs = list.getView().findViewById(R.id.sl_homeworktab);
        Screens.click(device, tabs.getTitleView(1));
        RecyclerView inProgress = HomeworkFlows.homeworkTab(device, list, 2);
        assertNotNull(Screens.row(device, inProgress, "练习册第12页"));
        // Neither a booked homework, which is not yet released, nor an overdue one counts as in
        // progress.
        assertNull("booked", Screens.row(device, inProgress, "预习第三单元"));
        assertNull("past its deadline", Screens.row(device, inProgress, "背诵《春》"));
    }
}
