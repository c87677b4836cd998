/*
 * Sends homework in class 102 to one picked student and checks the stored record. The class group
 * is synced with two parent accounts, so the picker starts with both picked and its button reads
 * 确定(2). Tapping one parent's row lowers the count to 1, and the form's recipient row then shows
 * one pupil with its whole-class mark unselected. With no submission needed and a deadline one day
 * ahead, the send must add one homework with group flag 0, the remaining parent's id and one job
 * for student 4.
 */
package com.obvetec.school.module.work_study.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.flyco.tablayout.SlidingTabLayout;
import com.obvetec.school.R;
import com.obvetec.school.host.AppTestRunner;
import com.obvetec.school.host.Device;
import com.obvetec.school.host.server.TestServer;
import com.obvetec.school.module.work_study.HomeworkFlows;
import com.obvetec.school.module.work_study.Screens;
import com.obvetec.sdk.base.widget.CommonMenuView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import stubserver.Model.Homework;
import stubserver.Store;

/**
 * The teacher picks students (through their parents in the class group) for homework
 * that needs nothing handed in; only the picked student gets it.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class SelectStudentsTest {

    @Test
    public void onlyThePickedStudentGetsTheHomework() {
        Store store = TestServer.get().store();
        Device device = new Device();
        WorkFragment work = HomeworkFlows.workbench(device);
        HomeworkFlows.classGroupSynced(device, "g102", "20004", "20005");
        SlidingTabLayout tabs = work.getView().findViewById(R.id.tl_work_studio_class_title);
        Screens.click(device, tabs.getTitleView(1));
        HomeWorkSendFragment form = HomeworkFlows.openSendForm(device, work);
        // Both activities are kept so Screens.returnResult can pass the picker's result back to
        // the form activity.
        Activity formScreen = device.current();
        ViewGroup screen = (ViewGroup) form.getView();
        CommonMenuView recipients = screen.findViewById(R.id.cv_task_choice_recipient);

        Screens.click(device, recipients.getRightText());
        SelectClassMembersFragment select = Screens.awaitFragment(device, SelectClassMembersFragment.class, 5000);
        Activity selectScreen = device.current();
        RecyclerView members = select.getRecyclerView();
        assertTrue(device.runUntil(() -> members.getAdapter().getItemCount() == 2, 5000));
        device.run(300);
        TextView sure = select.getView().findViewById(R.id.btn_sure);
        assertEquals("everyone is picked at first", "确定(2)", sure.getText().toString());
        Screens.click(device, Screens.row(device, members, "孙磊爸爸"));
        assertEquals("确定(1)", sure.getText().toString());
        Screens.click(device, sure);
        Screens.returnResult(device, formScreen, selectScreen);
        assertEquals("全班同学(1)", recipients.getRightText().getText().toString());
        // The left image is unselected, which shows that the form no longer treats the recipients
        // as the whole class.
        assertFalse(recipients.getLeftImg().isSelected());

        ((EditText) screen.findViewById(R.id.et_task_content)).setText("订正第三单元练习。");
        Screens.click(device, screen.findViewById(R.id.cv_submit_way));
        Screens.click(device, Screens.text(Screens.dialog().getWindow().getDecorView(), "无需提交"));
        Screens.click(device, screen.findViewById(R.id.cv_task_end_time));
        HomeworkFlows.pickDay(device, screen, 1);
        View send = screen.findViewById(R.id.btn_send_task);
        assertTrue(send.isEnabled());
        // Counting before the tap lets the poll wait for exactly one new homework.
        int before = store.homeworkList().size();
        Screens.click(device, send);

        // The toast text goes into the failure message, so a rejected send shows the app's reason.
        assertTrue("sent; toast: " + Screens.toast(), device.runUntil(() -> store.homeworkList().size() == before + 1, 10000));
        Homework h = HomeworkFlows.newestHomework(store);
        assertEquals(0, h.isGroup);
        assertEquals("20004", h.friendIds);
        // submitType 0 is what the form stored for the no-submission choice picked above.
        assertEquals(0, h.submitType);
        assertEquals(1, h.jobs.size());
        assertEquals(4, h.jobs.get(0).studentId);
    }
}
