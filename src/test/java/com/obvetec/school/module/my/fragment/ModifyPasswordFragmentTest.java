/*
 * Reads the type-2 SMS code from the server's Store once the send button has counted down, submits
 * it with the new password, and expects the login screen and its toast. Both later logins go
 * through MyTab.loginAgain, which spaces the tap past the app's 500 ms click guard.
 */
package com.obvetec.school.module.my.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.obvetec.school.R;
import com.obvetec.school.host.AppTestRunner;
import com.obvetec.school.host.Device;
import com.obvetec.school.host.server.TestServer;
import com.obvetec.school.host.Flows;
import com.obvetec.school.module.login.activity.LoginActivity;
import com.obvetec.school.module.main.activity.MainActivity;
import com.obvetec.school.module.my.MyTab;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubserver.Store;

/**
 * Settings, "修改密码": an SMS code to the bound number and the new password twice; the
 * app returns to login, where the old password fails and the new one logs in.
 */
@RunWith(AppTestRunner.class)
public class ModifyPasswordFragmentTest {

    /**
     * Ten characters mixing letters and digits, so it passes the rule that rejects a digits-only
     * password.
     */
    private static final String NEW_PASSWORD = "school2024";

    @Test
    public void newPasswordLogsInAndTheOldOneFails() {
        Store store = TestServer.get().store();
        Device device = new Device();
        Flows.loginAsTeacher(device);
        MyTab.tap(device, MyTab.openSettings(device).getView(), R.id.ll_setting_modify_pass);
        MyTab.waitFor(device, ModifyPasswordFragment.class);
        assertEquals("138****0001", MyTab.text(device, R.id.tv_modify_phone));

        MyTab.tap(device, R.id.tv_send_code);
        // The button disables once sending has started, so the code is read from the Store only
        // after that.
        MyTab.waitDisabled(device, R.id.tv_send_code);
        // Type 2 is the code kind read for the password change; ChangeMobileFragmentTest reads
        // type 3.
        String code = store.lastSmsCode(Flows.TEACHER_MOBILE, 2);
        assertNotNull(code);
        MyTab.type(device, R.id.et_modify_code, code);
        MyTab.type(device, R.id.et_modify_new_password, NEW_PASSWORD);
        MyTab.type(device, R.id.et_modify_sure_password, NEW_PASSWORD);
        MyTab.tap(device, R.id.btn_finish);
        assertTrue(device.runUntil(() -> device.current() instanceof LoginActivity, 20000));
        assertEquals("密码修改成功", MyTab.toast());

        MyTab.loginAgain(device, Flows.TEACHER, Flows.TEACHER_PASSWORD);
        // The server must now refuse the old password, and the app stays on LoginActivity.
        MyTab.waitToast(device, "账号或密码错误");
        assertTrue(device.current() instanceof LoginActivity);

        MyTab.loginAgain(device, Flows.TEACHER, NEW_PASSWORD);
        assertTrue(device.runUntil(() -> device.current() instanceof MainActivity, 20000));
    }
}
