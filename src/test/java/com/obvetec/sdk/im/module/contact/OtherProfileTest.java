/*
 * Searches an account that has a pending request to the teacher, which opens its profile card
 * directly. The card must show 同意申请 and the request's reason. Accepting must make the store list
 * the two as friends, switch the button to 发送消息, and show the nickname and account line. Pressing
 * that button must launch ChatActivity for the new friend, which is checked through the request
 * Intent only.
 */
package com.obvetec.sdk.im.module.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.PopupWindow;

import com.obvetec.school.host.AppTestRunner;
import com.obvetec.school.host.Device;
import com.obvetec.school.host.server.TestServer;
import com.obvetec.school.host.Flows;
import com.obvetec.sdk.im.R;
import com.obvetec.sdk.im.module.chat.ChatActivity;
import com.obvetec.sdk.im.module.contact.ui.fragment.SearchContactFragment;
import com.obvetec.sdk.im.steps.ImSteps;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Someone's card. A user who asked to be a friend shows 同意申请; accepting makes them a
 * friend, and the card then opens a chat with them.
 */
@RunWith(AppTestRunner.class)
public class OtherProfileTest {

    @Test
    public void acceptingOnTheCardMakesAFriendToMessage() {
        TestServer.get();
        Device device = new Device();
        Flows.loginAsTeacher(device);
        BaseContactFragment contacts = ImSteps.openContacts(device);
        ImSteps.tapRightMenu(device, contacts);
        PopupWindow menu = shadowOf(device.app()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.cm_add_friend).performClick();
        ImSteps.waitFor(device, SearchContactFragment.class);
        SearchContactTest.search(device, "zhangmin");
        // A single match by account opens the profile card at once, with no result list to tap.
        assertTrue(device.runUntil(() -> device.current() instanceof OtherProfileActivity, 5000));
        assertTrue(device.runUntil(() -> ImSteps.shows(device, "同意申请"), 5000));
        assertTrue(ImSteps.shows(device, "我是张敏，一起备课加个好友吧"));

        ImSteps.tapText(device, "同意申请");
        // The server store must record the friendship within 8 s of the tap.
        assertTrue(device.runUntil(() -> TestServer.get().store().areFriends("10001", "10003"), 8000));
        assertTrue(device.runUntil(() -> ImSteps.shows(device, "发送消息"), 8000));
        // Nickname and account are shown in one text view, joined by a newline.
        assertTrue(ImSteps.shows(device, "昵称：张老师\n账号：zhangmin"));

        // the same button again (after its double-tap guard); ChatTextTest covers the chat it opens
        ImSteps.pause(device);
        ImSteps.press(device, "发送消息");
        Intent chat = ImSteps.awaitRequest(device, ChatActivity.class, 5000);
        // The chat is requested for the same id the store check used.
        assertEquals("10003", chat.getStringExtra("EXTRA_CHAT_ID"));
    }
}
