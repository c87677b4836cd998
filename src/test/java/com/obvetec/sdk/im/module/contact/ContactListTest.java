/*
 * Logs in as the teacher, opens the contacts tab and waits until a known friend is shown. It then
 * compares the local contact table with the test server's friend list, checks the new-friend badge
 * and taps a contact. The chat screen itself is not checked: ImSteps.awaitRequest returns the
 * Intent aimed at ChatActivity, and only its chat id and type extras are checked.
 */
package com.obvetec.sdk.im.module.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.obvetec.school.host.AppTestRunner;
import com.obvetec.school.host.Device;
import com.obvetec.school.host.server.TestServer;
import com.obvetec.school.host.Flows;
import com.obvetec.sdk.im.R;
import com.obvetec.sdk.im.database.LocalDBManager;
import com.obvetec.sdk.im.database.po.ContactPO;
import com.obvetec.sdk.im.module.chat.ChatActivity;
import com.obvetec.sdk.im.steps.ImSteps;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Set;
import java.util.TreeSet;

/** The contact list, synced from the server's friend list, opens a chat. */
@RunWith(AppTestRunner.class)
public class ContactListTest {

    @Test
    public void contactsComeFromTheServersFriendListAndOpenAChat() {
        TestServer.get();
        Device device = new Device();
        Flows.loginAsTeacher(device);
        BaseContactFragment contacts = ImSteps.openContacts(device);
        assertTrue("friends listed", device.runUntil(() -> ImSteps.shows(device, "陈浩爸爸"), 10000));

        // the local contacts are the server's friends of the teacher
        Set<String> server = new TreeSet<>(TestServer.get().store().friendsOf("10001"));
        Set<String> local = new TreeSet<>();
        for (ContactPO c : ImSteps.db(() -> LocalDBManager.getInstance().contactDao().getContactAll())) {
            // Only the IM ids are compared, not names or other contact fields.
            local.add(c.getImId());
        }
        assertEquals(server, local);
        assertTrue(ImSteps.shows(device, "李老师"));
        assertTrue(ImSteps.shows(device, "林雪妈妈"));

        // the new-friend menu counts the two waiting applications
        View newFriends = ImSteps.row(contacts.getRecyclerView(), "新朋友");
        TextView tip = newFriends.findViewById(R.id.sdk_iconTipTextView);
        // The badge is read from the 新朋友 row's tip view as text.
        assertEquals("2", tip.getText().toString());

        // a contact opens the chat with them (ChatTextTest covers the chat screen)
        ImSteps.row(contacts.getRecyclerView(), "李老师").performClick();
        Intent chat = ImSteps.awaitRequest(device, ChatActivity.class, 5000);
        assertEquals("10002", chat.getStringExtra("EXTRA_CHAT_ID"));
        // A default of -1 makes a missing extra fail. Type 0 here, against 1 for a group in
        // GroupChatListTest, marks a one-to-one chat.
        assertEquals(0, chat.getIntExtra("EXTRA_CHAT_TYPE", -1));
    }
}
