/*
 * Drives one chat with 李老师 through the long-press menu while an ImPeer logged in as liqiang
 * watches from the other side. A first message is sent and then recalled. The recall is checked in
 * the UI, in the server store and in the peer's pushes, using the msg_id the peer received it
 * under. A second message is copied and compared with the clipboard, then deleted after confirming
 * a dialog. Each wait polls with device.runUntil, so it ends as soon as its condition holds or
 * fails the assertion at its timeout.
 */
package com.obvetec.sdk.im.module.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;

import com.obvetec.school.R;
import com.obvetec.school.host.AppTestRunner;
import com.obvetec.school.host.Device;
import com.obvetec.school.host.server.TestServer;
import com.obvetec.school.host.Flows;
import com.obvetec.school.module.im.fragment.IMFragment;
import com.obvetec.school.module.main.activity.MainActivity;
import com.obvetec.sdk.im.module.chat.ui.chat.view.message.RecallMessageView;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubserver.Model.ChatMessage;

/**
 * From a sent message's long-press menu the teacher recalls it (the other user gets the
 * recall), copies another one's text to the clipboard and deletes that one from the chat.
 */
@RunWith(AppTestRunner.class)
public class MessageActionsTest {

    @Test
    public void recallCopyAndDelete() {
        TestServer.get();
        ImPeer peer = ImPeer.login("liqiang", "123456");
        Device device = new Device();
        MainActivity main = Flows.loginAsTeacher(device);
        IMFragment im = ChatSteps.messagesTab(device, main);
        ChatActivity chat = ChatSteps.openSession(device, im, "李老师");

        ChatSteps.send(device, chat, "这条发错了");
        assertTrue(device.runUntil(() -> peer.receivedText("这条发错了") != null, 10000));
        // The id comes from the peer's copy, because the chat screen is only searched by text; it
        // links the UI recall to the stored and pushed versions of the same message.
        String msgId = peer.receivedText("这条发错了").get("msg_id").getAsString();
        ChatSteps.longPress(device, chat, ChatSteps.textRow(chat, "这条发错了"));
        ChatSteps.tapMenu(device, chat, "撤回");
        assertTrue(device.runUntil(() -> ChatSteps.textRow(chat, "这条发错了") == null, 10000));
        // recallNotice returns "" when no notice row exists, so a missing notice fails this check
        // instead of throwing.
        assertTrue(recallNotice(chat).startsWith("你撤回"));
        ChatMessage stored = TestServer.get().store().message(msgId);
        // After the recall the message is still found in the store under its id, now with type 6.
        assertEquals(6, stored.type);
        assertTrue(device.runUntil(() -> peer.received(m -> msgId.equals(m.get("msg_id").getAsString())
                && m.get("type").getAsInt() == 6) != null, 10000));

        ChatSteps.send(device, chat, "下午三点开会");
        assertTrue(device.runUntil(() -> peer.receivedText("下午三点开会") != null, 10000));
        ChatSteps.longPress(device, chat, ChatSteps.textRow(chat, "下午三点开会"));
        ChatSteps.tapMenu(device, chat, "复制");
        ClipboardManager clipboard = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("下午三点开会", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        ChatSteps.longPress(device, chat, ChatSteps.textRow(chat, "下午三点开会"));
        ChatSteps.tapMenu(device, chat, "删除");
        // Deleting asks for confirmation; the positive button must be tapped before the row can
        // disappear.
        Flows.tapDialog(device, R.id.btn_pos);
        assertTrue(device.runUntil(() -> ChatSteps.textRow(chat, "下午三点开会") == null, 5000));
        assertNull(ChatSteps.textRow(chat, "下午三点开会"));
    }

    /** The text of the recall notice in the chat, or "". */
    private static String recallNotice(ChatActivity chat) {
        android.view.ViewGroup list = ChatSteps.messageList(chat);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i) instanceof RecallMessageView) {
                RecallMessageView v = (RecallMessageView) list.getChildAt(i);
                // The notice text is taken from the recall view's last child, which this code
                // casts to a TextView.
                return ((android.widget.TextView) v.getChildAt(v.getChildCount() - 1)).getText().toString();
            }
        }
        return "";
    }
}
