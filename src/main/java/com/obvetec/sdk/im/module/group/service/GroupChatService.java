/*
 * Group chat operations: each write action first calls the remote group manager, and only after it
 * succeeds mirrors the result into the local group, member and session tables. Server calls are
 * wrapped in RxJava Singles, and local writes run on the user repository's transaction scheduler.
 * Results reach subscribers on the Android main thread. Incoming broadcast messages are forwarded
 * to a handler that exists only between startGroupChangedListen and release; kickMember and
 * forceUpdateAvatar also rely on that handler, so they do their local work only while it exists. A
 * static helper turns a group-change broadcast into the line of text shown in the chat.
 */
package com.obvetec.sdk.im.module.group.service;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;

import com.obvetec.sdk.base.utils.CollectionUtils;
import com.obvetec.sdk.im.IMSdkManager;
import com.obvetec.sdk.im.R;
import com.obvetec.sdk.im.common.im.broadcast.BroadcastSender;
import com.obvetec.sdk.im.common.im.rx3.Rx3Helper;
import com.obvetec.sdk.im.core.IValueCallback;
import com.obvetec.sdk.im.core.caught.ErrorInfo;
import com.obvetec.sdk.im.core.client.RealIMClient;
import com.obvetec.sdk.im.core.code.ChatType;
import com.obvetec.sdk.im.core.entity.BroadcastGroupChangedModel;
import com.obvetec.sdk.im.core.entity.GroupInfoModel;
import com.obvetec.sdk.im.core.entity.GroupMemberInfoModel;
import com.obvetec.sdk.im.core.entity.broadcast.BroadcastMessage;
import com.obvetec.sdk.im.core.entity.model.BroadcastGroupType;
import com.obvetec.sdk.im.database.LocalDBManager;
import com.obvetec.sdk.im.database.client.QIMUserRepository;
import com.obvetec.sdk.im.database.dao.ContactDao;
import com.obvetec.sdk.im.database.dao.GroupInfoDao;
import com.obvetec.sdk.im.database.dao.GroupMemberDao;
import com.obvetec.sdk.im.database.dao.SessionMsgDao;
import com.obvetec.sdk.im.database.po.ContactPO;
import com.obvetec.sdk.im.database.po.GroupInfoPo;
import com.obvetec.sdk.im.database.po.GroupMemberJoinResult;
import com.obvetec.sdk.im.database.po.GroupMemberPO;
import com.obvetec.sdk.im.database.po.SessionMsgPo;
import com.obvetec.sdk.im.module.chat.message.ChatMessageManager;
import com.obvetec.sdk.im.module.chat.message.QIMSDKException;
import com.obvetec.sdk.im.module.group.ServiceUtils;
import com.obvetec.sdk.im.module.group.entity.GroupInfoVO;
import com.obvetec.sdk.im.module.group.entity.GroupMemberListModel;
import com.obvetec.sdk.im.module.group.entity.QIMGroupChangedResult;
import com.obvetec.sdk.im.module.group.entity.QIMGroupSettings;
import com.obvetec.sdk.im.module.session.service.SessionService;
import com.obvetec.sdk.im.module.session.service.SessionServiceHelper;
import com.obvetec.sdk.im.service.BaseServiceFactory;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.core.SingleOnSubscribe;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GroupChatService  {

    /**
     * DAOs are fetched once, when the service is built. Several methods instead take DAOs from the
     * repository's database at call time, so both paths read the same tables only if
     * LocalDBManager returns the same database.
     */
    private final GroupInfoDao mGroupInfoDao;
    private final GroupMemberDao mGroupMemberDao;
    private final SessionService sessionService;

    /**
     * The session service is supplied by the caller; leaveGroup, setRemindType and
     * setRemindTypeLocal use it to delete or refresh the group's session row.
     */
    public GroupChatService(SessionService sessionService) {
        this.sessionService = sessionService;
        mGroupInfoDao = LocalDBManager.getInstance().groupInfoDao();
        mGroupMemberDao = LocalDBManager.getInstance().groupMemberDao();
    }

    /**
     * Stays null until startGroupChangedListen runs, and becomes null again after release. While
     * it is null, broadcasts are dropped and kickMember and forceUpdateAvatar do no local work.
     */
    private GroupBroadcastMessageHandler mGroupBroadcastMessageHandler;

    /**
     * Safe to call more than once: the old handler is closed, and the listener is removed before
     * it is added. This keeps exactly one registration, so each broadcast is handled once and not
     * once per start.
     */
    public void startGroupChangedListen() {
        if (mGroupBroadcastMessageHandler != null) {
            mGroupBroadcastMessageHandler.close();
        }
        ChatMessageManager.getInstance().removeOnMessageListener(onMessageListener);
        ChatMessageManager.getInstance().addOnMessageListener(onMessageListener);
        mGroupBroadcastMessageHandler = new GroupBroadcastMessageHandler();
    }


    /**
     * Closes the handler and then nulls it, so a broadcast that arrives later finds no handler and
     * is ignored. It also unregisters the listener.
     */
    public void release(){
        if (mGroupBroadcastMessageHandler != null) {
            mGroupBroadcastMessageHandler.close();
        }
        mGroupBroadcastMessageHandler = null;
        ChatMessageManager.getInstance().removeOnMessageListener(onMessageListener);
    }

    /**
     * A single listener instance is kept in a field so the same object can be removed later. A new
     * lambda each time could never be unregistered.
     */
    private ChatMessageManager.OnMessageListener onMessageListener = new ChatMessageManager.OnMessageListener() {

        @Override
        public void onReceiveBroadcastMessage(BroadcastMessage message) {
            // This null check covers broadcasts that arrive before start or after release.
            if (mGroupBroadcastMessageHandler != null) {
                mGroupBroadcastMessageHandler.handle(message);
            }
        }

    };

    
    /**
     * Blank group or member ids return null without touching the database, so callers must handle
     * null for both "not found" and "bad input".
     */
    public GroupMemberJoinResult getLocalGroupMemberJoinResult(String groupId, String imid) {
        if (TextUtils.isEmpty(groupId)) {
            return null;
        }
        if (TextUtils.isEmpty(imid)) {
            return null;
        }
        return mGroupMemberDao.getGroupMemberJoinResult(groupId, imid);
    }

    private static class JoinGroupResult {
        GroupInfoModel groupInfo;
        String msgId;
    }

    /**
     * 退出群聊
     * 删除本地群、群成员和会话
     */
    public Single<String> leaveGroup(String groupId) {
        final QIMUserRepository userRepository = LocalDBManager.getInstance().getUserRepository();
        // The server leave call runs first. If it fails, the Single errors and no local rows are
        // deleted.
        return Single.create(emitter -> RealIMClient.getGroupManager().leaveGroup(groupId, Rx3Helper.valueCallback(emitter)))
                .observeOn(Schedulers.io()).flatMap(s -> {
                    // The group row, its members and its session are deleted together on the
                    // transaction scheduler, so the local cleanup runs as one unit after the
                    // server confirms the leave. The literal 1 is passed to deleteSession as
                    // given.
                    return Single.fromCallable(() -> {
                        mGroupInfoDao.deleteRealByGroupId(groupId);
                        // 删除群成员表
                        userRepository.getDataBase().groupMemberDao().deleteRealAllByGroupId(groupId);
                        // 删除会话表
                        sessionService.deleteSession(userRepository, 1, groupId);
                        // The empty string is only a success signal; the server's own result is
                        // discarded.
                        return "";
                    }).subscribeOn(userRepository.transactionScheduler());
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 踢人：删除群成员并更新群头像
     */
    public Single<String> kickMember(String groupId, List<String> imids) {
        QIMUserRepository userRepository = LocalDBManager.getInstance().getUserRepository();
        // The server kick call runs on the io scheduler; the local work follows only after it
        // succeeds.
        return Single.create(emitter -> RealIMClient.getGroupManager().kickGroupMember(groupId, imids, Rx3Helper.valueCallback(emitter)))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .flatMap(s -> {
                    return Single.fromCallable(() -> {
                        // The ids are copied into an array because deleteMemberByIds takes an
                        // array. For example, imids ["a","b"] becomes {"a","b"}.
                        String[] ids = new String[imids.size()];
                        imids.toArray(ids);
                        // Local deletion of the kicked members is handed to updateAvatar as a
                        // callback. When no handler is active, the member rows are left in place
                        // and the Single still emits "".
                        if (mGroupBroadcastMessageHandler != null) {
                            mGroupBroadcastMessageHandler.updateAvatar(userRepository, groupId,
                                    () -> userRepository.getDataBase().groupMemberDao().deleteMemberByIds(groupId, ids));
                        }
                        return "";
                    }).subscribeOn(userRepository.transactionScheduler());
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<String> inviteUserToGroup(String groupId, List<String> imids) {
        // Only the server invite is performed, and its result is mapped to "". No local member
        // rows are written here, so the member tables change only through other paths.
        return Single.create(emitter -> RealIMClient.getGroupManager()
                .inviteUserToGroup(groupId, imids, Rx3Helper.valueCallback(emitter))).concatMap(it -> {
                    return Single.just("");
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 设置或取消群管理员
     * * 将接收者的成员角色设置/取消为管理员
     * * 更新成员表，广播群管理员改变
     */
    public Single<String> setGroupManager(String groupId, boolean isManager, List<String> imids) {
        QIMUserRepository userRepository = LocalDBManager.getInstance().getUserRepository();
        // The server reply carries a broadcast id, which is used below to send the matching
        // broadcast message.
        return Single.<QIMGroupChangedResult>create(emitter -> RealIMClient.getGroupManager().setGroupManager(groupId, isManager, imids, Rx3Helper.valueCallback(emitter)))
                .subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                .flatMap(response -> {
                    return Single.fromCallable(() -> {
                        // The broadcast is sent before the local roles are changed. If a role
                        // update then throws, the broadcast has already gone out.
                        RealIMClient.getMessageManager().sendBroadcastMessage(response.getBroadcastId(), null);
                        // Each listed member gets role 2 when isManager is true and role 1
                        // otherwise; the values are passed as given to updateGroupMemberRole.
                        int role = isManager ? 2 : 1;
                        for (String imid : imids) {
                            SessionServiceHelper.updateGroupMemberRole(userRepository, role, groupId, imid);
                        }
                        // The local broadcast is sent after the role rows are written, so
                        // receivers that reload the members see the new roles.
                        BroadcastSender.sendGroupManagerChanged(groupId);
                        return "";
                    }).subscribeOn(userRepository.transactionScheduler());
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * 转让群主
     * * 发送消息和广播,更新表中自己和对方的角色：自己是成员，对方是群主
     */
    public Single<String> transformGroupOwner(String groupId, String imid) {
        QIMUserRepository userRepository = LocalDBManager.getInstance().getUserRepository();
        // Ownership transfer follows the same pattern as setGroupManager: server call, then
        // broadcast message, then local role updates.
        return Single.<QIMGroupChangedResult>create(emitter -> RealIMClient.getGroupManager().changeGroupOwner(groupId, imid, Rx3Helper.valueCallback(emitter)))
                .subscribeOn(Schedulers.io()).observeOn(Schedulers.io())
                .flatMap(response -> {
                    return Single.fromCallable(() -> {
                        RealIMClient.getMessageManager().sendBroadcastMessage(response.getBroadcastId(), null);
                        // The current user is demoted to normal before the target is promoted to
                        // creator. After both writes, the group has one local creator row per
                        // transfer.
                        SessionServiceHelper.updateGroupMemberRole(userRepository, GroupMemberInfoModel.ROLE_NORMAL, groupId, IMSdkManager.getCurrentIMId());
                        SessionServiceHelper.updateGroupMemberRole(userRepository, GroupMemberInfoModel.ROLE_CREATOR, groupId, imid);
                        BroadcastSender.sendGroupManagerChanged(groupId);
                        return "";
                    }).subscribeOn(userRepository.transactionScheduler());
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }



    public Single<List<GroupMemberJoinResult>> getGroupMemberList(String groupId,boolean filterMine, String keyword) {
        QIMUserRepository userRepository = LocalDBManager.getInstance().getUserRepository();
        // The member list is read on the query scheduler, filtered in place, and then passed to
        // handleGroupMemberList before it is emitted.
        return Single.fromCallable(() -> {
            List<GroupMemberJoinResult> list = userRepository.getDataBase().groupMemberDao().getMemberJoinContactList(groupId);
            // 过滤
            filterGroupMember(list,filterMine, keyword);
            SessionServiceHelper.handleGroupMemberList(list);
            return list;
        })
                .subscribeOn(userRepository.queryScheduler())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Removes entries from the list in place through its iterator, so the list passed in must be
     * mutable. A null keyword turns off the name filter; filterMine removes the current user's
     * row. For example, with rows [self, B], keyword null and filterMine true, only B remains.
     */
    private static void filterGroupMember(List<GroupMemberJoinResult> list, boolean filterMine, String keyword) {
        // With no keyword and filterMine false there is nothing to filter, so the current user id
        // is never looked up.
        if (keyword == null && !filterMine) {
            return;
        }
        String currentImid = IMSdkManager.getInstance().getIMId();
        Iterator<GroupMemberJoinResult> iterator = list.iterator();
        while (iterator.hasNext()) {
            GroupMemberJoinResult contact = iterator.next();
            if (keyword != null) {
                // The keyword check runs first. A row that fails it is removed, and continue skips
                // the self check for that row.
                if (!ServiceUtils.containKeyword(contact.getShowName(), keyword)) {
                    iterator.remove();
                    continue;
                }
            }
            if (filterMine) {
                if (TextUtils.equals(contact.getImId(), currentImid)) {
                    iterator.remove();
                    continue;
                }
            }
        }
    }

    /**
     * Returns the DAO's LiveData directly; it updates whenever the group table changes and needs
     * no scheduler here.
     */
    public LiveData<List<GroupInfoPo>> getGroupListLiveData() {
        return mGroupInfoDao.getGroupListLiveData();
    }

    /**
     * 创建群
     *
     * @param contactList 群聊对象列表
     */
    public Single<GroupInfoPo> createGroup(List<ContactPO> contactList) {
        final QIMUserRepository userRepository = LocalDBManager.getInstance().getUserRepository();

        // Counts the avatar slots: one for the current user plus up to eight contacts. For
        // example, 3 contacts give 4 slots, 12 contacts give 9, and an empty list gives 1, holding
        // only the user's own avatar.
        int length = 1;
        if (contactList.size() > 8) {
            length = 9;
        } else {
            length += contactList.size();
        }
        String[] avatarUrls = new String[length];
        // 群默认头像使用自己和前8个群聊对象的头像合成拼接
        avatarUrls[0] = IMSdkManager.getInstance().getLocalUserRepository().getAvatar();
        // Slot i holds contact i-1, so the avatars follow the order of contactList.
        for (int i = 1; i < length; i++) {
            avatarUrls[i] = contactList.get(i - 1).getHead();
        }

        // The combined avatar is uploaded first, and its url becomes the new group's cover. If the
        // upload fails, no server group is created.
        return new UploadCombineBitmapSingle(avatarUrls)
                .flatMap(url -> {

                    GroupInfoModel groupInfoModel = new GroupInfoModel();
                    // The default name is the current user's nickname followed by the fixed
                    // suffix.
                    groupInfoModel.setGroupName(IMSdkManager.getInstance().getLocalUserRepository().getNickName() + "的群");
                    groupInfoModel.setCover(url);

                    List<String> memberIds = new ArrayList<>();
                    // Every contact becomes a member, including those beyond the first eight whose
                    // avatars were left out of the cover.
                    for (ContactPO contactPO : contactList) {
                        memberIds.add(contactPO.getImId());
                    }

                    return Single.<QIMGroupChangedResult>create(emitter -> {
                        RealIMClient.getGroupManager().createGroup(groupInfoModel, memberIds,Rx3Helper.valueCallback(emitter));
                    });
                }).flatMap(result -> {
                    // The server's group info and member list are written locally in one
                    // transaction-scheduler task. The returned po is the stored group.
                    return Single.fromCallable(() -> {
                        GroupInfoPo groupInfoPo = new GroupInfoPo();
                        groupInfoPo.copy(result.getGroupInfo());
                        mGroupInfoDao.insertOrUpdate(groupInfoPo);
                        // A single member object is reused for every row; reset clears the
                        // previous member's fields before transform fills in the next one.
                        GroupMemberPO groupMemberPO = new GroupMemberPO();
                        for (GroupMemberInfoModel item : result.getMemberList()) {
                            groupMemberPO.reset();
                            groupMemberPO.transform(item);
                            // The group id is set from the stored group, so every member row
                            // points to the group just inserted.
                            groupMemberPO.setGroupId(groupInfoPo.getGroupId());
                            userRepository.getDataBase().groupMemberDao().insertOrUpdate(groupMemberPO);
                        }
                        return groupInfoPo;
                    }).subscribeOn(userRepository.transactionScheduler());
                }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Single<GroupInfoPo> updateGroup(String groupId, String groupName, String groupNotice) {
        final QIMUserRepository repository = LocalDBManager.getInstance().getUserRepository();
        return Single.create(new SingleOnSubscribe<QIMGroupChangedResult>() {
            @Override
            public void subscribe(SingleEmitter<QIMGroupChangedResult> emitter) throws Throwable {
                // Only id, name and notice are set on the model sent to the server.
                GroupInfoModel groupInfoModel = new GroupInfoModel();
                groupInfoModel.setId(groupId);
                groupInfoModel.setGroupName(groupName);
                groupInfoModel.setNotice(groupNotice);
                RealIMClient.getGroupManager().updateGroupInfo(groupInfoModel, Rx3Helper.valueCallback(emitter));
            }
        }).subscribeOn(Schedulers.io())
                .flatMap(result -> {
                    return Single.fromCallable(() -> {
                        // If the group is missing locally, the Single fails with a message-less
                        // RuntimeException, even though the server update already succeeded.
                        GroupInfoPo oldGroupInfo = mGroupInfoDao.getGroupInfoById(groupId);
                        if (oldGroupInfo == null) {
                            throw new RuntimeException();
                        }
                        // Empty arguments do not overwrite the local name or notice. copy then
                        // applies the server's group info on top of these values.
                        if (!TextUtils.isEmpty(groupName)) {
                            oldGroupInfo.setName(groupName);
                        }
                        if (!TextUtils.isEmpty(groupNotice)) {
                            oldGroupInfo.setNotice(groupNotice);
                        }
                        oldGroupInfo.copy(result.getGroupInfo());
                        mGroupInfoDao.update(oldGroupInfo);
                        // The server broadcast and the local change broadcast are sent only after
                        // the row is updated, so listeners read the new values.
                        RealIMClient.getMessageManager().sendBroadcastMessage(result.getBroadcastId(), null);
                        BroadcastSender.sendGroupInfoChanged(groupId);
                        return oldGroupInfo;
                    }).subscribeOn(repository.transactionScheduler());

                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<Object> dismissGroup(String groupId) {
        // Only the server call is made. The two observeOn calls end on the main thread, and no
        // local rows are changed here.
        return Single.create(emitter -> {
            RealIMClient.getGroupManager().dismissGroup(groupId,Rx3Helper.valueCallback(emitter));
        }).observeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public Single<GroupInfoPo> getGroup(String id) {
        QIMUserRepository repository = LocalDBManager.getInstance().getUserRepository();
        return Single.fromCallable(() -> {
            GroupInfoPo groupInfoPo = mGroupInfoDao.getGroupInfoById(id);
            // A deleteStatus of 1 is treated the same as a missing row: the Single fails with the
            // "not in group" message.
            if (groupInfoPo == null || groupInfoPo.getDeleteStatus() == 1) {
                throw new RuntimeException("你已不在群里");
            }
            return groupInfoPo;
        })
                .subscribeOn(repository.queryScheduler())
                .observeOn(AndroidSchedulers.mainThread());
    }

    public Single<GroupMemberJoinResult> getSelf(String groupId) {
        // The checks before Single.fromCallable run at call time, not at subscription, and return
        // an already-failed Single.
        if (TextUtils.isEmpty(groupId)) {
            return Single.error(new RuntimeException());
        }

        String currentImId = IMSdkManager.getInstance().getLocalUserRepository().getImId();
        if (TextUtils.isEmpty(currentImId)) {
            return Single.error(new RuntimeException("你已不在群里"));
        }
        QIMUserRepository repository = LocalDBManager.getInstance().getUserRepository();
        return Single.fromCallable(() -> {
            GroupMemberJoinResult info = repository.getDataBase().groupMemberDao().getGroupMemberJoinResult(groupId, currentImId);
            // A missing row or a deleteStatus of 1 both fail the Single, so subscribers get only
            // members still present in the group.
            if (info == null || info.getDeleteStatus() == 1) {
                throw new RuntimeException();
            }
            return info;
        })
                .subscribeOn(repository.queryScheduler())
                .observeOn(AndroidSchedulers.mainThread());

    }


    public Single<GroupInfoVO> getGroupInfoVO(String id, int memberLimit) {
        QIMUserRepository repository = LocalDBManager.getInstance().getUserRepository();
        // The current user id is read once, when the Single is built, and not again when it is
        // subscribed.
        final String currentImId = IMSdkManager.getCurrentIMId();
        return Single.fromCallable(() -> {
            // Membership is checked before the group row is read. Either a missing or deleted
            // membership, or a missing group, gives the same localized "not in group" error.
            GroupMemberJoinResult info = repository.getDataBase().groupMemberDao().getGroupMemberJoinResult(id, currentImId);
            if (info == null || info.getDeleteStatus() == 1) {
                throw new RuntimeException(IMSdkManager.getApp().getString(R.string.toast_not_in_group));
            }
            GroupInfoDao groupInfoDao = repository.getDataBase().groupInfoDao();
            GroupInfoPo groupInfoPo = groupInfoDao.getGroupInfoById(id);
            if (groupInfoPo == null) {
                throw new RuntimeException(IMSdkManager.getApp().getString(R.string.toast_not_in_group));
            }
            // Loads at most memberLimit members starting at offset 0. An empty result also counts
            // as not being in the group.
            List<GroupMemberJoinResult> memberList = repository.getDataBase().groupMemberDao().getMemberJoinContactListLimit(id, 0, memberLimit);
            SessionServiceHelper.handleGroupMemberList(memberList);
            if (CollectionUtils.isEmpty(memberList)) {
                throw new RuntimeException(IMSdkManager.getApp().getString(R.string.toast_not_in_group));
            }

            GroupInfoVO groupInfoVO = new GroupInfoVO();
            groupInfoVO.setMine(info);
            groupInfoVO.setGroupInfo(groupInfoPo);

            groupInfoVO.setMemberList(memberList);

            SessionMsgDao sessionMsgDao = repository.getDataBase().sessionMsgDao();
            SessionMsgPo session = sessionMsgDao.getSessionPo(ChatType.GROUP, id);
            // The group counts as pinned only when its session row exists and has a positive top
            // time; a missing session means not pinned.
            groupInfoVO.setTop(session != null && session.getTopTime() > 0);
            return groupInfoVO;
        })
                .subscribeOn(repository.queryScheduler())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Emits one list per server page, in page order, and completes after the last page. Unlike the
     * Singles here, it does not switch to the main thread.
     */
    public Observable<List<GroupMemberInfoModel>> getMemberListByGroupId(final String groupId, final Integer pageIndex, final Integer limit) {

        return Observable.create(new ObservableOnSubscribe<List<GroupMemberInfoModel>>() {
            @Override
            public void subscribe(ObservableEmitter<List<GroupMemberInfoModel>> emitter) throws Throwable {
                loadGroupMemberList(groupId, pageIndex, limit, 0, emitter);
            }
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Fetches one page and, from its callback, asks for the next one, so pages are requested
     * strictly one after another. requestCount grows by one per page but does not stop the loop.
     */
    protected void loadGroupMemberList(final String groupId, Integer pageIndex, Integer limit, final int requestCount, final ObservableEmitter<List<GroupMemberInfoModel>> emitter) {
        // A null or non-positive page becomes 1, and a null or non-positive limit becomes 20.
        if (pageIndex == null || pageIndex < 1) {
            pageIndex = 1;
        }
        if (limit == null || limit < 1) {
            limit = 20;
        }

        final int pageSize = limit;
        final int page = pageIndex;
        IValueCallback<GroupMemberListModel> memberList = new IValueCallback<GroupMemberListModel>() {
            @Override
            public void onError(final ErrorInfo errorInfo) {
                // Every emitter call is guarded by isDisposed. Once the subscriber disposes,
                // results still arriving are dropped and no further page is requested.
                if (!emitter.isDisposed()) {
                    emitter.onError(new QIMSDKException(errorInfo));
                }
            }
            @Override
            public void onSuccess(GroupMemberListModel result) {
                if (!emitter.isDisposed()) {
                    // An empty or null page ends the stream without emitting. For example, exactly
                    // 40 members with limit 20 give two full pages, then an empty third page that
                    // completes the stream.
                    if(result.getList() == null || result.getList().isEmpty()){
                        emitter.onComplete();
                    }else {
                        emitter.onNext(result.getList());
                        // 满页时继续拉取下一页
                        if(result.getList().size() >= pageSize){
                            loadGroupMemberList(groupId,page + 1,pageSize,requestCount + 1,emitter);
                        }else {
                            emitter.onComplete();
                        }
                    }
                }
            }
        };
        RealIMClient.getGroupManager().getGroupMemberList(groupId,page,pageSize,memberList);
    }





    /**
     * The local group must exist before the server is called. When it does not, the Single fails
     * with "群不存在" and no request is sent.
     */
    public Single<Integer> setRemindType(String id, int remindType) {
        QIMUserRepository repository = LocalDBManager.getInstance().getUserRepository();
        final GroupInfoDao dao = repository.getDataBase().groupInfoDao();
        final SessionMsgDao sessionMsgDao = repository.getDataBase().sessionMsgDao();
        return Single.fromCallable(() -> {
            GroupInfoPo ori = repository.getDataBase().groupInfoDao().getGroupInfoById(id);
            if (ori == null) {
                throw new RuntimeException("群不存在");
            }
            return "";
        }).flatMap(s -> {
            // The server request carries only the receive-message option, taken from remindType.
            return Single.create(emitter -> RealIMClient.getGroupManager().setGroupSettings(id, QIMGroupSettings.newBuilder()
                    .setReceiveMessageOption(remindType).build(),Rx3Helper.valueCallback(emitter))).subscribeOn(Schedulers.io());
        }).flatMap(result -> {
            // After the server accepts the setting, the local remind type is stored. The session
            // is refreshed only if the group already has a session row.
            return Single.fromCallable(() -> {
                dao.updateGroupMsgRemindType(id, remindType);
                SessionMsgPo ret = sessionMsgDao.getSessionPo(ChatType.GROUP, id);
                if (ret != null) {
                    sessionService.refreshSession(repository, ChatType.GROUP, id);
                }
                return remindType;
            }).subscribeOn(repository.transactionScheduler());
        }).subscribeOn(repository.queryScheduler()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Same as setRemindType but with no server request: the type is stored locally only, after the
     * same existence check.
     */
    public Single<Integer> setRemindTypeLocal(String id, int remindType) {
        QIMUserRepository repository = LocalDBManager.getInstance().getUserRepository();
        final GroupInfoDao dao = repository.getDataBase().groupInfoDao();
        final SessionMsgDao sessionMsgDao = repository.getDataBase().sessionMsgDao();
        return Single.fromCallable(() -> {
            GroupInfoPo ori = repository.getDataBase().groupInfoDao().getGroupInfoById(id);
            if (ori == null) {
                throw new RuntimeException("群不存在");
            }
            return "";
        }).flatMap(s -> {
            return Single.fromCallable(() -> {
                dao.updateGroupMsgRemindType(id, remindType);
                SessionMsgPo ret = sessionMsgDao.getSessionPo(ChatType.GROUP, id);
                if (ret != null) {
                    sessionService.refreshSession(repository, ChatType.GROUP, id);
                }
                return remindType;
            }).subscribeOn(repository.transactionScheduler());
        }).subscribeOn(repository.queryScheduler()).observeOn(AndroidSchedulers.mainThread());
    }

    public void forceUpdateAvatar(String id) {
        QIMUserRepository repository = LocalDBManager.getInstance().getUserRepository();
        // Runs on the transaction executor with no result returned. The handler is read inside the
        // task, so a release made before the task runs skips the update.
        repository.transactionExecutor().execute(()->{
            if (mGroupBroadcastMessageHandler != null) {
                // Passes up to nine members from offset 0, together with an empty list, to the
                // handler, which decides whether the avatar changes.
                mGroupBroadcastMessageHandler.maybeUpdateGroupAvatar(repository,id,new ArrayList<>(),repository.getDataBase().groupMemberDao().getMemberJoinContactListLimit(id, 0, 9));
            }
        });
    }

    /**
     * Builds the display text for a group-change broadcast. It looks up contacts through the DAO,
     * so it must run off the main thread if that DAO forbids main-thread queries. Unknown subtypes
     * give an empty string.
     */
    public static String getBroadcastActionContent(BroadcastGroupChangedModel groupChangedContent) {
        ContactDao contactDao = LocalDBManager.getInstance().contactDao();
        StringBuilder stringBuilder = new StringBuilder();
        List<GroupMemberInfoModel> memberList = groupChangedContent.getMemberList();
        GroupMemberInfoModel operator = groupChangedContent.getOperator();
        ContactPO contactInfo;
        String operatorName;
        GroupInfoModel groupInfo = groupChangedContent.getGroupInfo();
        // Operator name order: the current user becomes "你"; otherwise the contact's remark, then
        // the operator's group nickname, then the contact's show name. A non-contact gets the
        // operator's own show name, and a missing operator or id becomes "系统".
        if (operator != null && !TextUtils.isEmpty(operator.getImid())) {
            if (TextUtils.equals(IMSdkManager.getCurrentIMId(), operator.getImid())) {
                operatorName = "你";
            } else {
                contactInfo = contactDao.getContactInfoByImId(operator.getImid());
                if (contactInfo != null) {
                    if (!TextUtils.isEmpty(contactInfo.getRemark())) {
                        operatorName = contactInfo.getRemark();
                    } else if (!TextUtils.isEmpty(operator.getNicknameInGroup())) {
                        operatorName = operator.getNicknameInGroup();
                    } else {
                        operatorName = contactInfo.getShowName();
                    }
                } else {
                    operatorName = operator.getShowName();
                }
            }
        } else {
            operatorName = "系统";
        }
        switch (groupChangedContent.getSubType()) {
            case BroadcastGroupType.TYPE_DELETE_GROUP: {
                stringBuilder.append("群已被解散");
                break;
            }
            case BroadcastGroupType.TYPE_INVITER_MEMBER: {
                StringBuilder sb = new StringBuilder();
                // For each member, the group nickname is used only when the member is a contact
                // with no remark; otherwise the contact's show name is used, and a non-contact
                // falls back to its own show name.
                for (GroupMemberInfoModel item : memberList) {
                    // The operator is left out of the invited list. If the operator was the only
                    // member, the text has an empty invitee part.
                    if (operator != null && item.getImid().equals(operator.getImid())) {
                        continue;
                    }
                    if (TextUtils.equals(IMSdkManager.getCurrentIMId(), item.getImid())) {
                        sb.append("你");
                        sb.append(",");
                    } else {
                        contactInfo = contactDao.getContactInfoByImId(item.getImid());
                        if (contactInfo != null) {
                            if (!TextUtils.isEmpty(item.getNicknameInGroup()) && TextUtils.isEmpty(contactInfo.getRemark())) {
                                sb.append(item.getNicknameInGroup());
                                sb.append(",");
                            } else {
                                sb.append(contactInfo.getShowName());
                                sb.append(",");
                            }
                        } else {
                            sb.append(item.getShowName());
                            sb.append(",");
                        }
                    }
                }
                // Removes the trailing comma. For example, "你,Bob," becomes "你,Bob"; an empty
                // builder is left as it is.
                if (sb.length() != 0) {
                    sb.deleteCharAt(sb.length() - 1);
                }
                stringBuilder.append(String.format("%s 邀请 %s 入群", operatorName, sb.toString()));
                break;
            }
            case BroadcastGroupType.TYPE_MEMBER_LEAVE: {
                stringBuilder.append(String.format("%s 离开了群", operatorName));
                break;
            }
            case BroadcastGroupType.TYPE_MEMBER_REMOVE: {
                boolean isSelf = false;
                // If the current user is among the removed members, only the short personal
                // message is shown and no other names are listed.
                for (GroupMemberInfoModel item : memberList) {
                    if (TextUtils.equals(IMSdkManager.getCurrentIMId(), item.getImid())) {
                        isSelf = true;
                        break;
                    }
                }
                if (isSelf) {
                    stringBuilder.append("你已被移出群聊");
                } else {
                    StringBuilder sb = new StringBuilder();
                    for (GroupMemberInfoModel item : memberList) {
                        // Removed members are named from their local member row when one exists,
                        // falling back to the broadcast's show name.
                        GroupMemberJoinResult member = BaseServiceFactory.getInstance().getGroupServiceV2().getLocalGroupMemberJoinResult(groupInfo.getId(), item.getImid());
                        if (member != null) {
                            sb.append(member.getShowName());
                            sb.append(",");
                        } else {
                            sb.append(item.getShowName());
                            sb.append(",");
                        }
                    }
                    if (sb.length() != 0) {
                        sb.deleteCharAt(sb.length() - 1);
                    }
                    stringBuilder.append(String.format("%s 将 %s 移出群聊", operatorName, sb.toString()));
                }
                break;
            }
            case BroadcastGroupType.GROUP_MANAGER_CHANGE: {
                // 以最后一个成员的角色判断是添加还是移除管理员
                boolean isEd = false;
                StringBuilder sb = new StringBuilder();
                for (GroupMemberInfoModel item : memberList) {
                    isEd = item.getRole() == GroupMemberInfoModel.ROLE_MANAGER;
                    if (TextUtils.equals(IMSdkManager.getCurrentIMId(), item.getImid())) {
                        sb.append("你");
                        sb.append(",");
                    } else {
                        contactInfo = contactDao.getContactInfoByImId(item.getImid());
                        if (contactInfo != null) {
                            if (!TextUtils.isEmpty(item.getNicknameInGroup()) && TextUtils.isEmpty(contactInfo.getRemark())) {
                                sb.append(item.getNicknameInGroup());
                                sb.append(",");
                            } else {
                                sb.append(contactInfo.getShowName());
                                sb.append(",");
                            }
                        } else {
                            sb.append(item.getShowName());
                            sb.append(",");
                        }
                    }
                }
                if (sb.length() != 0) {
                    sb.deleteCharAt(sb.length() - 1);
                }
                if (isEd) {
                    stringBuilder.append(String.format("%s 将 %s 添加为群管理员", operatorName, sb.toString()));
                } else {
                    stringBuilder.append(String.format("%s 将 %s 从群管理员中移除", operatorName, sb.toString()));
                }
                break;
            }
            case BroadcastGroupType.TYPE_GROUP_CHANGE_NAME: {
                stringBuilder.append(String.format("%s 修改群名字为:%s", operatorName, groupInfo.getGroupName()));
                break;
            }
            case BroadcastGroupType.GROUP_OWNER_CHANGE: {
                // Every member whose role is creator adds a sentence. With no creator nothing is
                // added; with two, both sentences are joined with no separator.
                for (GroupMemberInfoModel item : memberList) {
                    if (item.getRole() != GroupMemberInfoModel.ROLE_CREATOR) {
                        continue;
                    }
                    if (TextUtils.equals(IMSdkManager.getCurrentIMId(), item.getImid())) {
                        stringBuilder.append("你 已成为新群主");
                    } else {
                        stringBuilder.append(String.format("%s 已成为新群主", item.getShowName()));
                    }
                }
                break;
            }
            case BroadcastGroupType.TYPE_GROUP_CHANGE_NOTICE: {
                // The operator name and the notice are joined with no space between them.
                stringBuilder.append(String.format("%s"+"更新群公告【%s】", operatorName, groupInfo.getNotice()));
                break;
            }
            // Same naming as the invite case, except the operator is not skipped, so a member who
            // joined alone is listed even when they are also the operator.
            case BroadcastGroupType.TYPE_MEMBER_JOIN: {
                StringBuilder sb = new StringBuilder();
                for (GroupMemberInfoModel item : memberList) {
                    if (TextUtils.equals(IMSdkManager.getCurrentIMId(), item.getImid())) {
                        sb.append("你");
                        sb.append(",");
                    } else {
                        contactInfo = contactDao.getContactInfoByImId(item.getImid());
                        if (contactInfo != null) {
                            if (!TextUtils.isEmpty(item.getNicknameInGroup()) && TextUtils.isEmpty(contactInfo.getRemark())) {
                                sb.append(item.getNicknameInGroup());
                                sb.append(",");
                            } else {
                                sb.append(contactInfo.getShowName());
                                sb.append(",");
                            }
                        } else {
                            sb.append(item.getShowName());
                            sb.append(",");
                        }
                    }
                }
                if (sb.length() != 0) {
                    sb.deleteCharAt(sb.length() - 1);
                }
                stringBuilder.append(String.format("%s 邀请 %s 入群", operatorName, sb.toString()));
                break;
            }
            // Unknown subtypes leave the builder empty, so the method returns "" for them.
            default:
                break;
        }

        return stringBuilder.toString();
    }
}
