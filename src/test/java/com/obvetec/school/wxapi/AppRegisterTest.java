package com.obvetec.school.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obvetec.school.common.Constants;
import com.obvetec.school.host.AppTestRunner;
import com.obvetec.school.host.Device;
import com.obvetec.school.host.server.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.List;

/**
 * WeChat's refresh broadcast reaches the app's receiver, which asks the WeChat SDK to
 * register the app's id with WeChat (the SDK's own broadcast to WeChat).
 */
@RunWith(AppTestRunner.class)
public class AppRegisterTest {

    @Test
    public void wechatRefreshRegistersTheAppId() {
        TestServer.get();
        Device device = new Device();
        device.launch();
        device.run(500);
        // WeChat holds the permission the receiver asks of its senders
        shadowOf(device.app()).grantPermissions("com.tencent.mm.plugin.permission.SEND");
        device.app().sendBroadcast(new Intent("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
        device.run(300);

        Intent register = null;
        List<Intent> sent = shadowOf(device.app()).getBroadcastIntents();
        for (Intent i : sent) {
            if ("com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER".equals(i.getAction())) {
                register = i;
            }
        }
        assertTrue("the SDK asked WeChat to register the app: " + sent, register != null);
        assertEquals("weixin://registerapp?appid=" + Constants.APP_ID, register.getStringExtra("_mmessage_content"));
        assertEquals(device.app().getPackageName(), register.getStringExtra("_mmessage_appPackage"));
    }
}
