/*
 * Logs in as a teacher and waits for the 初一(1)班 class tab. It then adds a course dispatch for
 * class 101 to the stub store and waits for the app to react: the tab's message dot turns visible
 * and red, and the to-do tip bar reports one new message. The tab helper looks up a tab by its
 * title, so the test does not depend on tab order.
 */
package com.obvetec.school.module.work_study.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.flyco.tablayout.SlidingTabLayout;
import com.flyco.tablayout.widget.MsgView;
import com.obvetec.school.R;
import com.obvetec.school.host.AppTestRunner;
import com.obvetec.school.host.Device;
import com.obvetec.school.host.server.TestServer;
import com.obvetec.school.host.Flows;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubserver.Model.CourseDispatch;

/**
 * A class notice pushed by the server (custom sub-type 103, a course change the school
 * office made in class 101) reaches the Work tab: the class's tip bar counts it and the class's
 * tab shows the red new-notice dot.
 */
@RunWith(AppTestRunner.class)
public class WorkNoticeTipTest {

    /**
     * The ARGB color compared with the dot's background; it is asserted absent before the
     * dispatch, so the later match is caused by the dispatch.
     */
    private static final int NEW_NOTICE_RED = 0xFFFF4545;

    @Test
    public void aPushedClassNoticeShowsOnTheWorkTab() {
        TestServer.get();
        Device device = new Device();
        Flows.loginAsTeacher(device);
        SlidingTabLayout tabs = device.current().findViewById(R.id.tl_work_studio_class_title);
        assertTrue("class tabs", device.runUntil(() -> tab(tabs, "初一(1)班") >= 0, 10000));
        // After the tabs appear, a further run of 2000 passes before the dot's starting color is
        // read.
        device.run(2000);
        MsgView dot = tabs.getMsgView(tab(tabs, "初一(1)班"));
        assertNotEquals(NEW_NOTICE_RED, dot.getBackgroundColor());

        CourseDispatch change = new CourseDispatch();
        change.classId = 101;
        change.type = 1;
        TestServer.get().store().addCourseDispatch(change);

        assertTrue("the class's tab shows the red dot", device.runUntil(() ->
                dot.getVisibility() == View.VISIBLE && dot.getBackgroundColor() == NEW_NOTICE_RED, 10000));
        View tip = device.current().findViewById(R.id.ll_to_do_tip);
        assertEquals(View.VISIBLE, tip.getVisibility());
        TextView text = tip.findViewById(R.id.tv_news_content);
        assertEquals("您有1条新消息，请点击刷新!", text.getText().toString());
    }

    /**
     * Scans the tabs linearly; contentEquals compares the String with the title view's
     * CharSequence text. It returns -1 when no tab matches, which the wait condition above treats
     * as not ready.
     */
    private static int tab(SlidingTabLayout tabs, String title) {
        for (int i = 0; i < tabs.getTabCount(); i++) {
            if (title.contentEquals(tabs.getTitleView(i).getText())) {
                return i;
            }
        }
        return -1;
    }
}
