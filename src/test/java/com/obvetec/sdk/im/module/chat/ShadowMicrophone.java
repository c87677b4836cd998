package com.obvetec.sdk.im.module.chat;

import android.media.MediaRecorder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The microphone under Robolectric: a MediaRecorder that, once started, has written the recorded
 * sound to its output file (AAC frames of silence), as a device's recorder would.
 */
@Implements(MediaRecorder.class)
public class ShadowMicrophone extends ShadowMediaRecorder {

    /** Set once a recorder has started (the app prepares it on a background thread). */
    public static volatile boolean started;

    /** What the recorder writes: ADTS frames (AAC-LC, 44.1 kHz, mono) with silent payloads. */
    public static byte[] recordedSound() {
        byte[] frame = new byte[16];
        int length = frame.length;
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xF1;
        frame[2] = (byte) 0x50;
        frame[3] = (byte) (0x80 | ((length >> 11) & 0x03));
        frame[4] = (byte) ((length >> 3) & 0xFF);
        frame[5] = (byte) (((length & 0x07) << 5) | 0x1F);
        frame[6] = (byte) 0xFC;
        byte[] out = new byte[frame.length * 40];
        for (int i = 0; i < 40; i++) {
            System.arraycopy(frame, 0, out, i * frame.length, frame.length);
        }
        return out;
    }

    @Implementation
    @Override
    protected void start() {
        super.start();
        started = true;
        try (FileOutputStream out = new FileOutputStream(getOutputPath())) {
            out.write(recordedSound());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
