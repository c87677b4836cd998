/*
 * Shows a contact card message. createContentView inflates the card and keeps its avatar, nickname
 * and number views. updateMessageContent runs the inherited update, then fills those views from
 * the message's ContactCardExtra.
 */
package com.obvetec.sdk.im.module.chat.ui.chat.view.message;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvetec.sdk.base.utils.GlideUtils;
import com.obvetec.sdk.im.R;
import com.obvetec.sdk.im.core.entity.msg.ContactCardExtra;
import com.obvetec.sdk.im.database.po.ChatMessageV2PO;

public class ContactCardMessageView extends BaseMessageView {
    private ImageView iconImageView;
    private TextView nicknameTextView;
    private TextView imNoTextView;
    public ContactCardMessageView(Context context) {
        super(context);
    }

    @Override
    public View createContentView() {
        View contentView = inflateContent(R.layout.im_sdk_item_chat_message_contact_card);
        iconImageView = contentView.findViewById(R.id.iconImageView);
        nicknameTextView = contentView.findViewById(R.id.nicknameTextView);
        imNoTextView = contentView.findViewById(R.id.imNoTextView);
        return contentView;
    }

    @Override
    public void updateMessageContent(ChatMessageV2PO chatMessageInfo) {
        super.updateMessageContent(chatMessageInfo);
        // The cast requires this view to be bound only to messages whose extra is a
        // ContactCardExtra; any other type throws ClassCastException.
        ContactCardExtra extra = (ContactCardExtra) chatMessageInfo.getExtra();
        // The avatar is loaded through GlideUtils.loadAvatarImg with the card's head value.
        GlideUtils.loadAvatarImg(iconImageView,extra.getHead());
        nicknameTextView.setText(extra.getNickname());
        imNoTextView.setText(extra.getShowId());
    }
}
