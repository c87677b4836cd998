/*
 * Abstract entry point for voice-message playback. getInstance creates a RealSoundMessageManager
 * on the first call and returns that object afterwards. Every caller therefore shares one record
 * of which message is playing.
 */
package com.obvetec.sdk.im.module.chat.message.sound;

import android.content.Context;

import com.obvetec.sdk.im.database.po.ChatMessageV2PO;
import com.obvetec.sdk.im.module.chat.ui.voice.SoundPlayer;

public abstract class SoundMessageManager {

    private static volatile SoundMessageManager soundMessageManager;

    public static SoundMessageManager getInstance() {
        if (soundMessageManager == null) {
            soundMessageManager = new RealSoundMessageManager();
        }
        return soundMessageManager;
    }

    /**
     * The real implementation returns null unless a message id is stored and the player is
     * currently playing.
     */
    public abstract String getCurrentPlayingMsgId();

    public abstract boolean isPlaying();

    public abstract boolean isPlayingSound(ChatMessageV2PO messagePO);

    public abstract boolean isPlayingSound(String msgId);

    public abstract void playSound(Context context, ChatMessageV2PO messagePO, SoundPlayer.OnPlayCallback callback);

    public abstract void stopSound();
}
