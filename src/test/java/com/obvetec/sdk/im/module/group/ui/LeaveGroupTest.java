/*
 * Runs two exits in one test. Teacher "10001" first leaves group "cg1001" as a member, then
 * dismisses "cgw10", a group the test seeds in the stub store with 10001 as owner. Leaving is
 * checked three ways: membership on the server, removal of the local group row, and closing of the
 * info fragment. Dismissing is checked by the group vanishing from the store and the info screen's
 * activity finishing. The seeded group is put into the store before the device logs in.
 */
package com.obvetec.sdk.im.module.group.ui;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obvetec.school.host.AppTestRunner;
import com.obvetec.school.host.Device;
import com.obvetec.school.host.server.TestServer;
import com.obvetec.school.host.Flows;
import com.obvetec.school.R;
import com.obvetec.sdk.im.database.LocalDBManager;
import com.obvetec.sdk.im.steps.ImSteps;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubserver.Model.Group;
import stubserver.Model.Member;
import stubserver.Store;

/** A member leaves a group; its owner dismisses another. */
@RunWith(AppTestRunner.class)
public class LeaveGroupTest {

    @Test
    public void aMemberLeavesAndTheOwnerDismisses() {
        Store store = TestServer.get().store();
        // a group the teacher made earlier in the chat
        Group own = new Group();
        own.groupId = "cgw10";
        own.name = "备课小组";
        own.ownerImid = "10001";
        // The timestamps come from the stub store's own clock, and the update time equals the
        // creation time.
        own.createTime = store.now();
        own.updateTime = own.createTime;
        // One owner and one normal member.
        own.members.add(member("10001", Member.OWNER));
        own.members.add(member("10002", Member.NORMAL));
        store.putGroup(own);

        Device device = new Device();
        Flows.loginAsTeacher(device);
        ImSteps.openGroupInfo(device, "cg1001");
        assertTrue(ImSteps.shows(device, "删除并退出"));
        ImSteps.tapText(device, "删除并退出");
        assertTrue(ImSteps.dialogShows("您确定退出群聊并删除消息吗？"));
        Flows.tapDialog(device, R.id.btn_pos);
        // The leave request is asynchronous, so the server group is polled until 10001 is no
        // longer among its members.
        assertTrue(device.runUntil(() -> !hasMember(store.group("cg1001"), "10001"), 8000));
        assertTrue(device.runUntil(() -> ImSteps.db(() -> LocalDBManager.getInstance().groupInfoDao().getGroupInfoById("cg1001")) == null, 5000));
        assertTrue(device.runUntil(() -> ImSteps.fragment(device, GroupInfoChatFragment.class) == null, 5000));

        // Lets the app settle after the first info screen closes, before redirecting from whatever
        // activity is now current.
        device.run(600);
        // Opens the info screen for the seeded group directly from the current activity.
        GroupInfoChatFragment.redirectTo(device.current(), "cgw10");
        GroupInfoChatFragment info = ImSteps.waitFor(device, GroupInfoChatFragment.class);
        assertTrue(device.runUntil(() -> ImSteps.shows(device, "解散并退出群聊"), 8000));
        ImSteps.tapText(device, "解散并退出群聊");
        assertTrue(ImSteps.dialogShows("您确定要退出并解散群聊吗？"));
        Flows.tapDialog(device, R.id.btn_pos);
        assertTrue(device.runUntil(() -> store.group("cgw10") == null, 8000));
        // The short circuit means requireActivity runs only when an activity is attached, so it
        // cannot throw here.
        assertTrue(device.runUntil(() -> info.getActivity() == null || info.requireActivity().isFinishing(), 5000));
        assertNull(store.group("cgw10"));
    }

    /**
     * Linear scan by imid. It returns false for an empty member list, and g must not be null.
     */
    static boolean hasMember(Group g, String imid) {
        for (Member m : g.members) {
            if (m.imid.equals(imid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a stub member with only its imid and role set.
     */
    private static Member member(String imid, int role) {
        Member m = new Member();
        m.imid = imid;
        m.role = role;
        return m;
    }
}
