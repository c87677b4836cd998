/*
 * Opens the My tab after a teacher login and reads the name and school from the page's view. It
 * then opens the info row and reads the right-hand text of each menu row through menu(), which
 * MySettingFragmentTest also uses. In the ll_teacher_position layout the job number comes first,
 * followed by the position rows.
 */
package com.obvetec.school.module.my.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.obvetec.school.R;
import com.obvetec.school.host.AppTestRunner;
import com.obvetec.school.host.Device;
import com.obvetec.school.host.server.TestServer;
import com.obvetec.school.host.Flows;
import com.obvetec.school.module.my.MyTab;
import com.obvetec.sdk.base.widget.CommonMenuView;

import org.junit.Test;
import org.junit.runner.RunWith;

/** The My tab shows the teacher's profile; its info row opens the details with positions. */
@RunWith(AppTestRunner.class)
public class MyFragmentTest {

    @Test
    public void myTabShowsProfileAndPositions() {
        TestServer.get();
        Device device = new Device();
        Flows.loginAsTeacher(device);

        View my = MyTab.open(device);
        assertEquals("王老师", MyTab.text(my, R.id.tv_name));
        assertEquals("晨光实验中学", MyTab.text(my, R.id.tv_des));

        MyTab.tap(device, my, R.id.linear_my_info);
        MyTab.waitFor(device, MySettingFragment.class);
        // waitFor only proves the fragment is visible; the pause lets the rows get their text
        // before they are read.
        device.run(500);
        assertEquals("wangli", menu(device, R.id.cm_my_account));
        // The mobile number is shown masked, with its middle four digits as stars.
        assertEquals("138****0001", menu(device, R.id.cm_my_mobile));
        assertEquals("王丽", menu(device, R.id.cm_bind_real_name));
        assertEquals("晨光实验中学", menu(device, R.id.cm_bind_school));
        assertTrue(device.current().findViewById(R.id.ll_teacher_info).isShown());
        // the job number, then one row per position (head teacher of 101, Chinese teacher of 102)
        ViewGroup rows = device.current().findViewById(R.id.ll_teacher_position);
        assertEquals(3, rows.getChildCount());
        assertEquals("T1001", ((CommonMenuView) rows.getChildAt(0)).getRightText().getText().toString());
        assertEquals("职务1", ((CommonMenuView) rows.getChildAt(1)).getMenuNameTextView().getText().toString());
        assertTrue(((CommonMenuView) rows.getChildAt(1)).getRightText().getText().toString().contains("班主任"));
    }

    /**
     * The cast is unchecked, so a view of this id that is missing or not a CommonMenuView throws
     * instead of returning text.
     */
    static String menu(Device device, int id) {
        return ((CommonMenuView) device.current().findViewById(id)).getRightText().getText().toString();
    }
}
