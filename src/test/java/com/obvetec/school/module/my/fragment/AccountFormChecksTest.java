/*
 * Marks the server's request count after login, then works through the nickname dialog, the
 * password change and the account removal in turn, using device.back() between them to reach the
 * screen where the next form starts. At the end every request path since the mark is checked: no
 * user path other than user/info and no verification-code path may appear, so each check must have
 * stopped inside the app.
 */
package com.obvetec.school.module.my.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;

import com.obvetec.school.R;
import com.obvetec.school.host.AppTestRunner;
import com.obvetec.school.host.Device;
import com.obvetec.school.host.server.TestServer;
import com.obvetec.school.host.Flows;
import com.obvetec.school.module.main.activity.MainActivity;
import com.obvetec.school.module.my.MyTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

/**
 * The account forms' own checks show their message and ask the server nothing: an empty
 * nickname, a new password that is not 8-16 letters and digits, a cancel without a code.
 */
@RunWith(AppTestRunner.class)
public class AccountFormChecksTest {

    @Test
    public void formChecksStopBeforeTheServer() {
        TestServer.get();
        Device device = new Device();
        Flows.loginAsTeacher(device);
        // The mark is taken after login, so login's own requests are left out of the final check.
        int mark = MyTab.requestCount();

        // nickname dialog left empty
        MyTab.tap(device, MyTab.open(device), R.id.linear_my_info);
        MyTab.waitFor(device, MySettingFragment.class);
        MyTab.tap(device, R.id.cm_my_nickname);
        Dialog dialog = MyTab.dialog();
        ((EditText) dialog.findViewById(R.id.sdk_edit_dialog_content)).setText("");
        dialog.findViewById(R.id.btn_pos).performClick();
        device.run(600);
        assertEquals("昵称不能为空！", MyTab.toast());
        // Going back leads to MainActivity, which openSettings needs as its starting screen.
        device.back();
        assertTrue(device.runUntil(() -> device.current() instanceof MainActivity, 3000));

        // digits only as the new password
        MyTab.tap(device, MyTab.openSettings(device).getView(), R.id.ll_setting_modify_pass);
        MyTab.waitFor(device, ModifyPasswordFragment.class);
        MyTab.type(device, R.id.et_modify_code, "123456");
        // Eight digits with no letter: the length is right, but the letters-and-digits rule
        // rejects it.
        MyTab.type(device, R.id.et_modify_new_password, "12345678");
        MyTab.type(device, R.id.et_modify_sure_password, "12345678");
        MyTab.tap(device, R.id.btn_finish);
        assertEquals(device.app().getString(R.string.tips_input_pass_word), MyTab.toast());
        // The fragment is still visible, so the form did not move on.
        assertNotNull(MyTab.fragment(device, ModifyPasswordFragment.class));
        device.back();

        // account cancel without a code
        MyTab.waitFor(device, SettingFragment.class);
        MyTab.tap(device, R.id.ll_setting_remove_account);
        MyTab.waitFor(device, RemoveAccountFragment.class);
        // The latest dialog is kept from before the tap so a dialog opened by the tap can be
        // detected: either no new dialog appears, or the new one is already closed.
        Dialog before = ShadowDialog.getLatestDialog();
        MyTab.tap(device, R.id.btn_remove_account);
        assertEquals("请输入验证码", MyTab.toast());
        assertTrue(ShadowDialog.getLatestDialog() == before || !ShadowDialog.getLatestDialog().isShowing());

        for (String path : MyTab.requestsSince(mark)) {
            // user/info is exempt; any other user path would mean one of the forms reached the
            // server.
            assertFalse(path, path.startsWith("api_school/user/") && !path.equals("api_school/user/info"));
            assertFalse(path, path.startsWith("api_school/verification_code/"));
        }
    }
}
