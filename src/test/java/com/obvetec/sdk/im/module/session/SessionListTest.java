/*
 * Two clients take part. Peer "liqiang" logs in first, then the device logs in as the teacher. The
 * messages tab must list four sessions in a fixed order, and the teacher's row must show one
 * unread message and its last message, with the bar hidden. When the peer then sends a text to
 * "10001", that session must move to the top with two unread messages and the new text. titles
 * reads the adapter's data rather than its views, so order checks do not depend on which rows are
 * laid out.
 */
package com.obvetec.sdk.im.module.session;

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
import com.obvetec.school.module.main.activity.MainActivity;
import com.obvetec.sdk.base.widget.adaptor.BaseRecyclerAdapter;
import com.obvetec.sdk.im.database.po.SessionMsgPo;
import com.obvetec.sdk.im.module.chat.ChatSteps;
import com.obvetec.sdk.im.module.chat.ImPeer;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The messages tab lists the chats newest first with their unread counts and last
 * message, hides the connection bar once connected, and moves a chat to the top when a new
 * message comes in.
 */
@RunWith(AppTestRunner.class)
public class SessionListTest {

    @Test
    public void sessionsShowNewestFirstWithUnreadCounts() {
        TestServer.get();
        // The peer logs in before the device so it can send later in the test.
        ImPeer peer = ImPeer.login("liqiang", "123456");
        Device device = new Device();
        MainActivity main = Flows.loginAsTeacher(device);
        IMFragment im = ChatSteps.messagesTab(device, main);
        // Waits until exactly four sessions are listed before checking their order.
        assertTrue(device.runUntil(() -> titles(im).size() == 4, 20000));
        // The expected newest-first order of the seeded sessions.
        assertEquals(Arrays.asList("初一教研组", "李老师", "初一(1)班家校群", "陈浩爸爸"), titles(im));
        View teacher = ChatSteps.sessionRow(im, "李老师");
        assertEquals("1", text(teacher, R.id.im_sdk_countTextView));
        assertEquals("王老师，明天下午的教研会改到三点了。", text(teacher, R.id.im_sdk_msgTextView));
        assertEquals(View.GONE, im.mConnectStatusLayout.getVisibility());

        // "10001" is the teacher's imid, so the message lands in the teacher's session with this
        // peer.
        peer.sendText("10001", "教案我放在你桌上了");
        assertTrue(device.runUntil(() -> "李老师".equals(titles(im).get(0)), 10000));
        // The unread count goes from 1 to 2 after the one new message.
        assertTrue(device.runUntil(() -> "2".equals(text(ChatSteps.sessionRow(im, "李老师"), R.id.im_sdk_countTextView)), 5000));
        assertEquals("教案我放在你桌上了", text(ChatSteps.sessionRow(im, "李老师"), R.id.im_sdk_msgTextView));
    }

    private static List<String> titles(IMFragment im) {
        // The cast assumes the session list's adapter holds SessionMsgPo items.
        BaseRecyclerAdapter<?> adapter = (BaseRecyclerAdapter<?>) ChatSteps.sessionList(im).getAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            out.add(((SessionMsgPo) adapter.getItem(i)).getTitle());
        }
        return out;
    }

    /**
     * Reads a text view inside a session row by id.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
