package com.obvetec.sdk.im.core.entity.msg;

import android.text.TextUtils;

import com.obvetec.sdk.im.IMSdkManager;

import java.util.List;

/**
 * Extra data of a mention message (type 7): the IM ids the text mentions. "-1" stands for
 * everyone, as in ChatMentionMessageContent.
 */
public class MentionMessageExtra extends MessageExtra {

    private List<String> userIds;

    public MentionMessageExtra() {
        super(7);
    }

    public List<String> getUserIds() {
        return userIds;
    }

    public void setUserIds(List<String> userIds) {
        this.userIds = userIds;
    }

    /**
     * True when the message mentions everyone or the current user.
     */
    public boolean isMention() {
        if (userIds == null || userIds.isEmpty()) {
            return false;
        }
        if (userIds.contains("-1")) {
            return true;
        }
        String currentImId = IMSdkManager.getInstance().getIMId();
        return !TextUtils.isEmpty(currentImId) && userIds.contains(currentImId);
    }
}
