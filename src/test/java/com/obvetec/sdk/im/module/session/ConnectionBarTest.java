/*
 * Checks the session list's connection bar across a server outage. The test waits for the bar to
 * hide once connected, stops the shared test server, and waits for the bar to show. Tapping the
 * bar opens a reconnect dialog with the connecting text. Cancelling it must close the dialog and
 * leave the bar visible with the failure text. The same bar view and text view are read before and
 * after, so every check is about one view.
 */
package com.obvetec.sdk.im.module.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.obvetec.school.R;
import com.obvetec.school.host.AppTestRunner;
import com.obvetec.school.host.Device;
import com.obvetec.school.host.server.TestServer;
import com.obvetec.school.host.Flows;
import com.obvetec.school.module.im.fragment.IMFragment;
import com.obvetec.school.module.main.activity.MainActivity;
import com.obvetec.sdk.im.module.chat.ChatSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/**
 * The connection bar: when the chat server goes away the bar shows over the session list;
 * tapping it tries to reconnect behind a dialog, and cancelling that leaves the bar with the
 * failure text.
 */
@RunWith(AppTestRunner.class)
public class ConnectionBarTest {

    @Test
    public void lostConnectionShowsTheBarAndACancelledReconnectSaysSo() {
        TestServer.get();
        Device device = new Device();
        MainActivity main = Flows.loginAsTeacher(device);
        IMFragment im = ChatSteps.messagesTab(device, main);
        View bar = im.mConnectStatusLayout;
        // Connecting can take a while after login, hence the 20-second limit.
        assertTrue(device.runUntil(() -> bar.getVisibility() == View.GONE, 20000));

        // Stopping the server drops the app's connection.
        TestServer.get().stop();
        assertTrue(device.runUntil(() -> bar.getVisibility() == View.VISIBLE, 20000));
        TextView text = bar.findViewById(R.id.im_sdk_tvConnectFail);
        String shown = text.getText().toString();
        // Either text passes, and the shown text is the assertion message so a failure names what
        // appeared.
        assertTrue(shown, shown.equals("连接已断开，点击重新连接") || shown.equals("正在连接…"));

        bar.performClick();
        // Gives the tap time to open the dialog before the latest dialog is read.
        device.run(1000);
        Dialog reconnect = ShadowDialog.getLatestDialog();
        assertTrue(reconnect.isShowing());
        assertEquals("正在连接…", ((TextView) reconnect.findViewById(R.id.im_sdk_tvTipContent)).getText().toString());
        reconnect.findViewById(R.id.im_sdk_tvCancelBtn).performClick();
        // Waits for the cancel to close the dialog and update the bar's text.
        device.run(3000);
        assertTrue(!reconnect.isShowing());
        assertEquals("连接失败，请稍后重试", text.getText().toString());
        assertEquals(View.VISIBLE, bar.getVisibility());
    }
}
