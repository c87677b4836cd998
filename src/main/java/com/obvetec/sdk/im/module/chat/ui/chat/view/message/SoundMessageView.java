/*
 * Shows a voice message as a play bar whose width follows the clip length. createContentView
 * inflates the layout and keeps the bar, the container and the private layout.
 * updateMessageContent runs the inherited update, then sets the unplayed hint, the direction, the
 * duration and the playing animation from the message and SoundMessageManager.
 */
package com.obvetec.sdk.im.module.chat.ui.chat.view.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.obvetec.sdk.base.widget.SoundPlayView;
import com.obvetec.sdk.im.R;
import com.obvetec.sdk.im.database.po.ChatMessageV2PO;
import com.obvetec.sdk.im.database.po.FilePO;
import com.obvetec.sdk.im.module.chat.message.sound.SoundMessageManager;

public class SoundMessageView extends BaseMessageView {

    protected View contentView;

    protected SoundPlayView soundPlayView;
    private View privateViewLayout;
    private SoundMessageContainer contentLayout;

    public SoundMessageView(Context context) {
        super(context);
    }

    @Override
    public void updateMessageContent(ChatMessageV2PO chatMessageInfo) {
        super.updateMessageContent(chatMessageInfo);
        // Only incoming messages get the unplayed hint, shown until the status reports the clip as
        // played.
        if (!chatMessageInfo.isSelf()) {
            mContentView.showPlayTip(!chatMessageInfo.getStatus().isPlayed());
        }
        contentLayout.setVisibility(VISIBLE);
        privateViewLayout.setVisibility(GONE);
        setSoundDirection(chatMessageInfo.isSelf());
        FilePO filePO = chatMessageInfo.getFilePO();
        if (filePO == null){
            // Without file data the duration is 0, which shrinks the container to its minimum
            // width, and no animation runs.
            setSoundTime(0);
            soundPlayView.stopAnim();
            return;
        }
        setSoundTime(filePO.getDuration());

        // Animation state comes from SoundMessageManager on each bind, so a row bound again while
        // its clip plays keeps animating.
        boolean isPlaySound = SoundMessageManager.getInstance().isPlayingSound(chatMessageInfo);
        if (isPlaySound) {
            soundPlayView.startAnim();
        } else {
            soundPlayView.stopAnim();
        }
    }
    private void setSoundTime(int second) {
        soundPlayView.setSoundTime(second);
        contentLayout.setSecond(second);
    }

    private void setSoundDirection(boolean isRight) {
        // The content view's selected state follows the sender side, as does the side the play
        // view starts from.
        contentView.setSelected(isRight);
        soundPlayView.setStartRight(isRight);
    }

    @Override
    public View createContentView() {
        contentView = LayoutInflater.from(getContext()).inflate(R.layout.im_sdk_item_chat_message_sound, this, false);
        soundPlayView = contentView.findViewById(R.id.soundPlayView);
        privateViewLayout = contentView.findViewById(R.id.privateViewLayout);
        contentLayout = contentView.findViewById(R.id.contentLayout);
        soundPlayView.setTimeTextSize(14);
        return contentView;
    }

}
