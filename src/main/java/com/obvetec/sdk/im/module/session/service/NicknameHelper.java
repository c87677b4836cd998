package com.obvetec.sdk.im.module.session.service;

import android.text.TextUtils;

import com.obvetec.sdk.im.IMSdkManager;
import com.obvetec.sdk.im.common.utils.pingyin.Strings;
import com.obvetec.sdk.im.core.code.ChatType;
import com.obvetec.sdk.im.database.po.ContactPO;
import com.obvetec.sdk.im.database.po.GroupMemberJoinResult;
import com.obvetec.sdk.im.repository.LocalUserRepository;
import com.obvetec.sdk.im.service.cache.SimpleUserInfo;
import com.obvetec.sdk.im.service.cache.UserCache;

/**
 * Picks the name to show for a message sender. Each method falls back to the nickname carried by
 * the message when nothing better is known, and never returns null.
 */
public final class NicknameHelper {

    /**
     * Name for a quote. It reads only the in-memory user cache, so it is safe on the main thread:
     * the current user's own nickname; in a group (chat type 1) the remark, then the group alias,
     * then the nickname; in other chats the remark, then the nickname.
     */
    public static String getShowQuoteNickname(int chatType, String chatId, String senderId, String senderNickname) {
        if (!TextUtils.isEmpty(senderId) && TextUtils.equals(senderId, IMSdkManager.getInstance().getIMId())) {
            LocalUserRepository repository = IMSdkManager.getInstance().getLocalUserRepository();
            if (repository != null && !TextUtils.isEmpty(repository.getNickName())) {
                return repository.getNickName();
            }
            return Strings.nullToEmpty(senderNickname);
        }
        SimpleUserInfo info = UserCache.getInstance().getUserInfo(senderId);
        if (info == null) {
            return Strings.nullToEmpty(senderNickname);
        }
        if (!TextUtils.isEmpty(info.getRemarkName())) {
            return info.getRemarkName();
        }
        if (chatType == ChatType.GROUP) {
            String alias = info.getAliasInGroup(chatId);
            if (!TextUtils.isEmpty(alias)) {
                return alias;
            }
        }
        if (!TextUtils.isEmpty(info.getNickname())) {
            return info.getNickname();
        }
        return Strings.nullToEmpty(senderNickname);
    }

    /**
     * The contact's show name, or the fallback when the contact is missing or has no name.
     */
    public static String getShowNicknameInContact(ContactPO contact, String fallbackNickname) {
        if (contact != null && !TextUtils.isEmpty(contact.getShowName())) {
            return contact.getShowName();
        }
        return Strings.nullToEmpty(fallbackNickname);
    }

    /**
     * The member's show name (contact remark, group remark, contact name, nickname), or the
     * fallback when the member row is missing, e.g. after leaving the group.
     */
    public static String getShowNicknameInGroup(GroupMemberJoinResult member, String fallbackNickname) {
        if (member != null && !TextUtils.isEmpty(member.getShowName())) {
            return member.getShowName();
        }
        return Strings.nullToEmpty(fallbackNickname);
    }
}
