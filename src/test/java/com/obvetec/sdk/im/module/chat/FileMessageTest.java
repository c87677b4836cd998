/*
 * Walks a document send from the chat's more-menu, using DeviceFiles for the file and the picked
 * uri and ChatSteps for the permission answers. The first try is denied and must start no activity
 * for a result. On the granted try the test takes the chooser that was started, checks that its
 * wrapped intent is a GET_CONTENT request, and returns the prepared uri as its result. The peer
 * must then receive a type 5 message whose extra matches the document, the stored upload's bytes
 * must equal it, and the chat must show the file name.
 */
package com.obvetec.sdk.im.module.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.obvetec.school.host.AppTestRunner;
import com.obvetec.school.host.Device;
import com.obvetec.school.host.server.TestServer;
import com.obvetec.school.host.Flows;
import com.obvetec.school.module.im.fragment.IMFragment;
import com.obvetec.school.module.main.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;

import stubserver.Model.StoredFile;

/**
 * From the more-menu's "文件" the teacher allows storage access and picks a document in
 * the system's file chooser; it is uploaded and 李老师 gets a file message with its name, size and
 * download URL. Denying the access sends nothing.
 */
@RunWith(AppTestRunner.class)
public class FileMessageTest {

    @Test
    public void aPickedDocumentIsSentAsAFile() {
        TestServer.get();
        ImPeer peer = ImPeer.login("liqiang", "123456");
        Device device = new Device();
        MainActivity main = Flows.loginAsTeacher(device);
        // These bytes are the expected upload, and their length is the file_size the message must
        // carry.
        byte[] data = "第三单元教案：一、教学目标……".getBytes(StandardCharsets.UTF_8);
        File doc = DeviceFiles.create(device.app(), "第三单元教案.docx", data);
        Uri picked = DeviceFiles.document(device.app(), doc,
                "application/vnd.openxmlformats-officedocument.wordprocessingml.document");
        IMFragment im = ChatSteps.messagesTab(device, main);
        ChatActivity chat = ChatSteps.openSession(device, im, "李老师");

        // denied: no chooser opens
        shadowOf(chat).clearNextStartedActivities();
        device.tapPastGuard(() -> ChatSteps.tapMoreMenu(device, chat, "文件"));
        // answerPermissions also takes the system permission dialog's started intents off the
        // queue, so after a denial nothing should remain.
        ChatSteps.answerPermissions(device, chat, false);
        assertEquals(null, shadowOf(chat).peekNextStartedActivityForResult());

        device.tapPastGuard(() -> ChatSteps.tapMoreMenu(device, chat, "文件"));
        ChatSteps.answerPermissions(device, chat, true);
        // After granting, the next activity started for a result is a chooser whose EXTRA_INTENT
        // wraps the actual content request.
        ShadowActivity.IntentForResult chooser = shadowOf(chat).getNextStartedActivityForResult();
        assertNotNull(chooser);
        Intent target = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, target.getAction());
        // The result is delivered against the chooser's own intent, with the documents uri as
        // data, the way a chooser returns a picked file.
        shadowOf(chat).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(picked));

        // Upload and send together are polled for up to 20 seconds, until the peer has received a
        // type 5 message.
        assertTrue(device.runUntil(() -> peer.received(m -> m.get("type").getAsInt() == 5) != null, 20000));
        JsonObject file = peer.received(m -> m.get("type").getAsInt() == 5).getAsJsonObject("msg_extra");
        assertEquals("第三单元教案.docx", file.get("file_name").getAsString());
        assertEquals(data.length, file.get("file_size").getAsInt());
        // The message's etag finds the stored upload. Its bytes must equal the document, and the
        // download URL must end with its storage key.
        StoredFile stored = TestServer.get().store().fileByEtag(file.get("etag").getAsString());
        assertArrayEquals(data, stored.data);
        assertTrue(file.get("download_url").getAsString().endsWith(stored.key));
        // The file name must appear somewhere in the chat's message list, found by a text search
        // through the view tree.
        assertNotNull(ChatSteps.find(ChatSteps.messageList(chat), "第三单元教案.docx"));
    }
}
