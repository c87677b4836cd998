package com.obvetec.sdk.im.module.chat;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.obvetec.school.host.AppTestRunner;
import com.obvetec.school.host.Device;
import com.obvetec.school.host.server.TestServer;
import com.obvetec.school.host.Flows;
import com.obvetec.school.module.im.fragment.IMFragment;
import com.obvetec.school.module.main.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * A chat shows its earlier messages from the server's history next to the offline one;
 * reading a received message sends its read receipt to the sender, and the teacher's own message
 * shows "已读" once the other user has read it.
 */
@RunWith(AppTestRunner.class)
public class HistoryAndReceiptsTest {

    @Test
    public void historyOfflineMessagesAndReadReceipts() {
        TestServer.get();
        ImPeer peer = ImPeer.login("liqiang", "123456");
        Device device = new Device();
        MainActivity main = Flows.loginAsTeacher(device);
        IMFragment im = ChatSteps.messagesTab(device, main);

        ChatActivity parent = ChatSteps.openSession(device, im, "陈浩爸爸");
        assertTrue(device.runUntil(() -> ChatSteps.textRow(parent, "王老师您好，陈浩今天发烧了，想请假一天。") != null, 10000));
        assertNotNull(ChatSteps.textRow(parent, "好的，让孩子在家好好休息，作业我会发给您。"));
        assertNotNull(ChatSteps.textRow(parent, "谢谢王老师！"));
        device.back();

        ChatActivity chat = ChatSteps.openSession(device, im, "李老师");
        // The offline message from 李老师 shows, so the app reports it read: 李老师 gets the receipt.
        assertTrue(device.runUntil(() -> TestServer.get().store().message("seed-7").read, 10000));
        assertTrue(device.runUntil(() -> peer.received(m -> "seed-7".equals(m.get("msg_id").getAsString())
                && m.get("status").getAsInt() == 2) != null, 10000));

        ChatSteps.send(device, chat, "我准时到");
        assertTrue(device.runUntil(() -> peer.receivedText("我准时到") != null, 10000));
        assertTrue(device.runUntil(() -> ChatSteps.find(ChatSteps.textRow(chat, "我准时到"), "已送达") != null, 5000));
        peer.read(peer.receivedText("我准时到").get("msg_id").getAsString());
        assertTrue(device.runUntil(() -> ChatSteps.find(ChatSteps.textRow(chat, "我准时到"), "已读") != null, 10000));
    }
}
