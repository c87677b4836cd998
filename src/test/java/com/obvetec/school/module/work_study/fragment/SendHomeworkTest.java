/*
 * Sends one homework end to end. The workbench opens, a class group with two members is synced,
 * and a photo is placed in the device gallery. The form for class tab index 1 is then filled with
 * text, a gallery picture, a hand-in way and a deadline. The picture goes through the picture
 * selector activity and has to finish uploading before the send button is pressed. After sending,
 * the test waits for the stub store's homework list to grow by one, checks the newest record's
 * fields, and waits for the form to close.
 */
package com.obvetec.school.module.work_study.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.flyco.tablayout.SlidingTabLayout;
import com.luck.picture.lib.PictureSelectorActivity;
import com.obvetec.school.R;
import com.obvetec.school.host.AppTestRunner;
import com.obvetec.school.host.Device;
import com.obvetec.school.host.server.TestServer;
import com.obvetec.school.module.work_study.DevicePictures;
import com.obvetec.school.module.work_study.HomeworkFlows;
import com.obvetec.school.module.work_study.Screens;
import com.obvetec.sdk.base.widget.CommonMenuView;
import com.obvetec.sdk.im.common.widget.zzbox.ZzResourceBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import stubserver.Model.Homework;
import stubserver.Store;

/**
 * Homework to the whole class with a picture from the gallery (uploaded to the
 * storage), a way to hand in and a deadline.
 */
@RunWith(AppTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class SendHomeworkTest {

    @Test
    public void homeworkWithAPictureReachesTheClass() {
        Store store = TestServer.get().store();
        Device device = new Device();
        WorkFragment work = HomeworkFlows.workbench(device);
        // The group is synced with two members before the form opens, which matches the recipient
        // count of 2 below and the two jobs on the sent homework.
        HomeworkFlows.classGroupSynced(device, "g102", "20004", "20005");
        // The photo has to be in the gallery before the selector opens, because the gallery list
        // is then expected to hold exactly one item.
        DevicePictures.addPhoto();
        SlidingTabLayout tabs = work.getView().findViewById(R.id.tl_work_studio_class_title);
        Screens.click(device, tabs.getTitleView(1));
        HomeWorkSendFragment form = HomeworkFlows.openSendForm(device, work);
        ViewGroup screen = (ViewGroup) form.getView();
        CommonMenuView recipients = screen.findViewById(R.id.cv_task_choice_recipient);
        assertEquals("全班同学(2)", recipients.getRightText().getText().toString());

        ((EditText) screen.findViewById(R.id.et_task_content)).setText("朗读课文三遍，背诵第二段。");

        // a picture: the add-picture cell, "相册选择", the photo in the gallery, "完成"
        ZzResourceBox box = screen.findViewById(R.id.zzResourceBox);
        Screens.click(device, box.findViewHolderForAdapterPosition(0).itemView);
        Screens.click(device, Screens.text(Screens.dialog().getWindow().getDecorView(), "相册选择"));
        // Polls for up to 5000 until the picture selector is the current activity, since it opens
        // as a separate screen and not inside the form.
        assertTrue(device.runUntil(() -> device.current() instanceof PictureSelectorActivity, 5000));
        RecyclerView gallery = device.current().findViewById(com.luck.picture.lib.R.id.picture_recycler);
        assertTrue(device.runUntil(() -> gallery.getAdapter().getItemCount() == 1, 5000));
        device.run(300);
        Screens.click(device, gallery.findViewHolderForAdapterPosition(0).itemView.findViewById(com.luck.picture.lib.R.id.picture_btn_check));
        Screens.click(device, device.current().findViewById(com.luck.picture.lib.R.id.picture_tv_ok));
        // The resource box reporting one icon is the sign that the upload finished; the wait
        // allows up to 15000 for it.
        assertTrue("uploaded", device.runUntil(() -> box.getIconAmount() == 1, 15000));

        Screens.click(device, screen.findViewById(R.id.cv_submit_way));
        Screens.click(device, Screens.text(Screens.dialog().getWindow().getDecorView(), "文字"));
        Screens.click(device, screen.findViewById(R.id.cv_task_end_time));
        // The deadline is picked with 1; after sending, it is checked to lie more than twelve
        // hours after the store's current time.
        HomeworkFlows.pickDay(device, screen, 1);

        View send = screen.findViewById(R.id.btn_send_task);
        assertTrue(send.isEnabled());
        // The count is captured right before the click, so the +1 check counts only this send.
        int before = store.homeworkList().size();
        Screens.click(device, send);
        // The latest toast is put into the failure message, so a refused send shows the form's
        // reason.
        assertTrue("sent; toast: " + Screens.toast(), device.runUntil(() -> store.homeworkList().size() == before + 1, 10000));
        Homework h = HomeworkFlows.newestHomework(store);
        // Class id 102 matches group g102, which was synced earlier.
        assertEquals(102, h.classId);
        assertEquals(1, h.subjectId);
        assertTrue(h.title.endsWith("语文作业"));
        assertEquals("朗读课文三遍，背诵第二段。", h.content);
        assertEquals(1, h.attachmentType);
        assertNotNull("the picture is in the storage", store.file(h.attachment));
        assertEquals(4, h.submitType);
        assertEquals(1, h.isGroup);
        assertEquals(2, h.jobs.size());
        // 12 * 3600_000L is 43,200,000 ms, or twelve hours, computed as a long to match the
        // millisecond deadline.
        assertTrue(h.deadlineTime > store.now() + 12 * 3600_000L);
        // After a successful send, the form fragment is no longer found in the current activity.
        assertTrue(device.runUntil(() -> Screens.fragment(device.current(), HomeWorkSendFragment.class) == null, 5000));
    }
}
