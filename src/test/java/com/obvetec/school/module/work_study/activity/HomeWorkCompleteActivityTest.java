/*
 * Starts the homework completion screen directly for homework 2 after a teacher login, then checks
 * which students each of its three tabs lists. The list for a tab is found by list(), which polls
 * the activity's fragments for the completion-list fragment whose TYPE argument matches the tab.
 * Rows are then searched with Screens.row, which scrolls the list one adapter position at a time.
 * Tabs are switched with Screens.click, which spaces each tap at least 600 ms apart and then lets
 * the app run.
 */
package com.obvetec.school.module.work_study.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.flyco.tablayout.CommonTabLayout;
import com.obvetec.school.R;
import com.obvetec.school.host.AppTestRunner;
import com.obvetec.school.host.Device;
import com.obvetec.school.host.server.TestServer;
import com.obvetec.school.host.Flows;
import com.obvetec.school.module.work_study.Screens;
import com.obvetec.school.module.work_study.fragment.HomeWorkCompleteListFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * The completion list of a homework (no screen of the app opens it; started directly):
 * all students, then those not done, then those done.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class HomeWorkCompleteActivityTest {

    @Test
    public void allNotDoneAndDoneTabs() {
        TestServer.get();
        Device device = new Device();
        Flows.loginAsTeacher(device);
        device.start(new Intent(device.app(), HomeWorkCompleteActivity.class)
                .putExtra(HomeWorkCompleteActivity.HOME_WORK_ID, 2));

        // Type 0 is the all-students tab, which is selected on opening; its header text is checked
        // before the student rows.
        RecyclerView all = list(device, 0);
        assertNotNull(Screens.text(all, "全部学生"));
        // Screens.row scrolls to each position in turn and runs the device 100 ms so the holder
        // binds; it gives null only after every position was tried.
        assertNotNull(Screens.row(device, all, "陈浩"));
        assertNotNull(Screens.row(device, all, "周杰"));

        CommonTabLayout tabs = device.current().findViewById(R.id.tl_common_base);
        // Title view 1 is the second tab; Screens.click climbs to the nearest clickable parent
        // before tapping.
        Screens.click(device, tabs.getTitleView(1));
        RecyclerView notDone = list(device, 1);
        assertNotNull(Screens.row(device, notDone, "周杰"));
        // A student who has finished must be absent from the not-done list, so the whole list is
        // scanned with no match.
        assertNull(Screens.row(device, notDone, "陈浩"));

        Screens.click(device, tabs.getTitleView(2));
        RecyclerView done = list(device, 2);
        assertNotNull(Screens.row(device, done, "陈浩"));
        assertNotNull(Screens.row(device, done, "林雪"));
        assertNull(Screens.row(device, done, "周杰"));
    }

    /** The loaded list of the tab of the given type (header row plus students). */
    private static RecyclerView list(Device device, int type) {
        // A one-element array holds the result, because the lambda can only write through a
        // reference that stays fixed.
        RecyclerView[] found = new RecyclerView[1];
        assertTrue(device.runUntil(() -> {
            for (androidx.fragment.app.Fragment f : ((HomeWorkCompleteActivity) device.current()).getSupportFragmentManager().getFragments()) {
                // The header row is one adapter item by itself, so a count above one means student
                // rows are loaded; only a fragment with a visible view counts.
                if (f instanceof HomeWorkCompleteListFragment && f.getArguments().getInt(HomeWorkCompleteListFragment.TYPE) == type
                        && f.getView() != null && f.getView().getVisibility() == View.VISIBLE
                        && ((HomeWorkCompleteListFragment) f).getRecyclerView().getAdapter().getItemCount() > 1) {
                    found[0] = ((HomeWorkCompleteListFragment) f).getRecyclerView();
                    return true;
                }
            }
            return false;
        }, 10000));
        device.run(300);
        return found[0];
    }
}
