/*
 * Seeds the device's gallery with a generated JPEG and a short byte clip labelled video/mp4,
 * grants the media permissions, and sends each one in turn from the chat's album picker. pick
 * opens the selector from the more-menu, waits for both grid cells, checks one, sets the original
 * box and confirms. Afterwards the pushes the ImPeer received are matched to the test server's
 * storage by etag. The checks compare the stored bytes, the original flag, the URL's key and the
 * video length.
 */
package com.obvetec.sdk.im.module.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.luck.picture.lib.PictureSelectorActivity;
import com.obvetec.school.host.AppTestRunner;
import com.obvetec.school.host.Device;
import com.obvetec.school.host.server.TestServer;
import com.obvetec.school.host.Flows;
import com.obvetec.school.module.im.fragment.IMFragment;
import com.obvetec.school.module.main.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;

import javax.imageio.ImageIO;

import stubserver.Model.StoredFile;

/**
 * From the more-menu's album the teacher picks a photo (as original), then a video, in
 * the picture selector; both are uploaded to the storage and reach 李老师 as an image and a video
 * message.
 */
@RunWith(AppTestRunner.class)
public class PictureMessageTest {

    @Test
    public void photoAndVideoFromTheAlbumAreSent() throws Exception {
        TestServer.get();
        ImPeer peer = ImPeer.login("liqiang", "123456");
        Device device = new Device();
        MainActivity main = Flows.loginAsTeacher(device);
        byte[] jpeg = jpeg();
        byte[] clip = "ftypmp42 a four second clip".getBytes("UTF-8");
        File photo = DeviceFiles.create(device.app(), "IMG_0001.jpg", jpeg);
        File video = DeviceFiles.create(device.app(), "VID_0001.mp4", clip);
        // The video's 4000 here is expected to come back below as video_total_time 4.
        DeviceFiles.gallery(device.app(), new DeviceFiles.Media(photo, "image/jpeg", 0),
                new DeviceFiles.Media(video, "video/mp4", 4000));
        shadowOf(device.app()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_EXTERNAL_STORAGE);
        IMFragment im = ChatSteps.messagesTab(device, main);
        ChatActivity chat = ChatSteps.openSession(device, im, "李老师");

        // the photo, as original
        pick(device, chat, 0, true);
        // The photo must arrive as a type 3 push; the wait is twice the text-message timeouts,
        // leaving room for the upload.
        assertTrue(device.runUntil(() -> peer.received(m -> m.get("type").getAsInt() == 3) != null, 20000));
        // then the video: the selector takes pictures or videos at a time, not both
        pick(device, chat, 1, false);
        assertTrue(device.runUntil(() -> peer.received(m -> m.get("type").getAsInt() == 4) != null, 20000));

        // received returns the first matching push, which the wait above has already shown to
        // exist.
        JsonObject image = peer.received(m -> m.get("type").getAsInt() == 3).getAsJsonObject("msg_extra");
        StoredFile storedImage = TestServer.get().store().fileByEtag(image.get("etag").getAsString());
        assertNotNull(storedImage);
        assertArrayEquals(jpeg, storedImage.data);
        assertEquals(1, image.get("is_original").getAsInt());
        // The message URL must end in the storage key of the file found by etag, which ties the
        // link to that same upload.
        assertTrue(image.get("url").getAsString().endsWith(storedImage.key));

        JsonObject movie = peer.received(m -> m.get("type").getAsInt() == 4).getAsJsonObject("msg_extra");
        StoredFile storedVideo = TestServer.get().store().fileByEtag(movie.get("etag").getAsString());
        assertNotNull(storedVideo);
        assertArrayEquals(clip, storedVideo.data);
        assertEquals(4, movie.get("video_total_time").getAsInt());
    }

    /** Opens the album from the more-menu and sends the media at this place of its grid. */
    private static void pick(Device device, ChatActivity chat, int index, boolean original) {
        ChatSteps.tapMoreMenu(device, chat, "相册");
        assertTrue(device.runUntil(() -> device.current() instanceof PictureSelectorActivity, 5000));
        Activity selector = device.current();
        RecyclerView grid = selector.findViewById(com.luck.picture.lib.R.id.picture_recycler);
        // Waits until both seeded items are laid out, so index 0 or 1 refers to a real cell.
        assertTrue(device.runUntil(() -> grid.getChildCount() == 2, 15000));
        grid.getChildAt(index).findViewById(com.luck.picture.lib.R.id.picture_btn_check).performClick();
        device.run(200);
        ((CheckBox) selector.findViewById(com.luck.picture.lib.R.id.cb_original)).setChecked(original);
        selector.findViewById(com.luck.picture.lib.R.id.picture_tv_ok).performClick();
        ChatSteps.deliverResult(device, selector, chat);
    }

    /** A small real JPEG, as a camera would leave in the gallery. */
    private static byte[] jpeg() throws Exception {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 64; x++) {
            for (int y = 0; y < 48; y++) {
                // Red is x*4, at most 252 for x=63; green is y*5, at most 235 for y=47; blue is
                // fixed at 0x80. Each value stays below 256, so no channel spills into the next.
                image.setRGB(x, y, (x * 4) << 16 | (y * 5) << 8 | 0x80);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }
}
