/*
 * Launches the member list for group "cg1001" directly through
 * GroupMemberListFragment.startFragment and checks three rows with their role labels. It then
 * narrows the list by typing into the search field and opens a member's profile. Typing alone
 * filters the list here, with no search-button click, unlike the contact search.
 */
package com.obvetec.sdk.im.module.group.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.obvetec.school.host.AppTestRunner;
import com.obvetec.school.host.Device;
import com.obvetec.school.host.server.TestServer;
import com.obvetec.school.host.Flows;
import com.obvetec.sdk.base.widget.SearchInputView;
import com.obvetec.sdk.im.R;
import com.obvetec.sdk.im.module.contact.OtherProfileActivity;
import com.obvetec.sdk.im.module.contact.OtherProfileFragment;
import com.obvetec.sdk.im.steps.ImSteps;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * A group's member list with search. Nothing in the app opens it, so the test starts it
 * with its own launcher; it lists the members synced over the chat channel.
 */
@RunWith(AppTestRunner.class)
public class GroupMemberListTest {

    @Test
    public void membersWithRolesSearchAndProfile() {
        TestServer.get();
        Device device = new Device();
        Flows.loginAsTeacher(device);
        device.run(2000);
        GroupMemberListFragment.startFragment(device.current(), "cg1001");
        GroupMemberListFragment list = ImSteps.waitFor(device, GroupMemberListFragment.class);
        assertTrue(device.runUntil(() -> ImSteps.shows(device, "张老师"), 8000));
        // The list must settle at exactly three rows once the first member is shown.
        assertEquals(3, list.getRecyclerView().getAdapter().getItemCount());
        // The owner's row must contain a role view at all before its text is checked.
        assertNotNull(ImSteps.row(list.getRecyclerView(), "李老师").findViewById(R.id.sdk_tv_role));
        assertTrue(ImSteps.textViews(ImSteps.row(list.getRecyclerView(), "李老师"), "群主").size() == 1);
        assertTrue(ImSteps.textViews(ImSteps.row(list.getRecyclerView(), "王老师"), "管理员").size() == 1);

        SearchInputView search = device.current().findViewById(R.id.sdk_search_view);
        search.getEditText().setText("张");
        // Typing a single character must filter the adapter down to one row without any further
        // action.
        assertTrue(device.runUntil(() -> list.getRecyclerView().getAdapter().getItemCount() == 1, 5000));
        device.run(300);
        ImSteps.tapRow(device, list.getRecyclerView(), "张老师");
        assertTrue(device.runUntil(() -> device.current() instanceof OtherProfileActivity, 5000));
        // The profile opens for the tapped member, whose id is read back from the intent extra.
        assertEquals("10003", device.current().getIntent().getStringExtra(OtherProfileFragment.EXTRA_USER_IMID));
    }
}
