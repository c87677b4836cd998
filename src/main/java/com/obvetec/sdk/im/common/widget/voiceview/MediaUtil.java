/*
 * Reads an audio file's length in milliseconds by preparing a throwaway MediaPlayer, returning 0
 * for a null or empty path or when loading throws IOException.
 */
package com.obvetec.sdk.im.common.widget.voiceview;

import android.media.MediaPlayer;

import java.io.IOException;

public class MediaUtil {

    public static int getAudioFileVoiceTime(String filePath) {
        if(filePath == null || filePath.isEmpty())
            return 0;
        MediaPlayer player = new MediaPlayer();
        int duration = 0;
        try {
            player.setDataSource(filePath);
            player.prepare();
            duration = player.getDuration();
        } catch (IOException e) {
            player.release();
            return 0;
        }
        player.stop();
        player.reset();
        player.release();

        return duration;
    }
}
