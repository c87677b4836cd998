/*
 * Exercises the failed-download path of a received file message. The test gets a storage URL from
 * the store for a key that nothing in the test uploads. The peer then sends a type 5 file message
 * carrying that URL. The teacher opens it from the chat and taps download on the file screen,
 * after which the action button must show the retry label and stay enabled.
 */
package com.obvetec.sdk.im.module.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.obvetec.school.host.AppTestRunner;
import com.obvetec.school.host.Device;
import com.obvetec.school.host.server.TestServer;
import com.obvetec.school.host.Flows;
import com.obvetec.school.module.im.fragment.IMFragment;
import com.obvetec.school.module.main.activity.MainActivity;
import com.obvetec.sdk.im.R;
import com.obvetec.sdk.im.module.chat.ui.reader.OpenMessageFileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * File download, error path: a received file whose copy is no longer in the storage (the download
 * answers 404) leaves the file screen offering a retry, and nothing is kept as downloaded.
 */
@RunWith(AppTestRunner.class)
public class FileDownloadErrorTest {

    @Test
    public void aFileGoneFromTheStorageOffersARetry() throws Exception {
        String gone = TestServer.get().store().fileUrl("chat/10002/expired-notes.pdf");
        ImPeer peer = ImPeer.login("liqiang", "123456");
        Device device = new Device();
        MainActivity main = Flows.loginAsTeacher(device);
        // The file message's extra carries an etag, the shown name, the size in bytes and the
        // download URL. The peer sends it as type 5 with empty text.
        JsonObject fileExtra = new JsonObject();
        fileExtra.addProperty("etag", "expired-notes");
        fileExtra.addProperty("file_name", "期中复习提纲.pdf");
        fileExtra.addProperty("file_size", 2048);
        fileExtra.addProperty("download_url", gone);
        peer.sendMessage(false, "10001", 5, "", fileExtra);
        IMFragment im = ChatSteps.messagesTab(device, main);
        ChatActivity chat = ChatSteps.openSession(device, im, "李老师");
        // Waits for a type 5 row not sent by the teacher. The same predicate is run again for the
        // tap because rows are looked up afresh from the shown list each time.
        assertTrue(device.runUntil(() -> ChatSteps.row(chat, m -> m.getMsgType() == 5 && !m.isSelf()) != null, 10000));

        ChatSteps.tap(device, chat, (com.obvetec.sdk.im.module.chat.ui.chat.view.message.BaseMessageView)
                ChatSteps.row(chat, m -> m.getMsgType() == 5 && !m.isSelf()));
        assertTrue(device.runUntil(() -> device.current() instanceof OpenMessageFileActivity, 5000));
        Activity reader = device.current();
        // Lets the file screen settle before reading its button, which must offer 下载 since nothing
        // is downloaded yet.
        device.run(500);
        TextView button = reader.findViewById(R.id.actionButton);
        assertEquals("下载", button.getText().toString());
        button.performClick();
        assertTrue("download failed", device.runUntil(() -> "下载失败，点击重试".contentEquals(button.getText()), 10000));
        // The button must stay enabled so that tapping it again retries.
        assertTrue(button.isEnabled());
    }
}
