/*
 * Drives an account with no school through the personal settings, BindJobNumberActivity,
 * BindSchoolActivity and BindSchoolSuccessActivity, with every tap and wait going through MyTab so
 * each step waits for the next activity or dialog before it reads any views. The wrong job number
 * is tried first, so the not-found dialog is dismissed before the right number goes into the same
 * form. The server's Store is read at the end as well as the screens, to show that the binding
 * changed the account record.
 */
package com.obvetec.school.module.my.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvetec.school.R;
import com.obvetec.school.host.AppTestRunner;
import com.obvetec.school.host.Device;
import com.obvetec.school.host.server.TestServer;
import com.obvetec.school.module.my.MyTab;
import com.obvetec.school.module.my.fragment.MySettingFragment;
import com.obvetec.sdk.base.widget.CommonMenuView;

import org.junit.Test;
import org.junit.runner.RunWith;

import stubserver.Store;

/**
 * An unbound teacher binds a school from the personal settings: real name and job
 * number find the schools (none for a wrong number), one is chosen and bound, and the success
 * screen shows the refreshed profile.
 */
@RunWith(AppTestRunner.class)
public class BindJobNumberActivityTest {

    @Test
    public void jobNumberFindsSchoolsAndBindsTheChosenOne() {
        // The Store is taken before login so the final check can read the account record that the
        // bind request changed.
        Store store = TestServer.get().store();
        Device device = new Device();
        MyTab.login(device, "zhangmin", "123456");
        MyTab.tap(device, MyTab.open(device), R.id.linear_my_info);
        MyTab.waitFor(device, MySettingFragment.class);
        // waitFor only proves the fragment is visible; this pause lets its rows get their text
        // before the right text is read.
        device.run(500);
        CommonMenuView school = device.current().findViewById(R.id.cm_bind_school);
        assertEquals("未绑定", school.getRightText().getText().toString());
        MyTab.tap(device, R.id.ll_choose_school);
        assertTrue(device.runUntil(() -> device.current() instanceof BindJobNumberActivity, 3000));

        MyTab.type(device, R.id.et_real_name, "张敏");
        MyTab.type(device, R.id.et_job_number, "T9999");
        MyTab.tap(device, R.id.btn_submit);
        // waitMessageDialog accepts only a showing dialog that has a btn_pos view, so a dialog
        // without that button does not end the wait.
        Dialog notFound = MyTab.waitMessageDialog(device);
        assertEquals("未找到学校", ((TextView) notFound.findViewById(R.id.sdk_tv_title)).getText().toString());
        notFound.findViewById(R.id.btn_pos).performClick();
        device.run(600);

        // Only the job number changes; the real name typed earlier stays in its field.
        MyTab.type(device, R.id.et_job_number, "T1003");
        MyTab.tap(device, R.id.btn_submit);
        assertTrue(device.runUntil(() -> device.current() instanceof BindSchoolActivity, 20000));
        RecyclerView list = device.current().findViewById(R.id.sdk_recyclerView);
        // Two rows are expected for this number; picking index 1 rather than 0 shows that the
        // selection follows the tap.
        assertTrue(device.runUntil(() -> list.getChildCount() == 2, 3000));
        TextView second = list.getChildAt(1).findViewById(R.id.tv_school_name);
        assertEquals("晨光第二中学", second.getText().toString());
        list.getChildAt(1).performClick();
        device.run(600);
        assertTrue(list.getChildAt(1).findViewById(R.id.cb_school).isSelected());

        MyTab.tap(device, R.id.btn_submit);
        Dialog confirm = MyTab.waitMessageDialog(device);
        String message = ((TextView) confirm.findViewById(R.id.sdk_tv_msg)).getText().toString();
        // The confirm message starts with the chosen school's name in quotes, which ties the
        // dialog to the row picked above.
        assertTrue(message, message.startsWith("\"晨光第二中学\""));
        confirm.findViewById(R.id.btn_pos).performClick();

        assertTrue(device.runUntil(() -> device.current() instanceof BindSchoolSuccessActivity, 20000));
        // The success screen fills its fields after a request, so the wait is for the name to be
        // non-empty; its result is not asserted, and the assertions below report the actual text.
        device.runUntil(() -> !MyTab.text(device, R.id.tv_teacher_name).isEmpty(), 20000);
        assertEquals("张敏", MyTab.text(device, R.id.tv_teacher_name));
        assertEquals("晨光第二中学", MyTab.text(device, R.id.tv_school_name));
        assertEquals("T1003", MyTab.text(device, R.id.tv_job_number));
        ViewGroup positions = device.current().findViewById(R.id.ll_job_position);
        assertEquals(1, positions.getChildCount());
        // The server's account record is checked as well as the screen, so a bind that changed
        // only what the app shows would fail here.
        assertEquals(4, store.accountByLoginName("zhangmin").teacherId);

        MyTab.tap(device, R.id.btn_sure);
        MyTab.waitFor(device, MySettingFragment.class);
        CommonMenuView bound = device.current().findViewById(R.id.cm_bind_school);
        // This wait's result is not asserted either; the assertEquals below reports the row's text
        // if it never updated.
        device.runUntil(() -> "晨光第二中学".equals(bound.getRightText().getText().toString()), 5000);
        school = bound;
        assertEquals("晨光第二中学", school.getRightText().getText().toString());
    }
}
