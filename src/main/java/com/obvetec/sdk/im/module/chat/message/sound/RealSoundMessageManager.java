/*
 * Tracks which message's audio is playing and drives the shared SoundPlayer. playingMsgId holds
 * the last message started. Every playing query also requires SoundPlayer to report playback, so a
 * clip that ended reads as not playing even though its id is still stored. playSound prefers an
 * existing local file and otherwise plays the FilePO URL. stopSound clears the id before stopping
 * the player.
 */
package com.obvetec.sdk.im.module.chat.message.sound;

import android.content.Context;
import android.text.TextUtils;

import com.obvetec.sdk.im.core.code.ChatMessageType;
import com.obvetec.sdk.im.database.po.ChatMessageV2PO;
import com.obvetec.sdk.im.database.po.FilePO;
import com.obvetec.sdk.im.module.chat.ui.voice.SoundPlayer;

import java.io.File;

class RealSoundMessageManager extends SoundMessageManager {

    private String playingMsgId;

    @Override
    public String getCurrentPlayingMsgId() {
        if (playingMsgId != null && isPlaying()) {
            return playingMsgId;
        } else {
            return null;
        }
    }

    @Override
    public boolean isPlaying() {
        return isPlayingSound(playingMsgId);
    }

    @Override
    public boolean isPlayingSound(ChatMessageV2PO messagePO) {
        return isPlayingSound(messagePO.getMsgId());
    }

    @Override
    public boolean isPlayingSound(String msgId) {
        // A null id means nothing was started, or stopSound ran since. Either way no message
        // counts as playing.
        if (playingMsgId == null) {
            return false;
        }
        if (SoundPlayer.getInstance().isPlaying()) {
            return TextUtils.equals(msgId, playingMsgId);
        } else {
            return false;
        }
    }

    @Override
    public void playSound(Context context, ChatMessageV2PO messagePO, SoundPlayer.OnPlayCallback callback) {
        // only sound messages (type 2) are played
        if (messagePO.getMsgType() != ChatMessageType.SOUND) {
            return;
        }
        FilePO filePO = messagePO.getFilePO();
        // A sound message without a file reports onError. Other message types return above without
        // touching the callback.
        if (filePO == null) {
            if (callback != null) {
                callback.onError();
            }
            return;
        }
        String path = filePO.getLocalPath();
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                // The id is recorded before start so queries made from within the callback already
                // see this message.
                playingMsgId = messagePO.getMsgId();
                SoundPlayer.getInstance().start(file, callback);
                return;
            }
        }
        // Reached when the local path is blank or the file does not exist, so playback uses the
        // URL instead.
        playingMsgId = messagePO.getMsgId();
        SoundPlayer.getInstance().start(filePO.getUrl(), callback);
    }

    @Override
    public void stopSound() {
        playingMsgId = null;
        SoundPlayer.getInstance().stop();
    }
}
