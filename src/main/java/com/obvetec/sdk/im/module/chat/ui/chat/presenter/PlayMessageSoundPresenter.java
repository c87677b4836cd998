/*
 * Toggles playback of voice messages. Calling play with the message that is already playing stops
 * it, while any other sound message stops the current sound, marks the new one as played and plays
 * it once the marking succeeds. One currentMsgId tracks the active message. A shared player
 * callback forwards start, error, completion and stop to the listener with that id, then clears
 * it. maybeNextPlay records whether the message was an unplayed incoming one and is reported on
 * completion.
 */
package com.obvetec.sdk.im.module.chat.ui.chat.presenter;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.obvetec.sdk.im.IMSdkManager;
import com.obvetec.sdk.im.core.code.ChatMessageType;
import com.obvetec.sdk.im.core.utils.EmptySingleObserver;
import com.obvetec.sdk.im.database.po.ChatMessageV2PO;
import com.obvetec.sdk.im.module.chat.message.ChatMessageManager;
import com.obvetec.sdk.im.module.chat.message.MessageListenerProvider;
import com.obvetec.sdk.im.module.chat.message.sound.SoundMessageManager;
import com.obvetec.sdk.im.module.chat.ui.voice.SoundPlayer;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.disposables.Disposable;

public class PlayMessageSoundPresenter {

    private String currentMsgId;

    private boolean maybeNextPlay = false;

    private OnPlayMessageListener onPlayMessageListener;

    private Disposable mDisposable;

    public void setOnPlayMessageListener(OnPlayMessageListener onPlayMessageListener) {
        this.onPlayMessageListener = onPlayMessageListener;
    }

    public void play(@NonNull ChatMessageV2PO message) {

        // only sound messages (type 2) can be played
        if (message.getMsgType() != ChatMessageType.SOUND) return;

        // Disposing the pending markPlayed subscription keeps a late success for an earlier
        // message from starting its playback after the user has moved on.
        if (mDisposable != null) {
            mDisposable.dispose();
        }
        // TextUtils.equals also treats two nulls as equal, so a message with a null id while
        // nothing is playing takes the stop branch.
        if (TextUtils.equals(message.getMsgId(), currentMsgId)) {
            //stop
            SoundMessageManager.getInstance().stopSound();
            currentMsgId = null;
        } else {
            //play
            SoundMessageManager.getInstance().stopSound();
            // Computed before markPlayed changes the status: an incoming unplayed message gives
            // true, and an own or already played message gives false. getStatus() must not return
            // null.
            maybeNextPlay = !message.isSelf() && !message.getStatus().isPlayed();
            currentMsgId = message.getMsgId();
            //标记已读
            ChatMessageManager.getInstance().markPlayed(currentMsgId)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new EmptySingleObserver<ChatMessageV2PO>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            mDisposable = d;
                        }

                        @Override
                        public void onSuccess(ChatMessageV2PO mPO) {
                            MessageListenerProvider.getInstance().notifyMessageChanged(mPO);
                            // Plays the updated object returned by markPlayed, not the original
                            // message. Events come back through onPlayCallback, which reports
                            // against currentMsgId.
                            SoundMessageManager.getInstance().playSound(IMSdkManager.getApp(), mPO, onPlayCallback);
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (currentMsgId != null && onPlayMessageListener != null)
                                onPlayMessageListener.onError(currentMsgId);
                            maybeNextPlay = false;
                            currentMsgId = null;
                        }
                    });
        }
    }

    /**
     * Because the callbacks only notify while currentMsgId is non-null, player events that arrive
     * after this method has run are not forwarded to the listener.
     */
    public void stop() {
        SoundMessageManager.getInstance().stopSound();
        currentMsgId = null;
        maybeNextPlay = false;
        if (mDisposable != null) {
            mDisposable.dispose();
        }
    }

    private final SoundPlayer.OnPlayCallback onPlayCallback = new SoundPlayer.OnPlayCallback() {

        @Override
        public void onStart() {
            if (currentMsgId != null && onPlayMessageListener != null)
                onPlayMessageListener.onStart(currentMsgId);
        }

        @Override
        public void onError() {
            if (currentMsgId != null && onPlayMessageListener != null)
                onPlayMessageListener.onError(currentMsgId);
            currentMsgId = null;
        }

        @Override
        public void onComplete() {
            // The id is copied and cleared before notifying, so a listener that immediately calls
            // play for another message starts from a cleared state.
            String msgId = currentMsgId;
            currentMsgId = null;
            if (msgId != null && onPlayMessageListener != null)
                onPlayMessageListener.onComplete(maybeNextPlay, msgId);
        }

        @Override
        public void onStop() {
            if (currentMsgId != null && onPlayMessageListener != null)
                onPlayMessageListener.onStop(currentMsgId);
            currentMsgId = null;
        }
    };

    public interface OnPlayMessageListener {

        void onStart(@NonNull String msgId);

        void onError(@NonNull String msgId);

        void onComplete(boolean maybeNext, @NonNull String msgId);

        void onStop(@NonNull String msgId);
    }
}
