/*
 * Puts a red PNG and a few bytes typed video/mp4 into the test server's store, and has a second
 * user send them into the teacher's chat by etag as message types 3 and 4. The test then drives
 * the media preview on them. It swipes between the two pages and saves the image from the bottom
 * menu into FakeMediaStore. It checks that the menu fragment is gone after a recreate, jumps back
 * to the chat on the image message, and finally closes a preview while a full-image request is
 * pending. Each phase waits with runUntil or run, because loading, saving and server round trips
 * finish asynchronously.
 */
package com.obvetec.sdk.im.module.chat.ui.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonObject;
import com.obvetec.school.host.AppTestRunner;
import com.obvetec.school.host.Device;
import com.obvetec.school.host.server.TestServer;
import com.obvetec.school.host.Flows;
import com.obvetec.school.module.work_study.WorkSteps;
import com.obvetec.sdk.im.R;
import com.obvetec.sdk.im.database.LocalDBManager;
import com.obvetec.sdk.im.module.chat.ChatActivity;
import com.obvetec.sdk.im.module.chat.ChatSteps;
import com.obvetec.sdk.im.module.chat.ImPeer;
import com.obvetec.sdk.im.module.chat.ui.chat.view.ChatMessageListView;
import com.obvetec.sdk.im.module.chat.ui.media.fragment.MediaPreviewImageV2Fragment;
import com.obvetec.sdk.im.module.chat.ui.media.fragment.MediaPreviewPlayFragment;
import com.obvetec.sdk.im.module.chat.widget.BottomMenuBuilder;
import com.obvetec.sdk.im.steps.FakeMediaStore;
import com.obvetec.sdk.im.steps.ImSteps;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import stubserver.Model.StoredFile;
import stubserver.Store;

/**
 * The media gallery of a chat: an image and a video another user sent, swiped through;
 * the image saved to the gallery from the more menu; "jump to its message" opens the chat
 * on that message.
 */
@RunWith(AppTestRunner.class)
public class MediaPreviewTest {

    @Test
    public void swipeSaveAndJumpToTheMessage() throws Exception {
        // Installed first, so the gallery saves the app makes land in this fake, which the save
        // phase reads back.
        FakeMediaStore gallery = FakeMediaStore.install();
        Store store = TestServer.get().store();
        Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The bytes kept in png are compared later with the saved file. The stored file's hash is
        // the etag the image message refers to.
        StoredFile image = store.putFile("chat/10002/photo.png", png.toByteArray(), "image/png");
        // Only a few bytes: the test checks the video page's close button and controls and never
        // plays the clip.
        StoredFile video = store.putFile("chat/10002/clip.mp4", new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'}, "video/mp4");

        Device device = new Device();
        Flows.loginAsTeacher(device);
        String imageId;
        String videoId;
        // The sender is AutoCloseable and stays logged in only until both messages are stored
        // locally.
        try (ImPeer liqiang = ImPeer.login("liqiang", "123456")) {
            JsonObject imageExtra = new JsonObject();
            imageExtra.addProperty("etag", image.hash);
            imageId = liqiang.sendMessage(false, "10001", 3, "[图片]", imageExtra).get("msg_id").getAsString();
            JsonObject videoExtra = new JsonObject();
            videoExtra.addProperty("etag", video.hash);
            videoExtra.addProperty("video_total_time", 3);
            videoId = liqiang.sendMessage(false, "10001", 4, "[视频]", videoExtra).get("msg_id").getAsString();
            // The video is sent after the image, so its media row in the local database is taken
            // as proof that both arrived.
            assertTrue("both messages arrive", device.runUntil(() -> ImSteps.db(() ->
                    LocalDBManager.getInstance().chatMessageV2Dao().getMediaByMsgId(videoId)) != null, 15000));
        }

        // the chat's image bubble opens the preview (ChatTextTest covers the chat screen)
        MediaPreviewActivity.redirectTo(device.current(), imageId, 0, "10002", 0);
        assertTrue(device.runUntil(() -> device.current() instanceof MediaPreviewActivity, 5000));
        MediaPreviewActivity preview = (MediaPreviewActivity) device.current();
        ViewPager pager = preview.findViewById(R.id.viewpager_content);
        // The adapter count reaches 2 only once the chat's other media have been loaded, so both
        // the image and the video were found for chat "10002".
        assertTrue("the chat's other media are loaded", device.runUntil(() ->
                pager.getAdapter() != null && pager.getAdapter().getCount() == 2, 8000));
        assertTrue(preview.mCurrentFragment instanceof MediaPreviewImageV2Fragment);
        // The media info is cast to MediaInfoPo to read its message id, which shows that the
        // preview opened on the image the redirect named.
        assertEquals(imageId, ((com.obvetec.sdk.im.database.po.MediaInfoPo) preview.mCurrentFragment.getMediaInfo()).getMsgId());

        // swipe to the video and back
        pager.setCurrentItem(pager.getCurrentItem() == 0 ? 1 : 0);
        device.run(800);
        assertTrue(preview.mCurrentFragment instanceof MediaPreviewPlayFragment);
        // Both the close button and the media controls must show on the video page.
        assertEquals(View.VISIBLE, preview.findViewById(R.id.bivClose).getVisibility());
        assertEquals(View.VISIBLE, preview.findViewById(R.id.amc_media_control).getVisibility());
        pager.setCurrentItem(pager.getCurrentItem() == 0 ? 1 : 0);
        device.run(800);
        assertTrue(preview.mCurrentFragment instanceof MediaPreviewImageV2Fragment);

        // save from the more menu: it saves the original image
        shadowOf(device.app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Storage permissions were granted just before this, so the save goes ahead without a
        // prompt.
        View more = preview.findViewById(R.id.bivMore);
        // tapPastGuard is needed because the more button drops taps that come too close together.
        // The later menu-open uses the same call.
        device.tapPastGuard(more::performClick);
        device.run(500);
        // the test's dialog window is screen high, so each menu row is too: scroll to the second
        RecyclerView menuList = WorkSteps.first(ShadowDialog.getLatestDialog().getWindow().getDecorView(), RecyclerView.class, r -> true);
        // Scrolling binds the second row as a child view, so ImSteps.row can find the save entry.
        menuList.scrollToPosition(1);
        device.run(300);
        ImSteps.row(menuList, "保存到手机").performClick();
        // The save is asynchronous. The test waits for the fake gallery to record an entry, then
        // lets the remaining work settle before reading it.
        assertTrue("saved to the gallery", device.runUntil(() -> !gallery.saved().isEmpty(), 10000));
        device.run(500);
        Map<String, Object> saved = gallery.saved().get(0);
        assertTrue(((String) saved.get("_display_name")).endsWith(".jpeg"));
        // The display name ends in .jpeg, yet the bytes must match the PNG upload, so the original
        // file is copied rather than re-encoded.
        assertArrayEquals(png.toByteArray(), Files.readAllBytes(((File) saved.get("saved_file")).toPath()));

        // the menu open while the screen turns closes rather than come back with its cancel row alone
        device.tapPastGuard(more::performClick);
        device.run(500);
        // One menu fragment must be open before recreating, and none after it.
        assertEquals(1, menus(preview));
        // recreate returns the new activity, so preview is reassigned and later lookups reach the
        // live instance.
        preview = (MediaPreviewActivity) device.recreate();
        assertEquals(0, menus(preview));

        // jump to its message: the chat opens with its list starting at that message
        preview.findViewById(R.id.bivMore).performClick();
        device.run(500);
        // The jump row is found by its text anywhere in the latest dialog's view tree, without
        // scrolling the list.
        View menu = ImSteps.textViews(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "定位到聊天位置").get(0);
        menu.performClick();
        assertTrue("the chat opens", device.runUntil(() -> device.current() instanceof ChatActivity, 5000));
        ChatMessageListView list = ChatSteps.messageList(device.current());
        assertTrue(device.runUntil(() -> list.getMessageCount() > 0, 5000));
        // Waits a further second before counting, so rows still being added are included.
        device.run(1000);
        // the image, then the video after it; 李老师's earlier message is not on this page
        assertEquals(2, list.getMessageCount());
        // The first row is the image and the last is the video, so the chat opened on the
        // jumped-to message.
        assertEquals(imageId, list.getListFirstMessage().getMsgId());
        assertEquals(videoId, list.getListLastMessage().getMsgId());

        // the full image asked for, and the preview closed before it arrives: the app goes on
        MediaPreviewActivity.redirectTo(device.current(), imageId, 0, "10002", 0);
        assertTrue(device.runUntil(() -> device.current() instanceof MediaPreviewActivity, 5000));
        MediaPreviewActivity again = (MediaPreviewActivity) device.current();
        assertTrue(device.runUntil(() -> again.mCurrentFragment instanceof MediaPreviewImageV2Fragment, 8000));
        // The full-image request is issued and the activity finished at once. The test passes if
        // the chat is current again and the next two seconds of pending work raise nothing.
        again.findViewById(R.id.btvFullBtn).performClick();
        again.finish();
        assertTrue(device.current() instanceof ChatActivity);
        device.run(2000);
    }

    /**
     * Counts the bottom-menu dialog fragments the activity's fragment manager holds. It returns a
     * long because Stream.count does.
     */
    private static long menus(MediaPreviewActivity preview) {
        return preview.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof BottomMenuBuilder.InnerDialogFragment).count();
    }
}
