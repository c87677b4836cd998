/*
 * Checks, against the stub test server, that tapping "我知道了" on an overdue task in class 101's feed
 * takes its row off the feed and lowers the homework card's unread badge by one. It then pulls to
 * refresh and checks that the task stays gone while the other tasks come back. The badge is read
 * from the same page before and after the tap, so the check compares against whatever count the
 * page loaded rather than a fixed number.
 */
package com.obvetec.school.module.work_study.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvetec.school.R;
import com.obvetec.school.host.AppTestRunner;
import com.obvetec.school.host.Device;
import com.obvetec.school.host.server.TestServer;
import com.obvetec.school.module.work_study.HomeworkFlows;
import com.obvetec.school.module.work_study.Screens;
import com.obvetec.sdk.base.widget.CommonTaskNoticeView;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** "我知道了" on a finished task takes it off the class's feed, also on the next load. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class DismissTaskTest {

    @Test
    public void dismissedTaskLeavesTheFeed() {
        TestServer.get();
        Device device = new Device();
        WorkFragment work = HomeworkFlows.workbench(device);
        RecyclerView feed = HomeworkFlows.classFeed(device, work, 0, 101);
        WorkStudioFragment page = HomeworkFlows.page(device, work, 101);
        CommonTaskNoticeView homeworkCard = page.getView().findViewById(R.id.ct_homework);
        // The unread count is captured before the tap so that the later check is relative. For
        // example, a badge of 3 must read 2 afterwards.
        int unread = homeworkCard.getTipsNumber();

        // 背诵《春》 is past its deadline
        View row = Screens.row(device, feed, "背诵《春》");
        // The row's publish-now button doubles as the acknowledge button on an overdue task, which
        // is why its caption is checked before it is tapped.
        View ok = row.findViewById(R.id.tsb_publish_now);
        assertEquals("我知道了", ((TextView) ok).getText().toString());
        Screens.click(device, ok);
        // One simulated second lets the dismiss request and the feed update finish before the row
        // is looked up again.
        device.run(1000);
        assertNull(Screens.row(device, feed, "背诵《春》"));
        assertEquals(unread - 1, homeworkCard.getTipsNumber());

        // the server keeps it dismissed: pulled to refresh, the feed leaves it out
        ((RefreshLayout) page.getView().findViewById(R.id.sdk_refreshLayout)).autoRefresh();
        // The refresh has landed only once "练习册第12页" is back in the list. Checking for the
        // dismissed row before that point could pass just because the feed was still empty while
        // reloading.
        assertTrue(device.runUntil(() -> Screens.row(device, feed, "练习册第12页") != null, 10000));
        assertNull(Screens.row(device, feed, "背诵《春》"));
        assertNotNull(Screens.row(device, feed, "预习第三单元"));
    }
}
