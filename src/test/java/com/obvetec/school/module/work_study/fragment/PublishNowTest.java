/*
 * Checks the feed's publish-now buttons on two booked items from the stub store: homework 3 in
 * class 101 and exam 4 in class 102. Both start with a release time after the store's clock, and
 * after the tap each must have a release time at or before it. The homework row must then no
 * longer show its edit button or its not-yet-published label.
 */
package com.obvetec.school.module.work_study.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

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

/** "立即发布" on a booked homework or exam in the feed publishes it at once. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class PublishNowTest {

    @Test
    public void bookedHomeworkAndExamArePublishedNow() {
        Store store = TestServer.get().store();
        Device device = new Device();
        WorkFragment work = HomeworkFlows.workbench(device);
        // These preconditions show that the seeded items are still booked, so the later checks
        // prove the tap changed them.
        assertTrue(store.homework(3).releaseTime > store.now());
        assertTrue(store.exam(4).releaseTime > store.now());

        RecyclerView feed = HomeworkFlows.classFeed(device, work, 0, 101);
        View homework = Screens.row(device, feed, "预习第三单元");
        Screens.click(device, homework.findViewById(R.id.tsb_publish_now));
        assertTrue(device.runUntil(() -> "发布成功".equals(Screens.toast()), 5000));
        assertTrue(store.homework(3).releaseTime <= store.now());
        device.run(500);
        // The row is looked up again after the wait instead of reusing the earlier view, so the
        // visibility checks read the row as it is now shown.
        homework = Screens.row(device, feed, "预习第三单元");
        assertEquals(View.GONE, homework.findViewById(R.id.tsb_modify).getVisibility());
        assertEquals(View.GONE, homework.findViewById(R.id.tv_notice_isPublish).getVisibility());

        // her booked exam in class 102
        feed = HomeworkFlows.classFeed(device, work, 1, 102);
        View exam = Screens.row(device, feed, "古诗词默写");
        Screens.click(device, exam.findViewById(R.id.btn_send_now));
        assertTrue(device.runUntil(() -> store.exam(4).releaseTime <= store.now(), 5000));
    }
}
