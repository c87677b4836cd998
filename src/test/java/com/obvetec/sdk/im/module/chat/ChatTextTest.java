/*
 * Checks text chat in both directions against the test server. After the teacher opens the
 * one-to-one chat, a typed text and an emoji picked from the emoji panel must both reach the peer.
 * A text the peer sends must then show in the chat and be the newest message the server stored for
 * the pair. Typing and sending the text go through ChatSteps. The emoji path clicks the panel's
 * grid directly and reads the inserted text back from the input before tapping send.
 */
package com.obvetec.sdk.im.module.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.obvetec.school.R;
import com.obvetec.school.host.AppTestRunner;
import com.obvetec.school.host.Device;
import com.obvetec.school.host.server.TestServer;
import com.obvetec.school.host.Flows;
import com.obvetec.school.module.im.fragment.IMFragment;
import com.obvetec.school.module.main.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubserver.Model.ChatMessage;

/**
 * The teacher opens the chat with 李老师 from the session list, sends a text and
 * an emoji from the emoji panel, and both reach the other user; the other user's answer shows in
 * the chat.
 */
@RunWith(AppTestRunner.class)
public class ChatTextTest {

    @Test
    public void textAndEmojiGoBothWays() {
        TestServer.get();
        ImPeer peer = ImPeer.login("liqiang", "123456");
        Device device = new Device();
        MainActivity main = Flows.loginAsTeacher(device);
        IMFragment im = ChatSteps.messagesTab(device, main);
        ChatActivity chat = ChatSteps.openSession(device, im, "李老师");
        assertNotNull("history shows", ChatSteps.textRow(chat, "王老师，明天下午的教研会改到三点了。"));

        ChatSteps.send(device, chat, "好的，三点见");
        // Delivery is polled from the peer's received messages for up to 10 seconds. The received
        // message must carry the teacher's id 10001 as its imid.
        assertTrue(device.runUntil(() -> peer.receivedText("好的，三点见") != null, 10000));
        JsonObject got = peer.receivedText("好的，三点见");
        assertEquals("10001", got.get("imid").getAsString());

        chat.findViewById(R.id.emojiButton).performClick();
        device.run(500);
        View panel = chat.findViewById(R.id.emotionPanelView);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // emojiGrid returns a shown grid with the expected id, passing over hidden ones, and its
        // first cell is tapped.
        RecyclerView grid = emojiGrid((ViewGroup) panel);
        grid.getChildAt(0).performClick();
        EditText input = chat.findViewById(R.id.inputView);
        String emoji = input.getText().toString();
        assertEquals("\uD83D\uDE25", emoji);
        // Waits the same 900 ms that ChatSteps.send waits between setting the text and tapping
        // send.
        device.run(900);
        chat.findViewById(R.id.sendButton).performClick();
        assertTrue(device.runUntil(() -> peer.receivedText(emoji) != null, 10000));

        peer.sendText("10001", "收到，谢谢");
        assertTrue(device.runUntil(() -> ChatSteps.textRow(chat, "收到，谢谢") != null, 10000));
        // Walks the stored message list of the pair to its end to reach the newest entry, which
        // must be the peer's reply.
        ChatMessage last = null;
        for (ChatMessage m : TestServer.get().store().chatMessages("u:10001:10002")) {
            last = m;
        }
        assertEquals("收到，谢谢", last.content);
    }

    /**
     * Depth-first search of the panel's view tree. A view with the grid's id that is not shown is
     * skipped, but its children are still searched. Null comes back when nothing matches.
     */
    private static RecyclerView emojiGrid(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child.getId() == R.id.mRecyclerView && child.isShown()) {
                return (RecyclerView) child;
            }
            if (child instanceof ViewGroup) {
                RecyclerView found = emojiGrid((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
