/*
 * Opens the info screen of group "cg1001" and taps the last tile of its member grid to open the
 * member picker. It checks that the owner "李老师" is not offered and picks "张老师". After confirming
 * in a dialog, it waits for imid "10003" to leave the server group and for the picker to close.
 * Each wait polls because the list and the removal run asynchronously.
 */
package com.obvetec.sdk.im.module.select.groupMember;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvetec.school.host.AppTestRunner;
import com.obvetec.school.host.Device;
import com.obvetec.school.host.server.TestServer;
import com.obvetec.school.host.Flows;
import com.obvetec.sdk.im.R;
import com.obvetec.sdk.im.module.group.ui.GroupInfoChatFragment;
import com.obvetec.sdk.im.module.group.ui.SimpleGridLayout;
import com.obvetec.sdk.im.steps.ImSteps;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubserver.Model.Member;
import stubserver.Store;

/**
 * A group manager removes a member. The owner and managers are not offered.
 */
@RunWith(AppTestRunner.class)
public class RemoveGroupMemberTest {

    @Test
    public void aRemovedMemberLeavesTheGroup() {
        Store store = TestServer.get().store();
        Device device = new Device();
        Flows.loginAsTeacher(device);
        GroupInfoChatFragment info = ImSteps.openGroupInfo(device, "cg1001");
        SimpleGridLayout grid = info.getView().findViewById(R.id.memberLayout);
        // The grid ends with the invite tile and then the remove tile, so the last child is the
        // remove tile.
        grid.getChildAt(grid.getChildCount() - 1).performClick();
        SelectGroupMemberFragment select = ImSteps.waitFor(device, SelectGroupMemberFragment.class);
        // while the contacts load, the screen shows its loading view in place of the list
        assertTrue(device.runUntil(() -> select.getView().findViewById(R.id.rv_contacts) != null, 5000));
        RecyclerView list = select.getView().findViewById(R.id.rv_contacts);
        // row searches only the list's attached children, so the wait also covers the list being
        // laid out.
        assertTrue(device.runUntil(() -> ImSteps.row(list, "张老师") != null, 5000));
        assertNull("the owner is not offered", ImSteps.row(list, "李老师"));

        ImSteps.tapRow(device, list, "张老师");
        TextView confirm = select.getView().findViewById(R.id.tv_confirm);
        confirm.performClick();
        // Gives the confirm dialog time to show before its positive button is tapped.
        device.run(300);
        Flows.tapDialog(device, com.obvetec.school.R.id.btn_pos);
        // Returns false while "10003" is still listed. store.group must not be null for the loop.
        assertTrue(device.runUntil(() -> {
            for (Member m : store.group("cg1001").members) {
                if (m.imid.equals("10003")) {
                    return false;
                }
            }
            return true;
        }, 8000));
        assertTrue(device.runUntil(() -> ImSteps.fragment(device, SelectGroupMemberFragment.class) == null, 5000));
        // The group starts with three members; removing one leaves 3 - 1 = 2.
        assertEquals(2, store.group("cg1001").members.size());
    }
}
