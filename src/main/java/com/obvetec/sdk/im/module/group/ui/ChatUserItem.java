/*
 * Wraps one avatar-and-nickname cell for a SimpleGridLayout, filled from a contact, a group member
 * or a member join result. The view is inflated against the parent only for its layout parameters
 * and is not attached, so the caller must add getContentView() to the grid itself.
 */
package com.obvetec.sdk.im.module.group.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvetec.sdk.base.utils.GlideUtils;
import com.obvetec.sdk.im.R;
import com.obvetec.sdk.im.database.po.ContactPO;
import com.obvetec.sdk.im.database.po.GroupMemberJoinResult;
import com.obvetec.sdk.im.database.po.GroupMemberPO;

public class ChatUserItem {
    private View itemView;
    private ImageView avatarImageView;
    private TextView nicknameTextView;

    public ChatUserItem(SimpleGridLayout parent) {
        itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_chat_info_user, parent, false);
        avatarImageView = itemView.findViewById(R.id.avatarImageView);
        nicknameTextView = itemView.findViewById(R.id.nicknameTextView);
    }

    /**
     * The three update methods differ only in their source type; each one loads the avatar through
     * GlideUtils and shows the display name.
     */
    public void updateView(ContactPO contactPO) {
        GlideUtils.loadAvatarImg(avatarImageView, contactPO.getHead());
        nicknameTextView.setText(contactPO.getShowName());
    }

    public void updateView(GroupMemberPO groupMemberPO) {
        GlideUtils.loadAvatarImg(avatarImageView, groupMemberPO.getAvatar());
        nicknameTextView.setText(groupMemberPO.getShowName());
    }

    public void updateViewByGroupMemberJoinResult(GroupMemberJoinResult groupMemberPO) {
        GlideUtils.loadAvatarImg(avatarImageView, groupMemberPO.getAvatar());
        nicknameTextView.setText(groupMemberPO.getShowName());
    }

    public ImageView getAvatarImageView() {
        return avatarImageView;
    }

    public View getContentView() {
        return itemView;
    }
}
