package com.obvetec.sdk.im.module.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.obvetec.school.R;
import com.obvetec.school.host.AppTestRunner;
import com.obvetec.school.host.Device;
import com.obvetec.school.host.server.TestServer;
import com.obvetec.school.host.Flows;
import com.obvetec.school.module.im.fragment.IMFragment;
import com.obvetec.school.module.main.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Receiving side of an @mention: 李老师 mentions the teacher in the class group, once while
 * the teacher is away (an offline message) and once while the group chat is open. Both show as
 * text in the group chat, and the offline one is counted on the session row.
 */
@RunWith(AppTestRunner.class)
public class ChatMentionTest {

    @Test
    public void mentionsArriveOfflineAndLive() {
        TestServer.get();
        ImPeer peer = ImPeer.login("liqiang", "123456");
        peer.sendMention("g101", "@王老师 运动会的名单发一下", "10001");

        Device device = new Device();
        MainActivity main = Flows.loginAsTeacher(device);
        IMFragment im = ChatSteps.messagesTab(device, main);
        assertTrue(device.runUntil(() -> {
            android.view.View row = ChatSteps.sessionRow(im, "初一(1)班家校群");
            return row != null && "李老师：@王老师 运动会的名单发一下".contentEquals(
                    ((TextView) row.findViewById(R.id.im_sdk_msgTextView)).getText());
        }, 10000));
        TextView count = ChatSteps.sessionRow(im, "初一(1)班家校群").findViewById(R.id.im_sdk_countTextView);
        assertEquals("2", count.getText().toString());

        ChatActivity chat = ChatSteps.openSession(device, im, "初一(1)班家校群");
        assertNotNull(ChatSteps.textRow(chat, "@王老师 运动会的名单发一下"));

        peer.sendMention("g101", "@王老师 收到请回复", "10001");
        assertTrue(device.runUntil(() -> ChatSteps.textRow(chat, "@王老师 收到请回复") != null, 10000));
    }
}
