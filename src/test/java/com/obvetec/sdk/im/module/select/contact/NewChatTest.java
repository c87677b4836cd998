package com.obvetec.sdk.im.module.select.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvetec.school.host.AppTestRunner;
import com.obvetec.school.host.Device;
import com.obvetec.school.host.server.TestServer;
import com.obvetec.school.host.Flows;
import com.obvetec.sdk.im.R;
import com.obvetec.sdk.im.module.chat.ChatActivity;
import com.obvetec.sdk.im.module.contact.BaseContactFragment;
import com.obvetec.sdk.im.steps.ImSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;
import java.util.TreeSet;

import stubserver.Model.Group;
import stubserver.Model.Member;
import stubserver.Store;

/**
 * Start a group chat from the contacts: pick people, the group is made on the chat
 * server with a combined avatar uploaded to storage, and its chat opens. One pick is not enough.
 */
@RunWith(AppTestRunner.class)
public class NewChatTest {

    @Test
    public void twoPicksMakeAGroupWithAnUploadedAvatar() {
        Store store = TestServer.get().store();
        Device device = new Device();
        Flows.loginAsTeacher(device);
        BaseContactFragment contacts = ImSteps.openContacts(device);
        ImSteps.tapRightMenu(device, contacts);
        PopupWindow menu = shadowOf(device.app()).getLatestPopupWindow();
        menu.getContentView().findViewById(R.id.cm_build_group).performClick();
        SelectContactFragment select = ImSteps.waitFor(device, SelectContactFragment.class);
        // while the contacts load, the screen shows its loading view in place of the list
        assertTrue(device.runUntil(() -> select.getView().findViewById(R.id.rv_contacts) != null, 5000));
        RecyclerView list = select.getView().findViewById(R.id.rv_contacts);
        TextView confirm = select.getView().findViewById(R.id.tv_confirm);
        assertTrue(device.runUntil(() -> ImSteps.row(list, "林雪妈妈") != null, 5000));
        int groupsBefore = store.groupsOf("10001").size();

        ImSteps.tapRow(device, list, "李老师");
        assertEquals("完成(1)", confirm.getText().toString());
        confirm.performClick();
        device.run(600);
        assertEquals("至少选择2人才能发起群聊", ShadowToast.getTextOfLatestToast());
        assertEquals(groupsBefore, store.groupsOf("10001").size());

        ImSteps.tapRow(device, list, "林雪妈妈");
        assertEquals("完成(2)", confirm.getText().toString());
        ImSteps.pause(device); // the confirm button drops a second tap within 500 ms
        confirm.performClick();
        // the new group's chat opens (ChatTextTest covers the chat screen)
        Intent chat = ImSteps.awaitRequest(device, ChatActivity.class, 20000);
        assertNotNull("the group's chat opens", chat);
        assertEquals(1, chat.getIntExtra("EXTRA_CHAT_TYPE", -1));
        Group g = store.group(chat.getStringExtra("EXTRA_CHAT_ID"));
        assertEquals("王老师的群", g.name);
        Set<String> members = new TreeSet<>();
        for (Member m : g.members) {
            members.add(m.imid);
        }
        assertEquals(new TreeSet<>(java.util.Arrays.asList("10001", "10002", "20002")), members);
        assertNotNull("the combined avatar is in storage", store.file(g.avatar));
    }
}
