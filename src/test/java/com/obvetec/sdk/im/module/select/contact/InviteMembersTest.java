package com.obvetec.sdk.im.module.select.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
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

import stubserver.Model.Group;
import stubserver.Model.Member;
import stubserver.Store;

/** A group manager invites a contact from the group's info screen. */
@RunWith(AppTestRunner.class)
public class InviteMembersTest {

    @Test
    public void anInvitedContactJoinsTheGroup() {
        Store store = TestServer.get().store();
        Device device = new Device();
        Flows.loginAsTeacher(device);
        GroupInfoChatFragment info = ImSteps.openGroupInfo(device, "cg1001");
        SimpleGridLayout grid = info.getView().findViewById(R.id.memberLayout);
        // members, then the invite and the remove tile
        assertEquals(3 + 2, grid.getChildCount());
        grid.getChildAt(grid.getChildCount() - 2).performClick();
        SelectContactFragment select = ImSteps.waitFor(device, SelectContactFragment.class);
        // while the contacts load, the screen shows its loading view in place of the list
        assertTrue(device.runUntil(() -> select.getView().findViewById(R.id.rv_contacts) != null, 5000));
        RecyclerView list = select.getView().findViewById(R.id.rv_contacts);
        TextView confirm = select.getView().findViewById(R.id.tv_confirm);
        assertTrue(device.runUntil(() -> ImSteps.row(list, "林雪妈妈") != null, 5000));
        assertFalse(confirm.isEnabled());
        // a contact already in the group is shown picked and cannot be picked
        View member = ImSteps.row(list, "李老师");
        assertFalse(member.isEnabled());

        ImSteps.tapRow(device, list, "林雪妈妈");
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        assertTrue(device.runUntil(() -> has(store.group("cg1001"), "20002"), 8000));
        assertTrue(device.runUntil(() -> ImSteps.fragment(device, SelectContactFragment.class) == null, 5000));
        // the info screen shows the new member
        assertTrue(device.runUntil(() -> ImSteps.shows(device, "林雪妈妈"), 8000));
    }

    static boolean has(Group g, String imid) {
        for (Member m : g.members) {
            if (m.imid.equals(imid)) {
                return true;
            }
        }
        return false;
    }
}
