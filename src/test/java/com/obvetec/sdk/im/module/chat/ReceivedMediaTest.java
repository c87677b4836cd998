/*
 * Puts a voice clip, a document and a PNG into the test server's storage, has the ImPeer send them
 * to the teacher (10001) as message types 2, 5 and 9, then works through each row of the chat. The
 * voice tap is checked through Robolectric's ShadowMediaPlayer and the cached file. The file row
 * opens a screen whose button moves from download to open and then hands over an ACTION_VIEW
 * intent. The sticker opens a preview whose image must load. Rows are looked up by message type
 * among incoming messages only.
 */
package com.obvetec.sdk.im.module.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obvetec.school.host.AppTestRunner;
import com.obvetec.school.host.Device;
import com.obvetec.school.host.server.TestServer;
import com.obvetec.school.host.Flows;
import com.obvetec.school.module.im.fragment.IMFragment;
import com.obvetec.school.module.main.activity.MainActivity;
import com.obvetec.sdk.im.R;
import com.obvetec.sdk.im.module.chat.message.resource.LocalFileManager;
import com.obvetec.sdk.im.module.chat.ui.chat.view.message.BaseMessageView;
import com.obvetec.sdk.im.module.chat.ui.media.PreviewSickerActivity;
import com.obvetec.sdk.im.module.chat.ui.reader.OpenMessageFileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import stubserver.Model.StoredFile;
import stubserver.Store;

/**
 * 李老师 sends the teacher a voice message, a file and a sticker, all in the storage. In
 * the chat the teacher plays the voice (fetched from its URL, then played to its end), opens the
 * file (downloaded on "下载", then "打开文件" hands it to a viewer: the document reader has no core
 * here) and views the sticker large.
 */
@RunWith(AppTestRunner.class)
public class ReceivedMediaTest {

    @Test
    public void playVoiceOpenFileAndViewSticker() throws Exception {
        Store store = TestServer.get().store();
        byte[] sound = ShadowMicrophone.recordedSound();
        // Voice and file messages point at storage by etag, the stored hash, while the sticker
        // below is referenced by its full URL.
        StoredFile voice = store.putFile("chat/10002/voice-0800.aac", sound, "audio/aac");
        byte[] doc = "第三单元教案：一、教学目标……".getBytes(StandardCharsets.UTF_8);
        StoredFile plan = store.putFile("chat/10002/plan-unit3.docx", doc, "application/octet-stream");
        StoredFile sticker = store.putFile("stickers/thumbs-up.png", png(), "image/png");
        ImPeer peer = ImPeer.login("liqiang", "123456");
        Device device = new Device();
        MainActivity main = Flows.loginAsTeacher(device);
        // 李老师 sends them; then the teacher opens the chat
        JsonObject voiceExtra = new JsonObject();
        voiceExtra.addProperty("etag", voice.hash);
        voiceExtra.addProperty("duration", 3);
        // sendMessage throws unless the server answers 200, so all three are stored before the
        // chat opens.
        peer.sendMessage(false, "10001", 2, "", voiceExtra);
        JsonObject fileExtra = new JsonObject();
        fileExtra.addProperty("etag", plan.hash);
        fileExtra.addProperty("file_name", "第三单元教案.docx");
        fileExtra.addProperty("file_size", doc.length);
        peer.sendMessage(false, "10001", 5, "", fileExtra);
        JsonObject stickerExtra = new JsonObject();
        stickerExtra.addProperty("url", store.fileUrl(sticker.key));
        peer.sendMessage(false, "10001", 9, "", stickerExtra);
        IMFragment im = ChatSteps.messagesTab(device, main);
        ChatActivity chat = ChatSteps.openSession(device, im, "李老师");
        // Type 9 was sent last, and its row is used as the sign that all three have arrived.
        assertTrue("messages shown", device.runUntil(() -> row(chat, 9) != null, 10000));

        // the voice: fetched into the voice cache, then played for its 3 seconds
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // The listener is set before the tap so that the player the app creates is captured.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        File cached = new File(LocalFileManager.getCacheDir("voice"), "voice-0800.aac");
        // Registers a 3000 ms length with no preparation delay for the cached file's URI, matching
        // the 3-second duration sent, so the shadow player can start and later complete it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(device.app(), Uri.fromFile(cached)),
                new ShadowMediaPlayer.MediaInfo(3000, 0));
        BaseMessageView voiceRow = row(chat, 2);
        // Unplayed before the tap and played after it, so the flag is set by this playback.
        assertFalse(voiceRow.getChatMessageInfo().getStatus().isPlayed());
        ChatSteps.tap(device, chat, voiceRow);
        assertTrue("playing", device.runUntil(() -> !players.isEmpty()
                && players.get(0).getState() == ShadowMediaPlayer.State.STARTED, 10000));
        // The cached file must hold exactly the stored bytes, which shows the clip was fetched
        // into the voice cache.
        assertArrayEquals(sound, Files.readAllBytes(cached.toPath()));
        assertTrue(row(chat, 2).getChatMessageInfo().getStatus().isPlayed());
        assertTrue(device.runUntil(() -> players.get(0).getState() == ShadowMediaPlayer.State.PLAYBACK_COMPLETED, 5000));

        // the file: its screen offers the download, then opens it
        ChatSteps.tap(device, chat, row(chat, 5));
        assertTrue(device.runUntil(() -> device.current() instanceof OpenMessageFileActivity, 5000));
        Activity reader = device.current();
        // Half a second lets the screen fill in its name, size and button before they are read.
        device.run(500);
        TextView button = reader.findViewById(R.id.actionButton);
        assertEquals("第三单元教案.docx", text(reader, R.id.fileNameTextView));
        assertTrue(text(reader, R.id.fileSizeTextView).startsWith("文件大小："));
        assertEquals("下载", button.getText().toString());
        device.tapPastGuard(button::performClick);
        // The label switching to 打开文件 marks the finished download.
        assertTrue("downloaded", device.runUntil(() -> "打开文件".contentEquals(button.getText()), 10000));
        device.tapPastGuard(button::performClick);
        Intent view = shadowOf(device.app()).getNextStartedActivity();
        assertNotNull("handed to a viewer", view);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // Reads the handed-over URI through the content resolver and compares it with the original
        // document bytes.
        try (InputStream in = device.app().getContentResolver().openInputStream(view.getData())) {
            assertArrayEquals(doc, in.readAllBytes());
        }
        device.back();
        assertTrue(device.runUntil(() -> device.current() == chat, 3000));

        // the sticker, large
        ChatSteps.tap(device, chat, row(chat, 9));
        assertTrue(device.runUntil(() -> device.current() instanceof PreviewSickerActivity, 5000));
        ImageView stickerView = device.current().findViewById(R.id.stickerView);
        // A created-from resource id of -1 means the drawable was not built from a resource, so a
        // placeholder image would not pass.
        assertTrue("sticker loaded", device.runUntil(() -> stickerView.getDrawable() != null
                && shadowOf(stickerView.getDrawable()).getCreatedFromResId() == -1, 10000));
    }

    private static BaseMessageView row(Activity chat, int msgType) {
        // isSelf is excluded, so only 李老师's incoming rows match.
        return (BaseMessageView) ChatSteps.row(chat, m -> m.getMsgType() == msgType && !m.isSelf());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A small real PNG, the sticker's picture. */
    private static byte[] png() throws Exception {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(120, 120, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        for (int x = 0; x < 120; x++) {
            for (int y = 0; y < 120; y++) {
                // Every pixel gets the same opaque ARGB value, so the PNG is a plain square.
                image.setRGB(x, y, 0xFFFFB300);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
