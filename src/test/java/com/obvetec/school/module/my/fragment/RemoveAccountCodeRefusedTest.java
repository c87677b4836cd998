package com.obvetec.school.module.my.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obvetec.school.R;
import com.obvetec.school.host.AppTestRunner;
import com.obvetec.school.host.Device;
import com.obvetec.school.host.server.TestServer;
import com.obvetec.school.host.Flows;
import com.obvetec.school.module.my.MyTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;

/**
 * Account removal, error path: the server refuses the cancel code (the account's number changed
 * elsewhere); its message shows and the loading dialog closes, so the form stays usable.
 */
@RunWith(AppTestRunner.class)
public class RemoveAccountCodeRefusedTest {

    @Test
    public void aRefusedCodeClosesTheLoadingDialog() {
        Store store = TestServer.get().store();
        Device device = new Device();
        Flows.loginAsTeacher(device);
        MyTab.tap(device, MyTab.openSettings(device).getView(), R.id.ll_setting_remove_account);
        MyTab.waitFor(device, RemoveAccountFragment.class);
        store.accountByLoginName(Flows.TEACHER).mobile = "13800000099";

        MyTab.tap(device, R.id.tv_send_code);
        MyTab.waitToast(device, "手机号与当前账号不符");
        device.run(500);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(device.current().findViewById(R.id.tv_send_code).isEnabled());
    }
}
