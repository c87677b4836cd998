/*
 * Changes the nickname through the settings row's dialog, then checks it in three places: the
 * settings row, the server Store's account record, and the My tab after returning to MainActivity.
 * It reuses MyFragmentTest.menu to read the row.
 */
package com.obvetec.school.module.my.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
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

/** Change the nickname in the personal settings; the server and the My tab take it. */
@RunWith(AppTestRunner.class)
public class MySettingFragmentTest {

    @Test
    public void nicknameDialogChangesTheNickname() {
        TestServer.get();
        Device device = new Device();
        Flows.loginAsTeacher(device);
        MyTab.tap(device, MyTab.open(device), R.id.linear_my_info);
        MyTab.waitFor(device, MySettingFragment.class);

        MyTab.tap(device, R.id.cm_my_nickname);
        Dialog dialog = MyTab.dialog();
        EditText edit = dialog.findViewById(R.id.sdk_edit_dialog_content);
        // The dialog opens with the current nickname already filled in.
        assertEquals("王老师", edit.getText().toString());
        edit.setText("王丽老师");
        dialog.findViewById(R.id.btn_pos).performClick();
        // The wait's result is not asserted; the assertions below report the actual text if the
        // row never updated.
        device.runUntil(() -> "王丽老师".equals(MyFragmentTest.menu(device, R.id.cm_my_nickname)), 20000);

        assertEquals("王丽老师", MyFragmentTest.menu(device, R.id.cm_my_nickname));
        // The server's account is checked as well, so a change made only in the app would fail
        // here.
        assertEquals("王丽老师", TestServer.get().store().accountByLoginName("wangli").nickname);

        device.back();
        assertTrue(device.runUntil(() -> device.current() instanceof MainActivity, 3000));
        // open() selects the fourth tab again and returns the My page, whose name field must show
        // the new nickname.
        View my = MyTab.open(device);
        assertEquals("王丽老师", MyTab.text(my, R.id.tv_name));
    }
}
