/*
 * Builds and refreshes session-list entries (SessionMsgPo) from chat messages and the local
 * contact and group tables. createOrUpdateSession first fills in the title, avatar and, for
 * groups, the mute flag through ensureBasicInfo. _createOrUpdateSession then copies the latest
 * message's id, status, times and preview text, and adds to the unread count. Preview text comes
 * from getRealContent, which swaps recalled messages for a recall notice, and for groups from
 * createGroupContentByMsg, which prefixes the sender's name. Every method is static and reads the
 * database passed in as a QIMUserRepository; the helper keeps no state of its own.
 */
package com.obvetec.sdk.im.module.session.service;

import android.text.TextUtils;

import com.obvetec.sdk.base.utils.CollectionUtils;
import com.obvetec.sdk.base.utils.ConvertGson;
import com.obvetec.sdk.base.utils.LogUtils;
import com.obvetec.sdk.im.IMSdkManager;
import com.obvetec.sdk.im.R;
import com.obvetec.sdk.im.core.code.ChatMessageType;
import com.obvetec.sdk.im.core.code.ChatType;
import com.obvetec.sdk.im.database.LocalDBManager;
import com.obvetec.sdk.im.database.client.QIMUserRepository;
import com.obvetec.sdk.im.database.po.ChatMessageV2PO;
import com.obvetec.sdk.im.database.po.ContactPO;
import com.obvetec.sdk.im.database.po.GroupInfoPo;
import com.obvetec.sdk.im.database.po.GroupMemberJoinResult;
import com.obvetec.sdk.im.database.po.MessageStatus;
import com.obvetec.sdk.im.database.po.SessionMsgPo;
import com.obvetec.sdk.im.module.chat.message.DBUtils;
import com.obvetec.sdk.im.module.session.entity.SessionMessageStatus;
import com.obvetec.sdk.im.module.session.entity.SessionRemindType;
import com.obvetec.sdk.im.repository.LocalUserRepository;

import java.util.List;

public final class SessionServiceHelper {

    /**
     * Overwrites the avatar and name of the current user's entry with the locally stored profile.
     * Only the first match is changed, and nothing happens on an empty list or when no local
     * repository is set.
     */
    public static void handleGroupMemberList(final List<GroupMemberJoinResult> members) {
        if (CollectionUtils.isEmpty(members)) {
            return;
        }
        LocalUserRepository localRepository = IMSdkManager.getInstance().getLocalUserRepository();
        if (localRepository == null) {
            return;
        }
        // This is empty when no user model is loaded; in that case only a member with an empty IM
        // id would match.
        String currentImId = localRepository.getImId();


        for (GroupMemberJoinResult item : members) {
            if (TextUtils.equals(item.getImId(), currentImId)) {
                item.setContact_avatar(localRepository.getAvatar());
                item.setContact_name(localRepository.getNickName());
                break;
            }
        }

    }

    /**
     * Compares by user id rather than by reference, so two repository objects for the same user
     * both count as current. A null on either side gives false.
     */
    public static boolean isCurrentRepository(final QIMUserRepository repository) {
        QIMUserRepository currentUser = LocalDBManager.getInstance().getUserRepository();
        if (currentUser != null && repository != null) {
            return TextUtils.equals(currentUser.getUserId(), repository.getUserId());

        }
        return false;
    }

    /**
     * Writes the role straight to the group member table with no null check, so the caller must
     * pass a usable repository.
     */
    public static void updateGroupMemberRole(final QIMUserRepository repository, final int role, final String groupId, final String imId) {
        repository.getDataBase().groupMemberDao().updateRoleByImId(role, groupId, imId);
    }

    /**
     * 创建本地消息
     */
    public static ChatMessageV2PO createLocalMessage(final QIMUserRepository repository, long seqId, String serverMsgId, final int chatType, final String chatId, String text) {
        // A non-positive seqId means the caller has none. One is then derived via
        // DBUtils.initSeqId from the newest complete message of this chat type, not of this chat
        // id.
        if (seqId <= 0) {
            seqId = DBUtils.initSeqId(repository.getDataBase().chatMessageV2Dao().getRecentlyCompleteMessage(chatType));
        }
        long now = DBUtils.getCurrentTime();
        ChatMessageV2PO message = new ChatMessageV2PO();
        // The message is only built here with a fresh default status and is not saved, so the
        // caller must insert it.
        message.setStatus(new MessageStatus());
        message.setTime(now);
        message.setMsgType(ChatMessageType.LOCAL);
        message.setChatId(chatId);
        message.setChatType(chatType);
        message.setText(text);
        message.setSeqId(seqId);
        message.setMsgId(serverMsgId);
        message.setCreatedAt(now);
        message.setUpdatedAt(now);
        return message;
    }

    /**
     * Returns null only when no session was passed in and either no matching contact or group row
     * exists or chatType is neither C2C nor GROUP.
     */
    public static SessionMsgPo createOrUpdateSession(final QIMUserRepository repository, SessionMsgPo sessionEntityPo, final ChatMessageV2PO message, final int chatType, final String chatId, final int unReadCount) {
        sessionEntityPo = ensureBasicInfo(repository, sessionEntityPo, chatType, chatId);
        if (sessionEntityPo == null) {
            return null;
        }
        sessionEntityPo = _createOrUpdateSession(repository, sessionEntityPo, message, unReadCount);
        return sessionEntityPo;
    }

    /**
     * Takes the chat type and id from the message, or from the existing session when the message
     * is null.
     */
    public static SessionMsgPo createOrUpdateSession(final QIMUserRepository repository, SessionMsgPo sessionEntityPo, final ChatMessageV2PO message, final int unReadCount) {
        sessionEntityPo = ensureBasicInfo(repository, sessionEntityPo, message);
        if (sessionEntityPo == null) {
            return null;
        }
        sessionEntityPo = _createOrUpdateSession(repository, sessionEntityPo, message, unReadCount);
        return sessionEntityPo;
    }

    private static SessionMsgPo _createOrUpdateSession(final QIMUserRepository repository, SessionMsgPo sessionEntityPo, final ChatMessageV2PO message, final int unReadCount) {

        LogUtils.d("SessionMsgPo===>", ConvertGson.toJson(sessionEntityPo));
        // A null message clears the preview to an empty id, status 0 and empty content, while the
        // unread count and the IM times are left unchanged.
        if (message == null) {
            sessionEntityPo.setChatMsgId("");
            sessionEntityPo.setChatMsgStatus(0);
            sessionEntityPo.setContent("");
        } else {
            // Uses the message time when it is positive, otherwise the clock. Both create and
            // update time are set from the latest message, so the create time moves with each new
            // message.
            sessionEntityPo.setImCreateTime(message.getTime() > 0 ? message.getTime() : System.currentTimeMillis());
            sessionEntityPo.setImUpdateTime(message.getTime() > 0 ? message.getTime() : System.currentTimeMillis());
            sessionEntityPo.setChatMsgId(message.getMsgId());
            sessionEntityPo.setChatMsgStatus(SessionMessageStatus.valueOf(message));
            // The count is added, not set: pass 0 to keep it. For example, a stored 3 plus an
            // unReadCount of 2 gives 5.
            sessionEntityPo.setUnReadCount(sessionEntityPo.getUnReadCount() + unReadCount);

            // Any chat type other than C2C or GROUP leaves the previous content untouched.
            if (message.getChatType() == ChatType.C2C) {
                //处理各种类型，特别是撤回消息
                sessionEntityPo.setContent(getRealContent(repository, message, IMSdkManager.getInstance().getChatContent(message)));
            } else if (message.getChatType() == ChatType.GROUP) {
                // The sender prefix is built first; a recall notice from getRealContent then
                // replaces the whole text.
                sessionEntityPo.setContent(getRealContent(repository, message, createGroupContentByMsg(repository, message.getChatId(), message)));
            }
        }
        // This is stamped on every call, including when the message is null.
        sessionEntityPo.setUpdateTime(System.currentTimeMillis());
        return sessionEntityPo;
    }


    //填充会话基本信息
    private static SessionMsgPo ensureBasicInfo(final QIMUserRepository repository, SessionMsgPo sessionEntityPo, final ChatMessageV2PO message) {
        // The value -1 matches neither chat type, so with no message and no session both lookups
        // are skipped and null comes back.
        int chatType = -1;
        String chatId = null;
        if (message == null) {
            if (sessionEntityPo != null) {
                chatType = sessionEntityPo.getChatType();
                chatId = sessionEntityPo.getChatId();
            }
        } else {
            chatType = message.getChatType();
            chatId = message.getChatId();
        }
        return ensureBasicInfo(repository, sessionEntityPo, chatType, chatId);
    }


    /**
     * An existing session keeps its id and type; only the avatar, the title and, for groups, the
     * remind flag are refreshed. A new session is created only when the contact or group row
     * exists.
     */
    private static SessionMsgPo ensureBasicInfo(final QIMUserRepository repository, SessionMsgPo sessionEntityPo, final int chatType, final String chatId) {
        if (chatType == ChatType.C2C) {
            //单聊
            ContactPO contactPo = repository.getDataBase().contactDao().getContactInfoByImId(chatId);
            if (contactPo != null) {
                if (sessionEntityPo == null) {
                    sessionEntityPo = new SessionMsgPo();
                    sessionEntityPo.setChatId(contactPo.getImId());
                    sessionEntityPo.setChatType(ChatType.C2C);
                }
                sessionEntityPo.setAvatar(contactPo.getHead());
                sessionEntityPo.setTitle(contactPo.getShowName());
            }
        } else if (chatType == ChatType.GROUP) {
            //群聊
            GroupInfoPo groupInfo = repository.getDataBase().groupInfoDao().getGroupInfoById(chatId);
            if (groupInfo != null) {
                if (sessionEntityPo == null) {
                    sessionEntityPo = new SessionMsgPo();
                    sessionEntityPo.setChatId(groupInfo.getGroupId());
                    sessionEntityPo.setChatType(ChatType.GROUP);
                }
                sessionEntityPo.setAvatar(groupInfo.getCover());
                sessionEntityPo.setTitle(groupInfo.getName());
                // Any positive receive option sets the group-mute flag in remindType; zero or
                // below clears it.
                if (groupInfo.getReceiveMessageOption() > 0) {
                    sessionEntityPo.setRemindType(SessionRemindType.addGroupMuteNotification(sessionEntityPo.getRemindType()));
                } else {
                    sessionEntityPo.setRemindType(SessionRemindType.removeGroupMuteNotification(sessionEntityPo.getRemindType()));
                }
            }
        }
        return sessionEntityPo;
    }


    public static String getRealContent(final QIMUserRepository repository, final ChatMessageV2PO message, String originContent) {
        // The status is recomputed from the message; it is the same value that
        // _createOrUpdateSession stores as the chat message status.
        int type = SessionMessageStatus.valueOf(message);
        // Only statuses 8 and 101 are replaced; for every other status originContent is returned
        // unchanged.
        if (type == 8 || type == 101) {
            //发送方已经撤回消息或接收方处理消息
            if (message.isSelf()) {
                //自己发送
                return IMSdkManager.getApp().getString(R.string.im_sdk_message_type_recall_myself);
            } else {
                //对方发送
                switch (message.getChatType()) {
                    case ChatType.C2C:
                        //单聊
                        ContactPO contactPo = repository.getDataBase().contactDao().getContactInfoByImId(message.getSenderId());
                        // NicknameHelper chooses between the contact row, which may be null, and
                        // the sender nickname carried by the message.
                        return String.format("%s %s", NicknameHelper.getShowNicknameInContact(contactPo, message.getSenderNickname()), IMSdkManager.getApp().getString(R.string.im_sdk_message_type_recall));

                    case ChatType.GROUP:
                        //群聊
                        GroupMemberJoinResult groupMember = repository.getDataBase().groupMemberDao().getGroupMemberJoinResult(message.getChatId(), message.getSenderId());
                        return String.format("%s %s", NicknameHelper.getShowNicknameInGroup(groupMember, message.getSenderNickname()), IMSdkManager.getApp().getString(R.string.im_sdk_message_type_recall));
                    default:
                        // Other chat types use the message's nickname directly; if it is null,
                        // String.format prints the word null.
                        return String.format("%s %s", message.getSenderNickname(), IMSdkManager.getApp().getString(R.string.im_sdk_message_type_recall));
                }

            }
        }
        return originContent;
    }


    public static String createGroupContentByMsg(final QIMUserRepository repository, final String chatId, final ChatMessageV2PO message) {
        // This is the base preview text; the branches below add a sender label in front.
        String content = IMSdkManager.getInstance().getChatContent(message);


        if (!TextUtils.isEmpty(message.getSenderId())) {
            // The user's own messages use the localized "your" label and need no database lookup.
            if (TextUtils.equals(IMSdkManager.getCurrentIMId(), message.getSenderId())) {
                switch (message.getMsgType()) {
                    // Type 6 joins the label and content with a space, type 8 returns the content
                    // alone, and any other type uses a full-width colon. For example, the label
                    // plus "hi" becomes label：hi.
                    case 6:
                        return String.format("%s %s", IMSdkManager.getApp().getString(R.string.im_sdk_message_name_your), content);
                    case 8:
                        return content;
                    default:
                        return String.format("%s：%s", IMSdkManager.getApp().getString(R.string.im_sdk_message_name_your), content);
                }
            } else {
                GroupMemberJoinResult groupMember = null;
                // With a null chatId the member lookup is skipped, and the message's sender
                // nickname is used instead.
                if (!(chatId == null)) {
                    groupMember = repository.getDataBase().groupMemberDao().getGroupMemberJoinResult(chatId, message.getSenderId());
                }
                switch (message.getMsgType()) {
                    case 6:
                        if (groupMember != null) {
                            return String.format("%s %s", groupMember.getShowName(), content);
                        } else {
                            return String.format("%s %s", message.getSenderNickname(), content);
                        }
                    default:
                        if (groupMember != null) {
                            return String.format("%s：%s", groupMember.getShowName(), content);
                        } else {
                            //群成员不在群消息，如被踢出去等。。。
                            return String.format("%s：%s", message.getSenderNickname(), content);
                        }
                }

            }
        } else {
            // Messages without a sender id get no prefix.
            return content;
        }
    }

}
