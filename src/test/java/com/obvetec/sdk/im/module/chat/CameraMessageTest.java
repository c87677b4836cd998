package com.obvetec.sdk.im.module.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.camera2.CameraManager;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Button;

import com.google.gson.JsonObject;
import com.obvetec.school.host.AppTestRunner;
import com.obvetec.school.host.Device;
import com.obvetec.school.host.server.TestServer;
import com.obvetec.school.host.Flows;
import com.obvetec.school.module.im.fragment.IMFragment;
import com.obvetec.school.module.main.activity.MainActivity;
import com.obvetec.sdk.im.R;
import com.obvetec.sdk.im.module.chat.ui.camera.Camera2Activity;
import com.obvetec.sdk.im.module.chat.ui.chat.view.ChatMessageListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import stubserver.Model.StoredFile;

/**
 * The more-menu's "拍摄" asks for the camera and the microphone; refused, it only says so.
 * Allowed, the camera screen opens on the device's camera (Robolectric's camera shadows, with one
 * camera added); back sends nothing, a picture is saved from the preview (listed after the text
 * sent before it) and a video is recorded
 * (ShadowMicrophone is the device's recorder), and both reach 李老师 as an image (always original)
 * and a video message with the stored file's bytes.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = ShadowMicrophone.class)
public class CameraMessageTest {

    @Test
    public void aShotPhotoAndVideoAreSent() throws Exception {
        TestServer.get();
        ImPeer peer = ImPeer.login("liqiang", "123456");
        Device device = new Device();
        shadowOf((CameraManager) device.app().getSystemService(Context.CAMERA_SERVICE))
                .addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        MainActivity main = Flows.loginAsTeacher(device);
        IMFragment im = ChatSteps.messagesTab(device, main);
        ChatActivity chat = ChatSteps.openSession(device, im, "李老师");

        // refused: a toast, no camera
        device.tapPastGuard(() -> ChatSteps.tapMoreMenu(device, chat, "拍摄"));
        ChatSteps.answerPermissions(device, chat, false);
        assertEquals("未获得权限，无法使用该功能", ShadowToast.getTextOfLatestToast());
        device.run(300);
        assertFalse(device.current() instanceof Camera2Activity);

        // allowed: the camera opens; back sends nothing
        Camera2Activity camera = openCamera(device, chat, true);
        camera.onBackPressed();
        ChatSteps.deliverResult(device, camera, chat);
        device.run(1000);
        assertNull(peer.received(m -> m.get("type").getAsInt() > 1));

        // a text, then a picture of the preview is saved and sent; the chat lists them in that order
        ChatSteps.send(device, chat, "下午三点教研会，带上听课记录");
        assertTrue(device.runUntil(() -> peer.receivedText("下午三点教研会，带上听课记录") != null, 10000));
        camera = openCamera(device, chat, false);
        camera.findViewById(R.id.btn_camera_take).performClick();
        ChatSteps.deliverResult(device, camera, chat);
        assertTrue(device.runUntil(() -> peer.received(m -> m.get("type").getAsInt() == 3) != null, 20000));
        device.run(1000);
        // 李老师's earlier message, the text, then the picture
        ChatMessageListView list = ChatSteps.messageList(chat);
        assertEquals(3, list.getMessageCount());
        assertEquals("王老师，明天下午的教研会改到三点了。", list.getListFirstMessage().getText());
        assertEquals(3, list.getListLastMessage().getMsgType());
        JsonObject image = peer.received(m -> m.get("type").getAsInt() == 3).getAsJsonObject("msg_extra");
        StoredFile storedImage = TestServer.get().store().fileByEtag(image.get("etag").getAsString());
        assertNotNull(storedImage);
        File[] pictures = device.app().getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, pictures.length);
        assertArrayEquals(Files.readAllBytes(pictures[0].toPath()), storedImage.data);
        assertEquals((byte) 0xFF, storedImage.data[0]);
        assertEquals((byte) 0xD8, storedImage.data[1]);
        assertEquals(1, image.get("is_original").getAsInt());

        // a video is recorded for 6.8 s and sent
        camera = openCamera(device, chat, false);
        Button record = camera.findViewById(R.id.btn_camera_record);
        record.performClick();
        device.run(6800);
        assertEquals("停止", record.getText().toString());
        record.performClick();
        ChatSteps.deliverResult(device, camera, chat);
        assertTrue(device.runUntil(() -> peer.received(m -> m.get("type").getAsInt() == 4) != null, 20000));
        JsonObject video = peer.received(m -> m.get("type").getAsInt() == 4).getAsJsonObject("msg_extra");
        StoredFile storedVideo = TestServer.get().store().fileByEtag(video.get("etag").getAsString());
        assertNotNull(storedVideo);
        assertArrayEquals(ShadowMicrophone.recordedSound(), storedVideo.data);
        assertEquals(6, video.get("video_total_time").getAsInt());
        assertTrue(video.get("video_url").getAsString().endsWith(storedVideo.key));
    }

    /** Opens the camera from the more-menu (allowing access if asked); the device shows its preview. */
    private static Camera2Activity openCamera(Device device, ChatActivity chat, boolean asked) {
        device.tapPastGuard(() -> ChatSteps.tapMoreMenu(device, chat, "拍摄"));
        if (asked) {
            ChatSteps.answerPermissions(device, chat, true);
        }
        assertTrue("camera opens", device.runUntil(() -> device.current() instanceof Camera2Activity, 5000));
        Camera2Activity camera = (Camera2Activity) device.current();
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) camera.findViewById(R.id.sv_camera_preview)).getFakeSurfaceHolder();
        for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        device.run(300);
        return camera;
    }
}
