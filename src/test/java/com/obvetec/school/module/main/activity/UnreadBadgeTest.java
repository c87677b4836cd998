package com.obvetec.school.module.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.obvetec.school.R;
import com.obvetec.school.host.AppTestRunner;
import com.obvetec.school.host.Device;
import com.obvetec.school.host.server.TestServer;
import com.obvetec.school.host.Flows;
import com.obvetec.school.module.im.fragment.IMFragment;
import com.obvetec.sdk.im.module.chat.ChatActivity;
import com.obvetec.sdk.im.module.chat.ChatSteps;
import com.obvetec.sdk.im.module.chat.ImPeer;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The messages tab's badge counts the unread messages: the seeded offline ones, a new
 * one, less those read by opening their chat; a group the teacher muted is left out.
 */
@RunWith(AppTestRunner.class)
public class UnreadBadgeTest {

    @Test
    public void badgeCountsUnreadMessagesButNotMutedGroups() {
        TestServer.get();
        ImPeer peer = ImPeer.login("liqiang", "123456");
        Device device = new Device();
        MainActivity main = Flows.loginAsTeacher(device);
        TextView badge = main.findViewById(R.id.btn_tab_msg).findViewById(R.id.sdk_tv_tip_num);
        assertTrue(device.runUntil(() -> badgeShows(badge, "4"), 20000));

        peer.sendText("10001", "王老师，在吗？");
        assertTrue(device.runUntil(() -> badgeShows(badge, "5"), 10000));

        IMFragment im = ChatSteps.messagesTab(device, main);
        ChatSteps.openSession(device, im, "李老师");
        device.back();
        assertTrue(device.runUntil(() -> badgeShows(badge, "3"), 10000));

        // Mute the class group from its settings: opening it also reads its one message.
        ChatActivity group = ChatSteps.openSession(device, im, "初一(1)班家校群");
        View more = ChatSteps.find(group.findViewById(R.id.sdk_titleBar), "更多");
        assertTrue(device.runUntil(more::isShown, 5000));
        more.performClick();
        assertTrue(device.runUntil(() -> device.current() != group, 5000));
        device.run(1000);
        View mute = device.current().findViewById(R.id.cmvMuteNotifications).findViewById(R.id.sdk_switchBtnRight);
        mute.performClick();
        device.run(1000);
        device.back();
        device.back();
        assertTrue(device.runUntil(() -> device.current() == main, 5000));
        assertTrue(device.runUntil(() -> badgeShows(badge, "2"), 10000));

        peer.sendMessage(true, "g101", 1, "明天记得带水杯", null);
        assertTrue(device.runUntil(() -> {
            View row = ChatSteps.sessionRow(im, "初一(1)班家校群");
            return row != null && "李老师：明天记得带水杯".contentEquals(
                    ((TextView) row.findViewById(R.id.im_sdk_msgTextView)).getText());
        }, 10000));
        assertEquals("2", badge.getText().toString());
        assertEquals(View.VISIBLE, ChatSteps.sessionRow(im, "初一(1)班家校群").findViewById(R.id.im_sdk_tipTextView).getVisibility());
    }

    private static boolean badgeShows(TextView badge, String count) {
        return badge.getVisibility() == View.VISIBLE && count.contentEquals(badge.getText());
    }
}
