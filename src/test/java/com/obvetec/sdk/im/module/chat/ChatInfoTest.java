/*
 * Drives the chat info screen end to end against the test server. A peer user and the teacher log
 * in, the teacher opens their one-to-one chat and checks the seeded history line, then opens the
 * info screen from the title bar and clears the history through a confirmation dialog. The
 * assertions cover three sides of the clear: the server records a cleared sequence for the
 * teacher, both the current chat and a reopened chat lose the seeded line, and a message sent
 * afterwards still arrives. A final raw request made as the peer shows that the peer's own history
 * is still there.
 */
package com.obvetec.sdk.im.module.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonObject;
import com.obvetec.school.R;
import com.obvetec.school.host.AppTestRunner;
import com.obvetec.school.host.Device;
import com.obvetec.school.host.server.TestServer;
import com.obvetec.school.host.Flows;
import com.obvetec.school.module.im.fragment.IMFragment;
import com.obvetec.school.module.main.activity.MainActivity;
import com.obvetec.sdk.base.widget.CommonMenuView;
import com.obvetec.sdk.im.module.chat.ui.chat.BaseChatInfoFragment;
import com.obvetec.sdk.im.steps.ImSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/**
 * From the chat's title bar the teacher opens the chat info of 李老师, sees the profile,
 * and clears the history: the chat is empty, the server no longer gives the teacher its history
 * (李老师 keeps hers), and later messages still come in.
 */
@RunWith(AppTestRunner.class)
public class ChatInfoTest {

    /**
     * A line from the chat's seeded history. Its presence before the clear and its absence after
     * is how the test tells whether history is shown.
     */
    private static final String SEEDED = "王老师，明天下午的教研会改到三点了。";

    @Test
    public void profileAndClearHistory() {
        // The store is read directly after the clear to check what the server recorded.
        Store store = TestServer.get().store();
        ImPeer peer = ImPeer.login("liqiang", "123456");
        Device device = new Device();
        MainActivity main = Flows.loginAsTeacher(device);
        IMFragment im = ChatSteps.messagesTab(device, main);
        ChatActivity chat = ChatSteps.openSession(device, im, "李老师");
        assertNotNull("history shows", ChatSteps.textRow(chat, SEEDED));

        ImSteps.tapText(device, "更多");
        BaseChatInfoFragment info = ImSteps.waitFor(device, BaseChatInfoFragment.class);
        assertTrue(ImSteps.shows(device, "聊天信息"));
        CommonMenuView profile = info.getView().findViewById(R.id.im_sdk_cmv_userinfo);
        // The profile row fills in after the screen shows, so the name is polled for up to 5
        // seconds instead of being read once.
        assertTrue(device.runUntil(() -> "李老师".contentEquals(profile.getMenuNameTextView().getText()), 5000));

        ImSteps.tapText(device, "清空聊天记录");
        assertTrue(ImSteps.dialogShows("您确定清空聊天记录吗"));
        // Confirms with the dialog's positive button, then waits up to 8 seconds for the success
        // toast.
        Flows.tapDialog(device, R.id.btn_pos);
        assertTrue(device.runUntil(() -> "清除成功".equals(ShadowToast.getTextOfLatestToast()), 8000));
        // The store keeps one message list per user pair. Clearing must set the teacher's (10001)
        // cleared sequence for that key to the seq of the last message in the list, the newest
        // one.
        String key = Store.userChatKey("10001", "10002");
        assertEquals(store.chatMessages(key).get(store.chatMessages(key).size() - 1).seq, store.clearedSeq("10001", key));

        // The first back must land on the same chat activity instance, now without the seeded
        // line. The second back leaves the chat so that reopening the session loads history from
        // scratch.
        device.back();
        assertTrue(device.runUntil(() -> device.current() == chat, 5000));
        assertNull(ChatSteps.textRow(chat, SEEDED));
        device.back();
        ChatActivity again = ChatSteps.openSession(device, im, "李老师");
        // Gives the reopened chat two seconds to load what the server returns before asserting the
        // seeded line is absent.
        device.run(2000);
        assertNull("the server's history is cleared", ChatSteps.textRow(again, SEEDED));
        // A message from the peer after the clear must still show, so the clear does not stop new
        // messages.
        peer.sendText("10001", "清空以后的新消息");
        assertTrue(device.runUntil(() -> ChatSteps.textRow(again, "清空以后的新消息") != null, 10000));

        // Asks the server as the peer, with request code 6, for up to 20 messages of type 1 with
        // send_id 10001. A non-empty msg_list under the reply's extra means the clear left the
        // peer's side alone.
        JsonObject ask = new JsonObject();
        ask.addProperty("send_id", "10001");
        ask.addProperty("type", 1);
        ask.addProperty("limit", 20);
        assertTrue("李老师 keeps her history", peer.request(6, ask).getAsJsonObject("extra")
                .getAsJsonArray("msg_list").size() > 0);
    }
}
