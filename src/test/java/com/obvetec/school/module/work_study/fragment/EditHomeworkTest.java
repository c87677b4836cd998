/*
 * Edits existing homework through HomeWorkSendFragment and polls the stub store until the server
 * records the change. The first test checks that a booked homework keeps its release and deadline
 * times and its three job records, and that a one-student homework keeps its single recipient. The
 * second test checks that a recipient swap made on the member picker survives a pull-to-refresh
 * there. Both tests seed the one-student homework with bookForOneStudent before the Device is
 * created, so the record is already in the store when the homework list loads.
 */
package com.obvetec.school.module.work_study.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvetec.school.R;
import com.obvetec.school.host.AppTestRunner;
import com.obvetec.school.host.Device;
import com.obvetec.school.host.server.TestServer;
import com.obvetec.school.host.Flows;
import com.obvetec.school.module.work_study.HomeworkFlows;
import com.obvetec.school.module.work_study.Screens;
import com.obvetec.school.module.work_study.WorkSteps;
import com.obvetec.sdk.base.widget.CommonMenuView;
import com.scwang.smart.refresh.layout.api.RefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import stubserver.Store;

/**
 * Editing homework: a booked homework opens in the form with its details and is changed; one sent to
 * chosen students stays theirs when they aren't picked again.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class EditHomeworkTest {

    @Test
    public void bookedHomeworkIsChanged() {
        Store store = TestServer.get().store();
        // Release and deadline are read before any editing so that the times can be compared after
        // the form has sent the change.
        long release = store.homework(3).releaseTime;
        long deadline = store.homework(3).deadlineTime;
        int chosen = bookForOneStudent(store, 101, "20001");
        Device device = new Device();
        WorkFragment work = HomeworkFlows.workbench(device);
        // the form counts the recipients in the group of the first class she teaches a subject in
        HomeworkFlows.classGroupSynced(device, "g102", "20004", "20005");
        HomeWorkListFragment list = HomeworkFlows.homeworkList(device, work, 101);
        RecyclerView all = HomeworkFlows.homeworkTab(device, list, 0);

        View row = Screens.row(device, all, "预习第三单元");
        Screens.click(device, row.findViewById(R.id.tsb_modify));
        HomeWorkSendFragment form = Screens.awaitFragment(device, HomeWorkSendFragment.class, 5000);
        ViewGroup screen = (ViewGroup) form.getView();
        EditText content = screen.findViewById(R.id.et_task_content);
        // The form fills its fields asynchronously, so the test waits for the content field first.
        // Once that has arrived, the title can be checked directly.
        assertTrue(device.runUntil(() -> "预习第三单元课文，圈出生字词。".equals(content.getText().toString()), 5000));
        assertEquals("预习第三单元", ((EditText) screen.findViewById(R.id.et_task_title)).getText().toString());

        content.setText("预习第三单元课文，圈出生字词并组词。");
        View send = screen.findViewById(R.id.btn_send_task);
        // Send must already be enabled on a loaded booked homework, without the teacher touching
        // the time or recipient fields.
        assertTrue(send.isEnabled());
        Screens.click(device, send);

        assertTrue(device.runUntil(() -> "预习第三单元课文，圈出生字词并组词。".equals(store.homework(3).content), 10000));
        // Both sides are divided by 60000, so only whole minutes are compared. For example, 120000
        // ms and 179999 ms both give 2, so the check tolerates seconds or milliseconds lost on the
        // way through the form.
        assertEquals("still booked", release / 60000, store.homework(3).releaseTime / 60000);
        assertEquals(deadline / 60000, store.homework(3).deadlineTime / 60000);
        // Editing must neither add nor drop the per-student job records; there are still three.
        assertEquals(3, store.homework(3).jobs.size());

        // The test returns to the list's activity before tapping the next row, because the rows
        // live in that screen's RecyclerView.
        assertTrue(device.runUntil(() -> device.current() == list.getActivity(), 5000));
        Screens.click(device, Screens.row(device, all, "背诵古诗").findViewById(R.id.tsb_modify));
        ViewGroup chosenForm = (ViewGroup) Screens.awaitFragment(device, HomeWorkSendFragment.class, 5000).getView();
        EditText chosenContent = chosenForm.findViewById(R.id.et_task_content);
        assertTrue(device.runUntil(() -> "背诵《观沧海》。".equals(chosenContent.getText().toString()), 5000));
        // The recipient menu shows a count of 1 for the homework sent to a single student.
        assertEquals("全班同学(1)", ((CommonMenuView) chosenForm.findViewById(R.id.cv_task_choice_recipient)).getRightText().getText().toString());
        chosenContent.setText("背诵并默写《观沧海》。");
        Screens.click(device, chosenForm.findViewById(R.id.btn_send_task));
        assertTrue("sent; toast: " + Screens.toast(), device.runUntil(() -> "背诵并默写《观沧海》。".equals(store.homework(chosen).content), 10000));
        // After an edit where no recipients were picked again, the homework is still individual
        // (isGroup 0) and still addressed only to 20001.
        assertEquals(0, store.homework(chosen).isGroup);
        assertEquals("20001", store.homework(chosen).friendIds);
    }

    @Test
    public void studentsPickedAgainStayPickedThroughARefresh() {
        Store store = TestServer.get().store();
        int chosen = bookForOneStudent(store, 102, "20004");
        Device device = new Device();
        WorkFragment work = HomeworkFlows.workbench(device);
        // The synced group g102 holds 20004 and 20005, which gives the picker exactly the two
        // member rows waited for below.
        HomeworkFlows.classGroupSynced(device, "g102", "20004", "20005");
        HomeWorkListFragment list = HomeworkFlows.homeworkList(device, work, 102);
        RecyclerView all = HomeworkFlows.homeworkTab(device, list, 0);
        Screens.click(device, Screens.row(device, all, "背诵古诗").findViewById(R.id.tsb_modify));
        ViewGroup form = (ViewGroup) Screens.awaitFragment(device, HomeWorkSendFragment.class, 5000).getView();
        // The form's activity is kept so that returnResult can hand the picker's selection back to
        // it.
        Activity formScreen = device.current();
        EditText content = form.findViewById(R.id.et_task_content);
        assertTrue(device.runUntil(() -> "背诵《观沧海》。".equals(content.getText().toString()), 5000));

        // 赵敏妈妈 is ticked; the teacher swaps her for 孙磊爸爸, and a pull to refresh keeps the swap
        Screens.click(device, ((CommonMenuView) form.findViewById(R.id.cv_task_choice_recipient)).getRightText());
        SelectClassMembersFragment select = Screens.awaitFragment(device, SelectClassMembersFragment.class, 5000);
        Activity selectScreen = device.current();
        RecyclerView members = select.getRecyclerView();
        assertTrue(device.runUntil(() -> members.getAdapter().getItemCount() == 2, 5000));
        // After both rows have appeared, 300 ms more lets the preselected tick and the button
        // caption render.
        device.run(300);
        TextView sure = select.getView().findViewById(R.id.btn_sure);
        // "确定(1)" counts the single student already attached to the homework.
        assertEquals("确定(1)", sure.getText().toString());
        Screens.click(device, Screens.row(device, members, "赵敏妈妈"));
        // Unticking one member and ticking the other leaves the count at 1, now pointing at 20005.
        Screens.click(device, Screens.row(device, members, "孙磊爸爸"));
        ((RefreshLayout) select.getView().findViewById(R.id.sdk_refreshLayout)).autoRefresh();
        // The count is still 1 two seconds after the refresh, so the refresh keeps the local swap
        // instead of resetting to the server's selection.
        device.run(2000);
        assertEquals("确定(1)", sure.getText().toString());
        Screens.click(device, sure);
        Screens.returnResult(device, formScreen, selectScreen);
        Screens.click(device, form.findViewById(R.id.btn_send_task));
        // The saved recipient list must be exactly "20005", the swapped-in member, with 20004
        // gone.
        assertTrue("sent; toast: " + Screens.toast(), device.runUntil(() -> "20005".equals(store.homework(chosen).friendIds), 10000));
    }

    /**
     * Books 背诵古诗 in the class for one student, from her other phone, at homework 3's times;
     * returns its id.
     */
    private static int bookForOneStudent(Store store, int classId, String friendId) {
        // The JSON mirrors homework 3's release and deadline times, with is_group 0 and a single
        // friend id. The call goes straight to the server API with the teacher's own credentials
        // instead of through the app.
        new WorkSteps.OtherTeacher(TestServer.get().baseUrl(), Flows.TEACHER, Flows.TEACHER_PASSWORD).call("api_school/homework/add",
                "{\"class_id\":" + classId + ",\"subject_id\":1,\"title\":\"背诵古诗\",\"content\":\"背诵《观沧海》。\",\"submit_type\":4,\"release_time\":"
                        + store.homework(3).releaseTime + ",\"deadline_time\":" + store.homework(3).deadlineTime
                        + ",\"is_group\":0,\"friend_ids\":\"" + friendId + "\"}");
        // The new homework's id is taken as the newest record in the store, so nothing else may
        // add homework between the post and this lookup.
        return HomeworkFlows.newestHomework(store).homeworkId;
    }
}
