/*
 * Drives account removal through the settings screen. It logs the seeded teacher in, opens the
 * removal fragment, requests an SMS code and reads it back from the stub server's Store, then
 * enters it and confirms in a message dialog. Afterwards it checks that the app is back at
 * LoginActivity with a success toast, that the Store has no account for the teacher, and that a
 * password login with the old credentials is refused.
 */
package com.obvetec.school.module.my.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.obvetec.school.R;
import com.obvetec.school.host.AppTestRunner;
import com.obvetec.school.host.Device;
import com.obvetec.school.host.server.TestServer;
import com.obvetec.school.host.Flows;
import com.obvetec.school.module.login.activity.LoginActivity;
import com.obvetec.school.module.my.MyTab;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubserver.Store;

/**
 * Settings, "注销账号": a cancel code to the bound number and a confirmation delete the
 * account; the app returns to login and the account can no longer log in.
 */
@RunWith(AppTestRunner.class)
public class RemoveAccountFragmentTest {

    @Test
    public void confirmedCodeDeletesTheAccount() {
        // The same Store serves two checks: it supplies the code the server sent, and later shows
        // that the account is gone.
        Store store = TestServer.get().store();
        Device device = new Device();
        Flows.loginAsTeacher(device);
        MyTab.tap(device, MyTab.openSettings(device).getView(), R.id.ll_setting_remove_account);
        MyTab.waitFor(device, RemoveAccountFragment.class);
        // The bound number is shown with its middle digits masked.
        assertEquals("138****0001", MyTab.text(device, R.id.tv_remove_account));

        MyTab.tap(device, R.id.tv_send_code);
        // The send button turns disabled once the code request has gone out, so the code is read
        // from the store only after that.
        MyTab.waitDisabled(device, R.id.tv_send_code);
        String code = store.lastSmsCode(Flows.TEACHER_MOBILE, 5);
        // A null here means the store recorded no code for the teacher's number.
        assertNotNull(code);
        ((EditText) device.current().findViewById(R.id.et_code)).setText(code);
        MyTab.tap(device, R.id.btn_remove_account);
        Dialog confirm = MyTab.waitMessageDialog(device);
        assertEquals("注销账号", ((TextView) confirm.findViewById(R.id.sdk_tv_title)).getText().toString());
        // The deletion goes through only after the dialog's positive button is tapped.
        confirm.findViewById(R.id.btn_pos).performClick();

        assertTrue(device.runUntil(() -> device.current() instanceof LoginActivity, 20000));
        assertEquals("账号注销成功", MyTab.toast());
        // Null means the store no longer holds any account under the teacher's login name.
        assertNull(store.accountByLoginName(Flows.TEACHER));

        // Logging in again with the old password must end in the wrong-credentials toast while
        // staying on LoginActivity.
        Flows.passwordLogin(device, Flows.TEACHER, Flows.TEACHER_PASSWORD);
        MyTab.waitToast(device, "账号或密码错误");
        assertTrue(device.current() instanceof LoginActivity);
    }
}
