package com.obvetec.sdk.im.module.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Parcelable;

import com.google.gson.JsonObject;
import com.obvetec.school.host.AppTestRunner;
import com.obvetec.school.host.Device;
import com.obvetec.school.host.server.TestServer;
import com.obvetec.school.jobs.Flows;
import com.obvetec.school.module.im.fragment.IMFragment;
import com.obvetec.school.module.main.activity.MainActivity;
import com.obvetec.sdk.im.module.chat.ui.camera.Camera2Activity;
import com.obvetec.sdk.im.module.chat.ui.camera.PictureResult;
import com.obvetec.sdk.im.module.chat.ui.camera.VideoResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.Model.StoredFile;

/**
 * Job 7.6: the more-menu's "拍摄" asks for the camera and the microphone; refused, it only says so.
 * Allowed, the camera screen opens, and what it hands back (a PictureResult or a VideoResult under
 * "result") is uploaded and reaches 李老师 as an image (always original) and a video message.
 * The committed camera screen (Camera2Activity) declares no members and cannot shoot by itself,
 * so the test finishes it with the result a shot gives.
 */
@RunWith(AppTestRunner.class)
public class CameraMessageTest {

    @Test
    public void aShotPhotoAndVideoAreSent() throws Exception {
        TestServer.get();
        ImPeer peer = ImPeer.login("liqiang", "123456");
        Device device = new Device();
        MainActivity main = Flows.loginAsTeacher(device);
        IMFragment im = ChatSteps.messagesTab(device, main);
        ChatActivity chat = ChatSteps.openSession(device, im, "李老师");

        // refused: a toast, no camera
        ChatSteps.tapMoreMenu(device, chat, "拍摄");
        ChatSteps.answerPermissions(device, chat, false);
        assertEquals("未获得权限，无法使用该功能", ShadowToast.getTextOfLatestToast());
        device.run(300);
        assertFalse(device.current() instanceof Camera2Activity);

        byte[] photo = "\u00ff\u00d8\u00ff a photo from the camera".getBytes("ISO-8859-1");
        // allowed: the camera opens; a shot is sent
        shoot(device, chat, true, new PictureResult(Uri.fromFile(file(device, "IMG_20261217_0800.jpg", photo))));
        assertTrue(device.runUntil(() -> peer.received(m -> m.get("type").getAsInt() == 3) != null, 20000));
        JsonObject image = peer.received(m -> m.get("type").getAsInt() == 3).getAsJsonObject("msg_extra");
        StoredFile storedImage = TestServer.get().store().fileByEtag(image.get("etag").getAsString());
        assertNotNull(storedImage);
        assertArrayEquals(photo, storedImage.data);
        assertEquals(1, image.get("is_original").getAsInt());

        byte[] clip = "\u0000\u0000\u0000\u0018ftypmp42 a clip from the camera".getBytes("ISO-8859-1");
        // allowed before: no dialog this time
        shoot(device, chat, false, new VideoResult(Uri.fromFile(file(device, "VID_20261217_0801.mp4", clip)), 6800, null));
        assertTrue(device.runUntil(() -> peer.received(m -> m.get("type").getAsInt() == 4) != null, 20000));
        JsonObject video = peer.received(m -> m.get("type").getAsInt() == 4).getAsJsonObject("msg_extra");
        StoredFile storedVideo = TestServer.get().store().fileByEtag(video.get("etag").getAsString());
        assertNotNull(storedVideo);
        assertArrayEquals(clip, storedVideo.data);
        assertEquals(6, video.get("video_total_time").getAsInt());
        assertTrue(video.get("video_url").getAsString().endsWith(storedVideo.key));
    }

    /** Opens the camera from the more-menu (allowing access if asked) and comes back with this shot. */
    private static void shoot(Device device, ChatActivity chat, boolean asked, Parcelable result) throws InterruptedException {
        // a menu item ignores a second tap within 500 ms of wall-clock time
        Thread.sleep(600);
        ChatSteps.tapMoreMenu(device, chat, "拍摄");
        if (asked) {
            ChatSteps.answerPermissions(device, chat, true);
        }
        assertTrue("camera opens", device.runUntil(() -> device.current() instanceof Camera2Activity, 5000));
        Activity camera = device.current();
        camera.setResult(Activity.RESULT_OK, new Intent().putExtra("result", result));
        camera.finish();
        ChatSteps.deliverResult(device, camera, chat);
    }

    /** A file the camera wrote. */
    private static File file(Device device, String name, byte[] data) throws Exception {
        File f = new File(device.app().getExternalCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
        return f;
    }
}
