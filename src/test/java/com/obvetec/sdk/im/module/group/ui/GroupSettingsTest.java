/*
 * Checks three group settings for group "cg1001" as the logged-in teacher, each against the place
 * the app writes it. Pinning is checked in the local Room session row, muting by its toast, the
 * stored receive-message option and the switch state, and clearing history on the stub server's
 * cleared sequence for user "10001" and that chat. The app answers each tap asynchronously, so
 * every check polls with device.runUntil instead of reading once.
 */
package com.obvetec.sdk.im.module.group.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Switch;

import com.obvetec.school.host.AppTestRunner;
import com.obvetec.school.host.Device;
import com.obvetec.school.host.server.TestServer;
import com.obvetec.school.host.Flows;
import com.obvetec.sdk.im.R;
import com.obvetec.sdk.im.database.LocalDBManager;
import com.obvetec.sdk.im.database.po.SessionMsgPo;
import com.obvetec.sdk.im.steps.ImSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** Group settings: pin the chat, mute it, clear its history on the server. */
@RunWith(AppTestRunner.class)
public class GroupSettingsTest {

    @Test
    public void pinMuteAndClearHistory() {
        // The store is taken first so the server side of the clear can be read directly rather
        // than through the app.
        Store store = TestServer.get().store();
        Device device = new Device();
        Flows.loginAsTeacher(device);
        GroupInfoChatFragment info = ImSteps.openGroupInfo(device, "cg1001");
        assertTrue(ImSteps.shows(device, "初一教研组"));
        assertTrue(ImSteps.shows(device, "每周三下午教研活动"));

        // The switch is found in two steps: the settings row by its id, then the shared inner
        // switch id within that row.
        Switch pin = info.getView().findViewById(R.id.cmvStickyOnTop).findViewById(R.id.sdk_switchBtnRight);
        pin.performClick();
        assertTrue(device.runUntil(() -> {
            // The DAO call goes through ImSteps.db so it runs off the main thread. The row is null
            // until the app writes it, so the null check keeps the poll from throwing.
            SessionMsgPo s = ImSteps.db(() -> LocalDBManager.getInstance().sessionMsgDao().getSessionPo(1, "cg1001"));
            return s != null && s.getTopTime() > 0;
        }, 5000));

        Switch mute = info.getView().findViewById(R.id.cmvMuteNotifications).findViewById(R.id.sdk_switchBtnRight);
        mute.performClick();
        assertTrue(device.runUntil(() -> "设置成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
        // The option is read once the toast has shown; 1 is the value the test expects after one
        // mute tap.
        assertEquals(1, ImSteps.db(() -> LocalDBManager.getInstance().groupInfoDao().getGroupInfoById("cg1001")).getReceiveMessageOption());
        assertTrue(mute.isChecked());

        // A baseline of 0 shows that the positive value awaited below comes from this test's
        // clear.
        assertEquals(0, store.clearedSeq("10001", Store.groupChatKey("cg1001")));
        ImSteps.tapText(device, "清空聊天记录");
        // The dialog's confirm id comes from the host app's R, not the SDK R imported above.
        Flows.tapDialog(device, com.obvetec.school.R.id.btn_pos);
        assertTrue(device.runUntil(() -> store.clearedSeq("10001", Store.groupChatKey("cg1001")) > 0, 8000));
        assertTrue(device.runUntil(() -> "清除成功！".equals(ShadowToast.getTextOfLatestToast()), 5000));
    }
}
