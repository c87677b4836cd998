/*
 * Caches profile data for chat participants and resolves avatars and nicknames from it. refresh
 * loads data on an io thread: the current user, plus the contact for a one-to-one chat or the
 * group members joined with contact data for a group chat. Each entry is stored by IM id, and the
 * abstract update() then runs on the main thread so a subclass can re-read names and avatars. Any
 * other chat type loads nothing. Lookups fall back to the given default when an id is not cached
 * or its fields are empty.
 */
package com.obvetec.sdk.im.module.chat.ui.chat.presenter;

import android.text.TextUtils;

import com.obvetec.sdk.base.utils.CollectionUtils;
import com.obvetec.sdk.im.IMSdkManager;
import com.obvetec.sdk.im.core.code.ChatType;
import com.obvetec.sdk.im.core.utils.EmptySingleObserver;
import com.obvetec.sdk.im.database.LocalDBManager;
import com.obvetec.sdk.im.database.po.ContactPO;
import com.obvetec.sdk.im.database.po.GroupMemberJoinResult;
import com.obvetec.sdk.im.repository.model.UserModel;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class UserInfoPresenter {

    private final String chatId;
    private final int chatType;//0 私聊，1 群聊

    /**
     * Holds UserModel, ContactPO or GroupMemberJoinResult values, written on the io thread and
     * read on the main thread. ConcurrentHashMap rejects null keys, so a null IM id makes put
     * throw, which fails the load, and update() is not called.
     */
    private final Map<String, Object> cache = new ConcurrentHashMap<>();

    private Disposable disposable;
    public UserInfoPresenter(String chatId, int chatType) {
        this.chatId = chatId;
        this.chatType = chatType;
    }

    public abstract void update();

    public void refresh() {
        if (chatType == ChatType.C2C) {
            Single.fromCallable(() -> {

                UserModel userInfo = IMSdkManager.getInstance().getLocalUserRepository().getUserInfo();
                if (userInfo != null) {
                    // The own user goes in first. If the chat contact has the same IM id, the
                    // contact entry overwrites it.
                    cache.put(userInfo.getImid(), userInfo);
                }

                ContactPO chatInfoByImId = LocalDBManager.getInstance().contactDao().getContactInfoByImId(chatId);
                if (chatInfoByImId != null) {
                    cache.put(chatInfoByImId.getImId(), chatInfoByImId);
                }

                // The result value is ignored by onSuccess. fromCallable only needs a non-null
                // value to signal completion.
                return "";
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .safeSubscribe(new EmptySingleObserver<String>() {

                        @Override
                        public void onSubscribe(Disposable d) {
                            super.onSubscribe(d);
                            disposable = d;
                        }
                        @Override
                        public void onSuccess(String string) {
                            update();
                        }
                    });
        } else if (chatType == ChatType.GROUP) {
            Single.fromCallable(() -> {

                UserModel userInfo = IMSdkManager.getInstance().getLocalUserRepository().getUserInfo();
                if (userInfo != null) {
                    cache.put(userInfo.getImid(), userInfo);
                }

                // Rows are keyed by member IM id. A later row with the same id replaces the
                // earlier one, and a member row for the current user replaces the UserModel.
                List<GroupMemberJoinResult> memberJoinResults = LocalDBManager.getInstance().groupMemberDao().getMemberJoinContactList(chatId);
                if (CollectionUtils.isNotEmpty(memberJoinResults)) {
                    for (GroupMemberJoinResult result : memberJoinResults) {
                        cache.put(result.getImId(), result);
                    }
                }
                return "";
            }).subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .safeSubscribe(new EmptySingleObserver<String>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            super.onSubscribe(d);
                            disposable = d;
                        }

                        @Override
                        public void onSuccess(String string) {
                            update();
                        }
                    });
        }
    }

    /**
     * Order of preference: UserModel avatar, ContactPO head, or for a group member the contact
     * avatar and then the member avatar. For example, a member with an empty contact avatar but a
     * member avatar returns the member avatar. Entries are never removed, so results reflect the
     * last refresh.
     */
    public String getAvatar(String userId, String defaultValue) {
        Object object = cache.get(userId);
        if (object instanceof UserModel) {
            UserModel userInfo = (UserModel) object;
            if (!TextUtils.isEmpty(userInfo.getAvatar())) {
                return userInfo.getAvatar();
            }
        } else if (object instanceof ContactPO) {
            ContactPO chatInfo = (ContactPO) object;
            if (!TextUtils.isEmpty(chatInfo.getHead())) {
                return chatInfo.getHead();
            }
        } else if (object instanceof GroupMemberJoinResult) {
            GroupMemberJoinResult memberJoinResult = (GroupMemberJoinResult) object;
            if (!TextUtils.isEmpty(memberJoinResult.getContact_avatar())) {
                return memberJoinResult.getContact_avatar();
            } else if (!TextUtils.isEmpty(memberJoinResult.getAvatar())) {
                return memberJoinResult.getAvatar();
            }
        }
        return defaultValue;
    }

    /**
     * Remarks win over nicknames. A contact returns its remark, else its nickname. A group member
     * returns the contact remark, then the member remark, then the nickname. A UserModel only uses
     * its nickname.
     */
    public String getChatNickname(String userId, String defaultValue) {
        Object object = cache.get(userId);
        if (object instanceof UserModel) {
            UserModel userInfo = (UserModel) object;
            if (!TextUtils.isEmpty(userInfo.getNickname())) {
                return userInfo.getNickname();
            }
        } else if (object instanceof ContactPO) {
            ContactPO chatInfo = (ContactPO) object;
            if (!TextUtils.isEmpty(chatInfo.getRemark())) {
                return chatInfo.getRemark();
            } else if (!TextUtils.isEmpty(chatInfo.getNickname())) {
                return chatInfo.getNickname();
            }
        } else if (object instanceof GroupMemberJoinResult) {
            GroupMemberJoinResult memberJoinResult = (GroupMemberJoinResult) object;
            if (!TextUtils.isEmpty(memberJoinResult.getContact_remark())) {
                return memberJoinResult.getContact_remark();
            } else if (!TextUtils.isEmpty(memberJoinResult.getRemark())) {
                return memberJoinResult.getRemark();
            } else if (!TextUtils.isEmpty(memberJoinResult.getNickname())) {
                return memberJoinResult.getNickname();
            }
        }
        return defaultValue;
    }
}
