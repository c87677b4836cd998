package com.obvetec.school.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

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
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** Log in with a code the server sends by SMS. */
@RunWith(AppTestRunner.class)
public class CodeLoginTest {

    @Test
    public void smsCodeFromTheServerLogsIn() {
        Store store = TestServer.get().store();
        Device device = new Device();
        LoginActivity login = Flows.toLogin(device);
        Flows.tapDialog(device, R.id.btn_pos);
        View page = LoginScreen.codePage(device, login);
        EditText mobile = page.findViewById(R.id.et_mobile);
        EditText code = page.findViewById(R.id.et_code);
        View send = page.findViewById(R.id.btn_send_code);
        View ok = page.findViewById(R.id.btn_login);

        // The form's own checks: no code for a number that is not a mobile, no request either.
        mobile.setText("1380000");
        // Seven digits keep the send button disabled.
        assertFalse(send.isEnabled());
        // Eleven digits starting with 12 enable the login button, so the mobile rule is only
        // applied on tap.
        mobile.setText("12800000001");
        code.setText("123456");
        assertTrue(ok.isEnabled());
        LoginScreen.tap(device, ok);
        device.run(300);
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        // An empty SMS log shows the rejection happened before any request.
        assertTrue(store.sentSms().isEmpty());

        mobile.setText(Flows.TEACHER_MOBILE);
        assertTrue(send.isEnabled());
        LoginScreen.tap(device, send);
        // Waits on the store, not the screen, for the code to be recorded.
        assertTrue(device.runUntil(() -> store.lastSmsCode(Flows.TEACHER_MOBILE, 1) != null, 15000));
        // The button counts down and can't send again meanwhile.
        assertTrue(device.runUntil(() -> !send.isEnabled(), 15000));

        // A wrong code: the server's message shows and the login screen stays.
        String sent = store.lastSmsCode(Flows.TEACHER_MOBILE, 1);
        // Always differs from the sent code: if that is 000000, 111111 is typed instead.
        code.setText("000000".equals(sent) ? "111111" : "000000");
        LoginScreen.tap(device, ok);
        assertTrue(device.runUntil(() -> "验证码错误或已失效".equals(ShadowToast.getTextOfLatestToast()), 15000));
        assertTrue(device.current() instanceof LoginActivity);

        code.setText(sent);
        LoginScreen.tap(device, ok);
        assertTrue(device.runUntil(() -> device.current() instanceof MainActivity, 20000));
        // The account is the teacher's name even though login used the mobile number.
        assertEquals(Flows.TEACHER, MyLocalUserRepository.getInstance().loadUserInfo().getAccount());
        // The server-side login is found by the user id that belongs to the mobile.
        assertNotNull(store.activeLogin(store.accountByMobile(Flows.TEACHER_MOBILE).userId));
    }
}
