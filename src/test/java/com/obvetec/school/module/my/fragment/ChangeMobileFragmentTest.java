package com.obvetec.school.module.my.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.obvetec.school.R;
import com.obvetec.school.common.Constants;
import com.obvetec.school.host.AppTestRunner;
import com.obvetec.school.host.Device;
import com.obvetec.school.host.server.TestServer;
import com.obvetec.school.host.Flows;
import com.obvetec.school.module.login.activity.LoginActivity;
import com.obvetec.school.module.main.activity.MainActivity;
import com.obvetec.school.module.my.MyTab;
import com.obvetec.sdk.base.common.MMKVUtils;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubserver.Store;

/**
 * Settings, "更换手机号": a code to the bound number proves the owner (a wrong
 * code is refused with the server's message), then the new number is bound with its own code
 * and the app asks to log in again, which the new number does.
 */
@RunWith(AppTestRunner.class)
public class ChangeMobileFragmentTest {

    private static final String NEW_MOBILE = "13900000009";

    @Test
    public void verifyOldNumberThenBindTheNewOne() {
        Store store = TestServer.get().store();
        Device device = new Device();
        Flows.loginAsTeacher(device);
        MyTab.tap(device, MyTab.openSettings(device).getView(), R.id.ll_setting_bind_phone);
        MyTab.waitFor(device, ChangeMobileFragment.class);
        assertEquals("138****0001", MyTab.text(device, R.id.tv_change_phone));

        // 5.5: the code goes to the bound number (type 3)
        MyTab.tap(device, R.id.tv_send_code);
        MyTab.waitDisabled(device, R.id.tv_send_code);
        String code = store.lastSmsCode(Flows.TEACHER_MOBILE, 3);
        assertNotNull(code);
        MyTab.type(device, R.id.et_change_account_code, code.equals("000000") ? "111111" : "000000");
        MyTab.tap(device, R.id.btn_sure);
        MyTab.waitToast(device, "验证码错误或已失效");
        assertTrue(MyTab.fragment(device, ChangeMobileFragment.class) != null);

        MyTab.type(device, R.id.et_change_account_code, code);
        MyTab.tap(device, R.id.btn_sure);
        assertTrue(device.runUntil(() -> MyTab.fragment(device, BindMobileFragment.class) != null, 20000));

        // 5.6: the new number gets its own code, and binding it ends the session
        MyTab.type(device, R.id.et_bind_new_phone, NEW_MOBILE);
        MyTab.tap(device, R.id.tv_bind_send_code);
        MyTab.waitDisabled(device, R.id.tv_bind_send_code);
        String newCode = store.lastSmsCode(NEW_MOBILE, 3);
        assertNotNull(newCode);
        MyTab.type(device, R.id.et_bind_code, newCode);
        MyTab.tap(device, R.id.btn_submit);
        assertTrue(device.runUntil(() -> device.current() instanceof LoginActivity, 20000));
        assertEquals(NEW_MOBILE, store.accountByLoginName(Flows.TEACHER).mobile);
        assertEquals(NEW_MOBILE, MMKVUtils.instance().getStringValue(Constants.SP_LOGIN_ACCOUNT));

        Flows.passwordLogin(device, NEW_MOBILE, Flows.TEACHER_PASSWORD);
        assertTrue(device.runUntil(() -> device.current() instanceof MainActivity, 20000));
    }
}
