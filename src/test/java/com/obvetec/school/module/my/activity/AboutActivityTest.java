package com.obvetec.school.module.my.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import com.obvetec.school.R;
import com.obvetec.school.host.AppTestRunner;
import com.obvetec.school.host.Device;
import com.obvetec.school.host.server.TestServer;
import com.obvetec.school.host.Flows;
import com.obvetec.school.module.my.MyTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/**
 * The about screen loads the app's share link; sharing offers WeChat friends and
 * Moments, and without WeChat on the device the WeChat SDK's answer is reported.
 */
@RunWith(AppTestRunner.class)
public class AboutActivityTest {

    @Test
    public void aboutLoadsTheShareLinkAndSharesToWeChat() {
        TestServer.get();
        Device device = new Device();
        Flows.loginAsTeacher(device);
        int mark = MyTab.requestCount();
        MyTab.tap(device, MyTab.open(device), R.id.linear_share);
        assertTrue(device.runUntil(() -> device.current() instanceof AboutActivity, 3000));
        assertTrue(device.runUntil(() -> MyTab.requestsSince(mark).contains("api_school/app/getShareLink"), 20000));
        // the loading dialog closes when the link has arrived
        assertTrue(device.runUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 20000));

        MyTab.tap(device, R.id.btn_share);
        Dialog sheet = MyTab.dialog();
        sheet.findViewById(R.id.ll_share_friend).performClick();
        device.run(600);
        assertEquals("未安装微信客户端", MyTab.toast());
        assertFalse(sheet.isShowing());
    }
}
