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
import com.obvetec.school.jobs.Flows;
import com.obvetec.school.module.login.activity.LoginActivity;
import com.obvetec.school.module.main.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** Job 2.1: log in with a code the server sends by SMS. */
@RunWith(AppTestRunner.class)
public class CodeLoginTest {

    @Test
    public void smsCodeFromTheServerLogsIn() {
        Store store = TestServer.get().store();
        System.out.println("T1 " + System.currentTimeMillis());
        Device device = new Device();
        System.out.println("T2 " + System.currentTimeMillis());
        LoginActivity login = Flows.toLogin(device);
        System.out.println("T3 " + System.currentTimeMillis());
        Flows.tapDialog(device, R.id.btn_pos);
        System.out.println("T4 " + System.currentTimeMillis());
        View page = LoginScreen.codePage(device, login);
        System.out.println("T5 " + System.currentTimeMillis());
        EditText mobile = page.findViewById(R.id.et_mobile);
        System.out.println("T6 " + System.currentTimeMillis());
        EditText code = page.findViewById(R.id.et_code);
        System.out.println("T7 " + System.currentTimeMillis());
        View send = page.findViewById(R.id.btn_send_code);
        System.out.println("T8 " + System.currentTimeMillis());
        View ok = page.findViewById(R.id.btn_login);
        System.out.println("T9 " + System.currentTimeMillis());

        // The form's own checks: no code for a number that is not a mobile, no request either.
        mobile.setText("1380000");
        System.out.println("T10 " + System.currentTimeMillis());
        assertFalse(send.isEnabled());
        System.out.println("T11 " + System.currentTimeMillis());
        mobile.setText("12800000001");
        System.out.println("T12 " + System.currentTimeMillis());
        code.setText("123456");
        System.out.println("T13 " + System.currentTimeMillis());
        assertTrue(ok.isEnabled());
        System.out.println("T14 " + System.currentTimeMillis());
        LoginScreen.tap(device, ok);
        System.out.println("T15 " + System.currentTimeMillis());
        device.run(300);
        System.out.println("T16 " + System.currentTimeMillis());
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        System.out.println("T17 " + System.currentTimeMillis());
        assertTrue(store.sentSms().isEmpty());
        System.out.println("T18 " + System.currentTimeMillis());

        mobile.setText(Flows.TEACHER_MOBILE);
        System.out.println("T19 " + System.currentTimeMillis());
        assertTrue(send.isEnabled());
        System.out.println("T20 " + System.currentTimeMillis());
        LoginScreen.tap(device, send);
        System.out.println("T21 " + System.currentTimeMillis());
        assertTrue(device.runUntil(() -> store.lastSmsCode(Flows.TEACHER_MOBILE, 1) != null, 15000));
        System.out.println("T22 " + System.currentTimeMillis());
        // The button counts down and can't send again meanwhile.
        assertTrue(device.runUntil(() -> !send.isEnabled(), 15000));
        System.out.println("T23 " + System.currentTimeMillis());

        // A wrong code: the server's message shows and the login screen stays.
        String sent = store.lastSmsCode(Flows.TEACHER_MOBILE, 1);
        System.out.println("T24 " + System.currentTimeMillis());
        code.setText("000000".equals(sent) ? "111111" : "000000");
        System.out.println("T25 " + System.currentTimeMillis());
        LoginScreen.tap(device, ok);
        System.out.println("T26 " + System.currentTimeMillis());
        assertTrue(device.runUntil(() -> "验证码错误或已失效".equals(ShadowToast.getTextOfLatestToast()), 15000));
        System.out.println("T27 " + System.currentTimeMillis());
        assertTrue(device.current() instanceof LoginActivity);
        System.out.println("T28 " + System.currentTimeMillis());

        code.setText(sent);
        System.out.println("T29 " + System.currentTimeMillis());
        LoginScreen.tap(device, ok);
        System.out.println("T30 " + System.currentTimeMillis());
        assertTrue(device.runUntil(() -> device.current() instanceof MainActivity, 20000));
        System.out.println("T31 " + System.currentTimeMillis());
        assertEquals(Flows.TEACHER, MyLocalUserRepository.getInstance().loadUserInfo().getAccount());
        System.out.println("T32 " + System.currentTimeMillis());
        assertNotNull(store.activeLogin(store.accountByMobile(Flows.TEACHER_MOBILE).userId));
        System.out.println("T33 " + System.currentTimeMillis());
    }
}
