package com.obvetec.school.module.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;

/** No login until the user agrees to the user agreement and the privacy policy. */
@RunWith(AppTestRunner.class)
public class PrivacyConsentTest {

    @Test
    public void loginWaitsForTheUsersConsent() {
        Store store = TestServer.get().store();
        int teacherId = store.accountByLoginName(Flows.TEACHER).userId;
        Device device = new Device();
        LoginActivity login = Flows.toLogin(device);

        // First start: the consent dialog names both documents; the user refuses.
        Dialog consent = ShadowDialog.getLatestDialog();
        assertTrue(consent.isShowing());
        String text = ((TextView) consent.findViewById(R.id.sdk_tv_msg)).getText().toString();
        assertTrue(text, text.contains("《用户协议》") && text.contains("《隐私政策》"));
        Flows.tapDialog(device, R.id.btn_neg);
        View agreed = login.findViewById(R.id.iv_choose);
        assertFalse(agreed.isSelected());

        // Code page: the login button only answers with a hint.
        View codePage = LoginScreen.codePage(device, login);
        ((EditText) codePage.findViewById(R.id.et_mobile)).setText(Flows.TEACHER_MOBILE);
        ((EditText) codePage.findViewById(R.id.et_code)).setText("123456");
        LoginScreen.tap(device, codePage.findViewById(R.id.btn_login));
        device.run(300);
        assertEquals("请先勾选同意用户协议和隐私策略", ShadowToast.getTextOfLatestToast());

        // Password page: the login button asks for consent again instead of logging in.
        View passPage = LoginScreen.passwordPage(device, login);
        ((EditText) passPage.findViewById(R.id.et_mobile)).setText(Flows.TEACHER);
        ((EditText) passPage.findViewById(R.id.et_password)).setText(Flows.TEACHER_PASSWORD);
        LoginScreen.tap(device, passPage.findViewById(R.id.btn_login));
        device.run(1000);
        assertTrue(ShadowDialog.getLatestDialog() != consent && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(device.current() instanceof LoginActivity);
        assertNull(store.activeLogin(teacherId));

        // Agreeing ticks the box; the same tap now logs in.
        Flows.tapDialog(device, R.id.btn_pos);
        assertTrue(agreed.isSelected());
        LoginScreen.tap(device, passPage.findViewById(R.id.btn_login));
        assertTrue(device.runUntil(() -> device.current() instanceof MainActivity, 20000));
    }
}
