/*
 * Drives the chat's hold-to-talk button with ShadowMicrophone as the recorder, then checks what
 * arrived on the receiving side. A peer logs in over the chat channel before the device logs in
 * and opens the chat. The voice input is switched on, and a touch down and a touch up a little
 * over three seconds apart frame the recording. The peer's type-2 message must carry a duration of
 * 3, an etag that finds the upload in the test server's store, and a URL ending in that file's
 * key.
 */
package com.obvetec.sdk.im.module.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.JsonObject;
import com.obvetec.school.R;
import com.obvetec.school.host.AppTestRunner;
import com.obvetec.school.host.Device;
import com.obvetec.school.host.server.TestServer;
import com.obvetec.school.host.Flows;
import com.obvetec.school.module.im.fragment.IMFragment;
import com.obvetec.school.module.main.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

import stubserver.Model.StoredFile;

/**
 * The teacher switches the input bar to voice, holds "按住 说话" for three seconds and lets
 * go; the recording is uploaded to the storage and 李老师 gets a voice message with its URL and
 * length.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = ShadowMicrophone.class)
public class VoiceMessageTest {

    @Test
    public void holdToTalkSendsTheRecording() {
        TestServer.get();
        ImPeer peer = ImPeer.login("liqiang", "123456");
        Device device = new Device();
        MainActivity main = Flows.loginAsTeacher(device);
        // Granted before the chat opens, so pressing the talk button starts recording without a
        // permission prompt.
        shadowOf(device.app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        IMFragment im = ChatSteps.messagesTab(device, main);
        ChatActivity chat = ChatSteps.openSession(device, im, "李老师");

        chat.findViewById(R.id.voiceKeyboardButton).performClick();
        device.run(300);
        View talk = chat.findViewById(R.id.voiceRecordButton);
        assertEquals(View.VISIBLE, talk.getVisibility());
        long down = SystemClock.uptimeMillis();
        talk.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 20, 20, 0));
        // The shadow sets started only once the recorder starts, which the app prepares off the
        // main thread. Timing the hold from this point keeps it at about 3.2 s, however long
        // start-up took.
        assertTrue(device.runUntil(() -> ShadowMicrophone.started, 3000));
        device.run(3200);
        // Reusing down as the down time pairs this release with the press. About 3.2 s held must
        // come out as the duration 3 checked below.
        talk.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 20, 20, 0));

        // Waits up to 15 s for a received message of type 2. The has("type") check skips received
        // messages that carry no type field.
        assertTrue(device.runUntil(() -> peer.received(m -> m.has("type") && m.get("type").getAsInt() == 2) != null, 15000));
        JsonObject voice = peer.received(m -> m.get("type").getAsInt() == 2);
        JsonObject extra = voice.getAsJsonObject("msg_extra");
        assertEquals(3, extra.get("duration").getAsInt());
        StoredFile stored = TestServer.get().store().fileByEtag(extra.get("etag").getAsString());
        assertNotNull(stored);
        // The stored upload must equal the shadow's bytes exactly, so the app uploaded the
        // recording file unchanged.
        assertArrayEquals(ShadowMicrophone.recordedSound(), stored.data);
        assertTrue(extra.get("voice_url").getAsString().endsWith(stored.key));
    }
}
