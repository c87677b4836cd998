/*
 * Checks that a message the server refused can be resent from its failure mark in a group chat.
 * The owner peer first sends action 11 for the teacher (10001) in group cg1001. After that, the
 * teacher's text must end in a send-fail status and be absent from the group's stored messages.
 * Action 10 for the same member then answers 200, and clicking the mark must deliver the text to
 * the owner. The helpers build the member request, read a row's message state and find the mark by
 * walking the row's views.
 */
package com.obvetec.sdk.im.module.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.obvetec.school.host.AppTestRunner;
import com.obvetec.school.host.Device;
import com.obvetec.school.host.server.TestServer;
import com.obvetec.school.host.Flows;
import com.obvetec.school.module.im.fragment.IMFragment;
import com.obvetec.school.module.main.activity.MainActivity;
import com.obvetec.sdk.im.database.po.ChatMessageV2PO;
import com.obvetec.sdk.im.module.chat.ui.chat.view.message.BaseMessageView;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Resend: the group's owner has taken the teacher out of the group, so the teacher's
 * message fails (the server refuses it) and shows the failure mark; once the owner has invited
 * the teacher back, tapping the mark sends it again and the group gets it.
 */
@RunWith(AppTestRunner.class)
public class MessageResendTest {

    @Test
    public void aFailedMessageIsSentAgainFromItsFailureMark() {
        TestServer.get();
        ImPeer owner = ImPeer.login("liqiang", "123456");
        Device device = new Device();
        MainActivity main = Flows.loginAsTeacher(device);
        IMFragment im = ChatSteps.messagesTab(device, main);
        ChatActivity chat = ChatSteps.openSession(device, im, "初一教研组");

        assertEquals(200, owner.request(11, members("cg1001", "10001")).get("code").getAsInt());
        // Gives the membership change a second of device time before the teacher sends.
        device.run(1000);
        ChatSteps.send(device, chat, "公开课我来上");
        assertTrue(device.runUntil(() -> {
            ChatMessageV2PO m = message(chat, "公开课我来上");
            return m != null && m.getStatus().isSendFail();
        }, 10000));
        // No stored message with this text means the server never accepted it, not merely that the
        // app marked it failed.
        assertNull(TestServer.get().store().chatMessages("g:cg1001").stream()
                .filter(m -> "公开课我来上".equals(m.content)).findFirst().orElse(null));

        assertEquals(200, owner.request(10, members("cg1001", "10001")).get("code").getAsInt());
        device.run(1000);
        BaseMessageView row = ChatSteps.textRow(chat, "公开课我来上");
        View failMark = failMark(row);
        assertNotNull("failure mark", failMark);
        failMark.performClick();
        assertTrue(device.runUntil(() -> owner.receivedText("公开课我来上") != null, 10000));
    }

    private static JsonObject members(String groupId, String imid) {
        JsonObject extra = new JsonObject();
        extra.addProperty("group_id", groupId);
        JsonArray ids = new JsonArray();
        ids.add(imid);
        extra.add("member_ids", ids);
        return extra;
    }

    private static ChatMessageV2PO message(ChatActivity chat, String text) {
        BaseMessageView row = ChatSteps.textRow(chat, text);
        // Null while the row is not shown yet, so the polling lambda above keeps waiting instead
        // of failing.
        return row == null ? null : row.getChatMessageInfo();
    }

    /** The send-failure icon beside the bubble: the clickable image in the row's content area. */
    private static View failMark(View v) {
        // Depth-first search where the first shown, clickable ImageView wins, except one whose
        // parent is the row view itself, which is passed over as a candidate.
        if (v instanceof android.widget.ImageView && v.hasOnClickListeners() && v.isShown()
                && v.getParent() != null && !(v.getParent() instanceof BaseMessageView)) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = failMark(g.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
