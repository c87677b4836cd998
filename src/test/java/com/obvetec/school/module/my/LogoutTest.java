package com.obvetec.school.module.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvetec.school.MyLocalUserRepository;
import com.obvetec.school.R;
import com.obvetec.school.host.AppTestRunner;
import com.obvetec.school.host.Device;
import com.obvetec.school.host.server.TestServer;
import com.obvetec.school.host.Flows;
import com.obvetec.school.module.login.activity.LoginActivity;
import com.obvetec.school.module.main.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Log out from the settings reached from the My tab. */
@RunWith(AppTestRunner.class)
public class LogoutTest {

    @Test
    public void exitAfterConfirmingEndsTheSession() {
        StubServer server = TestServer.get();
        String imid = server.store().accountByLoginName(Flows.TEACHER).imid;
        Device device = new Device();
        MainActivity main = Flows.loginAsTeacher(device);
        assertTrue(device.runUntil(() -> server.im().boundPlatform(imid) != null, 10000));

        ViewGroup tabs = main.findViewById(R.id.bottom_layout);
        tabs.getChildAt(3).performClick();
        device.run(300);
        main.findViewById(R.id.linear_setting).performClick();
        assertTrue(device.runUntil(() -> device.describe().endsWith("/ SettingFragment"), 5000));
        Activity settings = device.current();

        // Cancelling keeps the user logged in.
        settings.findViewById(R.id.btn_exit).performClick();
        device.run(300);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("您确定退出登录吗?", ((TextView) confirm.findViewById(R.id.sdk_tv_msg)).getText().toString());
        Flows.tapDialog(device, R.id.btn_neg);
        assertTrue(device.current() == settings);
        assertNotNull(MyLocalUserRepository.getInstance().loadUserInfo());

        settings.findViewById(R.id.btn_exit).performClick();
        device.run(300);
        Flows.tapDialog(device, R.id.btn_pos);
        assertTrue(device.runUntil(() -> device.current() instanceof LoginActivity, 10000));
        assertNull(MyLocalUserRepository.getInstance().loadUserInfo());
        assertNull(MyLocalUserRepository.getInstance().getMqttInfo());
        // The IM client has left the broker.
        assertTrue(device.runUntil(() -> server.im().boundPlatform(imid) == null, 10000));
    }
}
