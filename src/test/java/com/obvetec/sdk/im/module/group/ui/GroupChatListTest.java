/*
 * Opens the group list from the contacts tab and checks two things: every group the store holds
 * for "10001" is shown, and the adapter has exactly that many rows. Tapping one group must request
 * ChatActivity with its group id and chat type 1.
 */
package com.obvetec.sdk.im.module.group.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.obvetec.school.host.AppTestRunner;
import com.obvetec.school.host.Device;
import com.obvetec.school.host.server.TestServer;
import com.obvetec.school.host.Flows;
import com.obvetec.sdk.im.module.chat.ChatActivity;
import com.obvetec.sdk.im.steps.ImSteps;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubserver.Model.Group;

/** The group list, synced over the chat channel, opens a group chat. */
@RunWith(AppTestRunner.class)
public class GroupChatListTest {

    @Test
    public void theUsersGroupsAreListedAndOpenTheirChat() {
        TestServer.get();
        Device device = new Device();
        Flows.loginAsTeacher(device);
        ImSteps.openContacts(device);
        ImSteps.tapText(device, "群聊");
        GroupChatListFragment groups = ImSteps.waitFor(device, GroupChatListFragment.class);

        for (Group g : TestServer.get().store().groupsOf("10001")) {
            // Each group's name is also the assertion message, so a failure names the missing
            // group.
            assertTrue(g.name, device.runUntil(() -> ImSteps.shows(device, g.name), 5000));
        }
        // The count check catches extra rows that the name checks alone would miss.
        assertEquals(TestServer.get().store().groupsOf("10001").size(), groups.getRecyclerView().getAdapter().getItemCount());

        // ChatTextTest covers the chat screen it opens
        ImSteps.row(groups.getRecyclerView(), "初一教研组").performClick();
        Intent chat = ImSteps.awaitRequest(device, ChatActivity.class, 5000);
        assertEquals("cg1001", chat.getStringExtra("EXTRA_CHAT_ID"));
        // Type 1 marks a group chat, where ContactListTest expects 0 for a contact.
        assertEquals(1, chat.getIntExtra("EXTRA_CHAT_TYPE", -1));
    }
}
