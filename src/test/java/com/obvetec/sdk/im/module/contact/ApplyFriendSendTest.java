/*
 * Sends a friend request from a searched user's card while that user is connected as an ImPeer,
 * then checks the form, the test server's store and the pushed broadcast. The device logs in
 * through the password form, opens the contacts' add menu, searches the peer's account and taps
 * 添加到通讯录 to reach ApplyFriendSendActivity. An empty reason must raise a toast. A filled-in reason
 * must close the form, store a waiting application with that reason, and deliver a custom
 * broadcast whose data names the sender and the stored apply id.
 */
package com.obvetec.sdk.im.module.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.PopupWindow;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obvetec.school.host.AppTestRunner;
import com.obvetec.school.host.Device;
import com.obvetec.school.host.server.TestServer;
import com.obvetec.school.host.Flows;
import com.obvetec.school.module.main.activity.MainActivity;
import com.obvetec.sdk.im.R;
import com.obvetec.sdk.im.module.chat.ImPeer;
import com.obvetec.sdk.im.module.contact.ui.ApplyFriendSendActivity;
import com.obvetec.sdk.im.module.contact.ui.fragment.SearchContactFragment;
import com.obvetec.sdk.im.steps.ImSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.Model.FriendApplication;

/**
 * Send a friend request from someone's card; the other user is told at once (custom
 * broadcast sub-type 1). A request without a reason is stopped by the form.
 */
@RunWith(AppTestRunner.class)
public class ApplyFriendSendTest {

    @Test
    public void aRequestReachesTheServerAndTheOtherUser() throws Exception {
        TestServer.get();
        // The peer logs in before the device so it is connected when the request goes out.
        // try-with-resources closes it at the end.
        try (ImPeer wangli = ImPeer.login("wangli", "123456")) {
            Device device = new Device();
            Flows.toLogin(device);
            Flows.passwordLogin(device, "zhangmin", "123456");
            // The full password login is allowed up to 20 s to reach MainActivity.
            assertTrue(device.runUntil(() -> device.current() instanceof MainActivity, 20000));

            BaseContactFragment contacts = ImSteps.openContacts(device);
            ImSteps.tapRightMenu(device, contacts);
            PopupWindow menu = shadowOf(device.app()).getLatestPopupWindow();
            // The add menu is a PopupWindow, so its item is found in the shadow's latest popup
            // rather than in the activity's views.
            menu.getContentView().findViewById(R.id.cm_add_friend).performClick();
            ImSteps.waitFor(device, SearchContactFragment.class);
            SearchContactTest.search(device, "wangli");
            assertTrue(device.runUntil(() -> ImSteps.shows(device, "添加到通讯录"), 8000));
            ImSteps.tapText(device, "添加到通讯录");
            assertTrue(device.runUntil(() -> device.current() instanceof ApplyFriendSendActivity, 5000));
            device.run(500);

            EditText reason = device.current().findViewById(R.id.im_sdk_et_apply_content);
            // The reason field opens prefilled with a default text.
            assertEquals("我是张老师", reason.getText().toString());
            // Counted before any send, so the later comparison shows the request added no
            // application addressed to "10001".
            int before = TestServer.get().store().friendApplicationsTo("10001").size();

            // no reason: the form says so and sends nothing
            reason.setText("");
            device.current().findViewById(R.id.btn_send).performClick();
            device.run(600);
            // The short run gives the click time to post its toast before the toast is read.
            assertEquals("请输入申请原因", ShadowToast.getTextOfLatestToast());

            reason.setText("一起备课吧");
            device.current().findViewById(R.id.btn_send).performClick();
            // A successful send finishes the form, so leaving ApplyFriendSendActivity marks the
            // request as sent.
            assertTrue(device.runUntil(() -> !(device.current() instanceof ApplyFriendSendActivity), 8000));
            assertEquals("申请已发送，请等待对方同意", ShadowToast.getTextOfLatestToast());

            // The request is looked up by the same sender and receiver ids that the push data is
            // checked against below.
            FriendApplication sent = TestServer.get().store().waitingApplication("10003", "10001");
            assertEquals("一起备课吧", sent.reason);
            assertEquals(before, TestServer.get().store().friendApplicationsTo("10001").size());

            // the other user hears of it
            assertTrue(device.runUntil(() -> !wangli.customBroadcasts().isEmpty(), 5000));
            List<JsonObject> pushes = wangli.customBroadcasts();
            // The latest broadcast is taken, in case the peer received others earlier.
            JsonObject push = pushes.get(pushes.size() - 1);
            assertEquals(1, push.get("sub_type").getAsInt());
            // The data field is a JSON string inside the push, so it is parsed a second time.
            JsonObject data = JsonParser.parseString(push.get("data").getAsString()).getAsJsonObject();
            assertEquals("10003", data.get("from_id").getAsString());
            // apply_id arrives as a string, so the stored numeric id is converted before
            // comparing.
            assertEquals(String.valueOf(sent.applyId), data.get("apply_id").getAsString());
        }
    }
}
