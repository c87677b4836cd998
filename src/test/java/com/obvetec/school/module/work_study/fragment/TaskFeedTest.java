/*
 * Opens the workbench and takes the task feed of class 101 from tab 0, then checks three rows. The
 * first row holds a pending homework with the publish-now button. Two further rows, found by their
 * text, hold a published homework with its author and an exam.
 */
package com.obvetec.school.module.work_study.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** A class's task feed lists its homework, exams and course changes, newest first. */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class TaskFeedTest {

    @Test
    public void classFeedShowsHomeworkAndExams() {
        TestServer.get();
        Device device = new Device();
        WorkFragment work = HomeworkFlows.workbench(device);
        RecyclerView feed = HomeworkFlows.classFeed(device, work, 0, 101);

        // her pending homework comes first (by creation time), marked as booked
        feed.scrollToPosition(0);
        // The run after scrolling lets the feed lay out row 0, since
        // findViewHolderForAdapterPosition returns null for a position that is not laid out.
        device.run(200);
        View first = feed.findViewHolderForAdapterPosition(0).itemView;
        assertTrue(Screens.texts(first).contains("预习第三单元"));
        assertEquals(View.VISIBLE, first.findViewById(R.id.tv_notice_isPublish).getVisibility());
        assertEquals("立即发布", ((TextView) first.findViewById(R.id.tsb_publish_now)).getText().toString());

        View published = Screens.row(device, feed, "练习册第12页");
        assertNotNull(published);
        // The published homework's row shows its author, 李强.
        assertTrue(Screens.texts(published).contains("李强"));
        assertNotNull("an exam of the class", Screens.row(device, feed, "期末考试"));
    }
}
