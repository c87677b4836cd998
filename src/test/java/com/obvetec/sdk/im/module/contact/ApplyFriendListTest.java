/*
 * Opens the new-friend inbox from the contacts tab, accepts one pending request, refuses another,
 * and after each action checks both the test server's store and the row labels. Accepting must
 * make the store list the two ids as friends and change the accept button's text to 已添加. Refusing
 * must set application 2's status to 3, change the accept button's text to 已拒绝 and hide the refuse
 * button. Going back, the contact list must show the accepted friend.
 */
package com.obvetec.sdk.im.module.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvetec.school.host.AppTestRunner;
import com.obvetec.school.host.Device;
import com.obvetec.school.host.server.TestServer;
import com.obvetec.school.host.Flows;
import com.obvetec.sdk.im.R;
import com.obvetec.sdk.im.module.contact.ui.fragment.ApplyFriendListFragment;
import com.obvetec.sdk.im.steps.ImSteps;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubserver.Store;

/** The friend-request inbox; accept one request, refuse another. */
@RunWith(AppTestRunner.class)
public class ApplyFriendListTest {

    @Test
    public void acceptAddsTheFriendAndRefuseRecordsIt() {
        Store store = TestServer.get().store();
        Device device = new Device();
        Flows.loginAsTeacher(device);
        ImSteps.openContacts(device);
        ImSteps.tapText(device, "新朋友");
        ApplyFriendListFragment inbox = ImSteps.waitFor(device, ApplyFriendListFragment.class);
        RecyclerView list = inbox.getRecyclerView();
        // Both requesters must be bound as rows before either button is pressed.
        assertTrue(device.runUntil(() -> ImSteps.row(list, "张老师") != null && ImSteps.row(list, "周杰爸爸") != null, 8000));

        ImSteps.row(list, "张老师").findViewById(R.id.im_sdk_btn_accept).performClick();
        assertTrue(device.runUntil(() -> store.areFriends("10001", "10003"), 8000));
        // The row is looked up again inside the condition, because a refreshed list can rebind the
        // name to a different view.
        assertTrue(device.runUntil(() -> "已添加".contentEquals(
                ((TextView) ImSteps.row(list, "张老师").findViewById(R.id.im_sdk_btn_accept)).getText()), 5000));

        // Lets the accept's updates finish before the refuse tap.
        device.run(600);
        ImSteps.row(list, "周杰爸爸").findViewById(R.id.im_sdk_btn_refuse).performClick();
        assertTrue(device.runUntil(() -> store.friendApplication(2).status == 3, 8000));
        View refused = ImSteps.row(list, "周杰爸爸");
        assertTrue(device.runUntil(() -> "已拒绝".contentEquals(((TextView) refused.findViewById(R.id.im_sdk_btn_accept)).getText()), 5000));
        // After a refusal only the relabelled accept button stays in the row.
        assertEquals(View.GONE, refused.findViewById(R.id.im_sdk_btn_refuse).getVisibility());
        // The refused applicant's id must not have become a friend.
        assertTrue(!store.areFriends("10001", "20003"));

        // the accepted friend is now in the contact list
        device.back();
        assertTrue(device.runUntil(() -> ImSteps.shows(device, "张老师"), 8000));
    }
}
