package com.obvetec.school.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.obvetec.school.R;
import com.obvetec.school.base.utils.Md5Utils;
import com.obvetec.school.host.AppTestRunner;
import com.obvetec.school.host.Device;
import com.obvetec.school.host.server.TestServer;
import com.obvetec.school.host.Flows;
import com.obvetec.school.module.login.activity.ForgetPasswordActivity;
import com.obvetec.school.module.login.activity.LoginActivity;
import com.obvetec.school.module.main.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import stubserver.Model.Account;
import stubserver.Store;

/** Reset a forgotten password with an SMS code, then log in with the new one. */
@RunWith(AppTestRunner.class)
public class ForgetPasswordTest {

    @Test
    public void newPasswordSetWithAnSmsCodeLogsIn() {
        Store store = TestServer.get().store();
        Account teacher = store.accountByLoginName(Flows.TEACHER);
        String oldDigest = teacher.passwordMd5;
        Device device = new Device();
        LoginActivity login = Flows.toLogin(device);
        Flows.tapDialog(device, R.id.btn_pos);
        LoginScreen.tap(device, LoginScreen.passwordPage(device, login).findViewById(R.id.tv_forget_password));
        assertTrue(device.runUntil(() -> device.current() instanceof ForgetPasswordActivity, 5000));
        Activity forget = device.current();
        EditText phone = forget.findViewById(R.id.et_forget_phone);
        EditText code = forget.findViewById(R.id.et_forget_code);
        EditText password = forget.findViewById(R.id.et_forget_new_password);
        EditText again = forget.findViewById(R.id.et_forget_again_password);
        View send = forget.findViewById(R.id.tv_forget_send_code);
        View ok = forget.findViewById(R.id.btn_forget_sure);

        phone.setText(Flows.TEACHER_MOBILE);
        LoginScreen.tap(device, send);
        assertTrue(device.runUntil(() -> store.lastSmsCode(Flows.TEACHER_MOBILE, 2) != null, 15000));
        // Once the minute's countdown ends, a finger's tap on the button asks for a new code.
        int sentBefore = store.sentSms().size();
        device.run(61000);
        LoginScreen.pause(device);
        long t = SystemClock.uptimeMillis();
        send.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        send.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        assertTrue(device.runUntil(() -> store.sentSms().size() == sentBefore + 1, 15000));
        String sent = store.lastSmsCode(Flows.TEACHER_MOBILE, 2);

        // The form's own checks: both entries must match and mix letters and digits.
        code.setText(sent);
        password.setText("newpass88");
        again.setText("newpass99");
        assertTrue(ok.isEnabled());
        LoginScreen.tap(device, ok);
        device.run(300);
        assertEquals("两次输入的密码不一致", ShadowToast.getTextOfLatestToast());
        password.setText("12345678");
        again.setText("12345678");
        LoginScreen.tap(device, ok);
        device.run(300);
        assertEquals("请输入8-16位字母和数字组合的密码", ShadowToast.getTextOfLatestToast());
        assertEquals(oldDigest, teacher.passwordMd5);

        // A wrong code: the server's message, the password stays.
        code.setText("000000".equals(sent) ? "111111" : "000000");
        password.setText("newpass88");
        again.setText("newpass88");
        LoginScreen.tap(device, ok);
        assertTrue(device.runUntil(() -> "验证码错误或已失效".equals(ShadowToast.getTextOfLatestToast()), 15000));
        assertEquals(oldDigest, teacher.passwordMd5);

        code.setText(sent);
        LoginScreen.tap(device, ok);
        assertTrue(device.runUntil(() -> device.current() == login, 15000));
        assertEquals(Md5Utils.md5String("newpass88"), teacher.passwordMd5);

        LoginScreen.pause(device);
        Flows.passwordLogin(device, Flows.TEACHER, "newpass88");
        assertTrue(device.runUntil(() -> device.current() instanceof MainActivity, 20000));
    }
}
