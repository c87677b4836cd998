/*
 * Applies server broadcasts about group changes (joins, removals, leaves, renames, notices,
 * avatar, role and ownership changes, dissolution) to the local database, then tells the UI
 * through broadcasts, session refreshes and listener callbacks. handle() reads the broadcast's
 * subtype and looks up a Task in a table that the constructor fills. Each Task runs its database
 * work through execute() on the repository's transaction executor. Membership changes go through
 * updateAvatar(), which, when the current user created the group, compares the leading member list
 * before and after the change and may upload a combined cover image. The closed flag and the keyed
 * disposables are shared by all of these paths, and close() stops them.
 */
package com.obvetec.sdk.im.module.group.service;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;

import com.obvetec.sdk.base.rx.CombineDispose;
import com.obvetec.sdk.base.utils.CollectionUtils;
import com.obvetec.sdk.im.IMSdkManager;
import com.obvetec.sdk.im.common.im.broadcast.BroadcastSender;
import com.obvetec.sdk.im.common.im.rx3.Rx3Helper;
import com.obvetec.sdk.im.common.utils.NotificationUtils;
import com.obvetec.sdk.im.core.client.RealIMClient;
import com.obvetec.sdk.im.core.code.ChatType;
import com.obvetec.sdk.im.core.entity.BroadcastGroupChangedModel;
import com.obvetec.sdk.im.core.entity.GroupInfoModel;
import com.obvetec.sdk.im.core.entity.GroupMemberInfoModel;
import com.obvetec.sdk.im.core.entity.broadcast.BroadcastMessage;
import com.obvetec.sdk.im.core.entity.model.BroadcastGroupType;
import com.obvetec.sdk.im.database.LocalDBManager;
import com.obvetec.sdk.im.database.client.QIMUserRepository;
import com.obvetec.sdk.im.database.dao.ChatMessageV2Dao;
import com.obvetec.sdk.im.database.dao.GroupInfoDao;
import com.obvetec.sdk.im.database.dao.GroupMemberDao;
import com.obvetec.sdk.im.database.dao.SessionMsgDao;
import com.obvetec.sdk.im.database.po.ChatMessageV2PO;
import com.obvetec.sdk.im.database.po.GroupInfoPo;
import com.obvetec.sdk.im.database.po.GroupMemberJoinResult;
import com.obvetec.sdk.im.database.po.GroupMemberPO;
import com.obvetec.sdk.im.database.po.SessionMsgPo;
import com.obvetec.sdk.im.module.chat.message.MessageListenerProvider;
import com.obvetec.sdk.im.module.group.entity.QIMGroupChangedResult;
import com.obvetec.sdk.im.module.session.service.SessionServiceHelper;
import com.obvetec.sdk.im.service.BaseServiceFactory;
import com.obvetec.sdk.im.service.cache.UserCache;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One handler instance owns a table of Tasks and any in-flight avatar uploads and member syncs. A
 * caller must invoke close() to cancel that work and silence later notifications.
 */
public class GroupBroadcastMessageHandler {

    /**
     * Maps a broadcast subtype to its Task. Subtypes with no entry are ignored by handle().
     */
    private final SparseArray<Task> taskMap = new SparseArray<>();

    /**
     * Once true, notifications, session refreshes and new async work are skipped.
     * compareAndSet(false, false) is used across the class as a read that returns true only while
     * the handler is still open.
     */
    private final AtomicBoolean closed = new AtomicBoolean(false);
    /**
     * Session refreshes are posted here so that SessionService.refreshSession always runs on the
     * main thread, even though the Tasks run on the transaction executor.
     */
    private final Handler mainHandler;
    /**
     * Holds disposables by string key ("update_avatar_<id>" or "sync_group_member_<id>"), so a
     * newer request for the same group can cancel the older one.
     */
    private final CombineDispose combineDispose = new CombineDispose();

    /**
     * The constructor only fills taskMap. Each Task casts the message content to
     * BroadcastGroupChangedModel, so it relies on handle() dispatching only group broadcasts.
     */
    public GroupBroadcastMessageHandler() {
        this.mainHandler = new Handler(Looper.getMainLooper());
        taskMap.append(BroadcastGroupType.TYPE_MEMBER_JOIN, (userRepository, message) -> {
            BroadcastGroupChangedModel body = (BroadcastGroupChangedModel) message.getContent();
            // Everything inside runs on the transaction executor. An exception thrown here is
            // printed and dropped by execute(), not passed back to handle().
            execute(userRepository, () -> {
                GroupMemberDao groupMemberDao = userRepository
                        .getDataBase().groupMemberDao();
                GroupInfoDao groupInfoDao = userRepository
                        .getDataBase().groupInfoDao();
                GroupInfoPo dbGroupInfo = groupInfoDao.getGroupInfoById(body.getGroupInfo()
                        .getId());
                String groupId = body.getGroupInfo().getId();
                // If the group is not stored locally, the message's member list is not used. The
                // full list is fetched from the server by syncGroupMember, which writes it
                // asynchronously.
                if (dbGroupInfo == null) {
                    GroupInfoPo groupInfo = new GroupInfoPo();
                    groupInfo.copy(body.getGroupInfo());
                    // Clears any earlier deleted mark, so a user who rejoins sees the group as
                    // active again.
                    groupInfo.setDeleteStatus(0);
                    groupInfoDao.insertOrUpdate(groupInfo);
                    syncGroupMember(userRepository, body.getGroupInfo().getId());
                } else {
                    dbGroupInfo.copy(body.getGroupInfo());
                    dbGroupInfo.setDeleteStatus(0);
                    groupInfoDao.insertOrUpdate(dbGroupInfo);
                    // Member rows are written inside updateAvatar so that the creator's
                    // leading-member snapshot is taken before the insert and compared after it.
                    updateAvatar(userRepository, body.getGroupInfo().getId(), () -> {
                        GroupMemberPO groupMemberPO = new GroupMemberPO();
                        for (GroupMemberInfoModel model : body.getMemberList()) {
                            // The same PO instance is reused for every member, so reset() runs
                            // before each transform to start from a fresh object.
                            groupMemberPO.reset();
                            groupMemberPO.transform(model);
                            groupMemberPO.setGroupId(groupId);
                            groupMemberPO.setUpdateTime(0L);
                            groupMemberDao.insertOrUpdate(groupMemberPO);
                        }
                    });
                    //通知群成员变化
                    BroadcastSender.sendGroupMemberChanged(body.getGroupInfo().getId());
                }
                // Runs for both the new-group and known-group paths, so a local system message and
                // session update are always produced for a join.
                refreshSessionByMessage(userRepository, message, groupId);
            });
        });

        // Updates only a group that is already stored. It refreshes the session directly, without
        // inserting a local system message, unlike the rename handler.
        taskMap.append(BroadcastGroupType.TYPE_GROUP_CHANGE_AVATAR, (userRepository, message) -> {
            // 重命名群
            GroupInfoDao groupInfoDao = userRepository
                    .getDataBase().groupInfoDao();
            BroadcastGroupChangedModel body = (BroadcastGroupChangedModel) message.getContent();
            execute(userRepository, () -> {
                GroupInfoPo groupInfo = groupInfoDao.getGroupInfoById(body.getGroupInfo()
                        .getId());
                if (groupInfo != null) {
                    groupInfo.copy(body.getGroupInfo());
                    groupInfoDao.update(groupInfo);
                    refreshSession(groupInfo.getGroupId());
                }
            });
        });

        taskMap.append(BroadcastGroupType.TYPE_GROUP_CHANGE_NICKNAME_IN_GROUP, (userRepository, message) -> {
            BroadcastGroupChangedModel body = (BroadcastGroupChangedModel) message.getContent();
            List<GroupMemberInfoModel> memberList = body.getMemberList();
            // An empty or null member list schedules no work and sends no notification.
            if (CollectionUtils.isNotEmpty(memberList)) {
                execute(userRepository, () -> {
                    GroupMemberDao groupMemberDao = userRepository
                            .getDataBase().groupMemberDao();
                    for (GroupMemberInfoModel model : memberList) {
                        // Applies each member's in-group nickname by group id and IM id. Rows that
                        // do not exist are simply not matched.
                        groupMemberDao.updateMemberInfoRemarkByImid(model.getNicknameInGroup(), model
                                .getGroupId(), model.getImid());
                    }
                    //刷新群列表
                    if (closed.compareAndSet(false, false)) {
                        // The cache refresh and the broadcast run only while the handler is open,
                        // but the database updates above always run.
                        UserCache.getInstance().refreshGroupMemberByRemark(memberList);
                        BroadcastSender.sendGroupMemberChanged(body.getGroupInfo().getId());
                    }
                });
            }
        });

        taskMap.append(BroadcastGroupType.TYPE_GROUP_CHANGE_NAME, (userRepository, message) -> {
            GroupInfoDao groupInfoDao = userRepository
                    .getDataBase().groupInfoDao();
            BroadcastGroupChangedModel body = (BroadcastGroupChangedModel) message.getContent();
            execute(userRepository, () -> {
                GroupInfoPo groupPo = groupInfoDao.getGroupInfoById(body.getGroupInfo().getId());
                // An unknown group is skipped completely: no local message, no session refresh, no
                // broadcast.
                if (groupPo != null) {
                    groupPo.copy(body.getGroupInfo());
                    groupInfoDao.update(groupPo);
                    //刷新群信息
                    refreshSessionByMessage(userRepository, message, body.getGroupInfo().getId());
                    //刷新群列表
                    if (closed.compareAndSet(false, false)) {
                        BroadcastSender.sendGroupInfoChanged(body.getGroupInfo().getId());
                    }
                }
            });
        });

        taskMap.append(BroadcastGroupType.TYPE_GROUP_CHANGE_NOTICE, (userRepository, message) -> {
            GroupInfoDao groupInfoDao = userRepository
                    .getDataBase().groupInfoDao();
            BroadcastGroupChangedModel body = (BroadcastGroupChangedModel) message.getContent();
            execute(userRepository, () -> {
                GroupInfoPo groupPo = groupInfoDao.getGroupInfoById(body.getGroupInfo().getId());
                // A notice change updates the stored group and broadcasts, but creates no local
                // chat message.
                if (groupPo != null) {
                    groupPo.copy(body.getGroupInfo());
                    groupInfoDao.update(groupPo);
                    //刷新群列表
                    if (closed.compareAndSet(false, false)) {
                        BroadcastSender.sendGroupInfoChanged(body.getGroupInfo().getId());
                    }
                }
            });
        });

        taskMap.append(BroadcastGroupType.TYPE_DELETE_GROUP, (userRepository, message) -> {
            // 解散群
            BroadcastGroupChangedModel body = (BroadcastGroupChangedModel) message.getContent();
            execute(userRepository, () -> {
                String groupId = body.getGroupInfo().getId();
                //处理群聊刷新逻辑
                refreshSessionByMessage(userRepository, message, groupId);
                // Deletes the group and member rows and cancels any pending member sync for this
                // group.
                deleteGroup(userRepository, groupId);
                //通知群列表变化
                if (closed.compareAndSet(false, false)) {
                    BroadcastSender.sendGroupInfoChanged(body.getGroupInfo().getId());
                }
            });
        });

        taskMap.append(BroadcastGroupType.TYPE_MEMBER_REMOVE, (userRepository, message) -> {
            // 踢人
            BroadcastGroupChangedModel body = (BroadcastGroupChangedModel) message.getContent();
            List<GroupMemberInfoModel> memberList = body.getMemberList();
            if (CollectionUtils.isNotEmpty(memberList)) {
                execute(userRepository, () -> {
                    GroupInfoDao groupInfoDao = userRepository
                            .getDataBase().groupInfoDao();
                    GroupMemberDao groupMemberDao = userRepository
                            .getDataBase().groupMemberDao();

                    // Collects the removed IM ids as a comma-prefixed list. For example, members
                    // u1 and u2 give ",u1,u2", which later becomes ["u1", "u2"].
                    StringBuilder sb = new StringBuilder();
                    boolean isSelfOut = false;
                    for (GroupMemberInfoModel model : memberList) {
                        sb.append(",").append(model.getImid());
                        //判断是否踢的是自己
                        if (TextUtils.equals(IMSdkManager.getCurrentIMId(), model.getImid())) {
                            isSelfOut = true;
                            // Stopping early leaves sb partial, but sb is only read in the
                            // not-self branch, where the loop never breaks.
                            break;
                        }
                    }

                    //处理群会话更新
                    refreshSessionByMessage(userRepository, message, body.getGroupInfo()
                            .getId());

                    // If the current user was removed, the whole group is dropped locally instead
                    // of trimming members.
                    if (isSelfOut) {
                        //真的退群了
                        deleteGroup(userRepository, body.getGroupInfo().getId());
                    } else {
                        //更新群成员数量
                        GroupInfoPo groupInfo = groupInfoDao.getGroupInfoById(body.getGroupInfo()
                                .getId());
                        // The stored group is updated only if it exists and has delete status 0,
                        // so a group already marked deleted is not brought back.
                        if (groupInfo != null && groupInfo.getDeleteStatus() == 0) {
                            groupInfo.copy(body.getGroupInfo());
                            groupInfo.setDeleteStatus(0);
                            groupInfoDao.insertOrUpdate(groupInfo);
                        }

                        //更新成员列表
                        updateAvatar(userRepository, body.getGroupInfo().getId(), () -> {
                            String value = sb.toString();
                            if (!TextUtils.isEmpty(value)) {
                                // substring(1) drops the leading comma before splitting. The
                                // emptiness check guards against an empty string, although the
                                // outer non-empty list check makes that unlikely.
                                groupMemberDao.deleteMemberByIds(body.getGroupInfo().getId(),
                                        value.substring(1).split(","));
                            }
                        });
                    }
                    // Unlike most handlers, this broadcast is sent without checking closed, in
                    // both the self-removed and other-removed branches.
                    BroadcastSender.sendGroupInfoChanged(body.getGroupInfo().getId());
                });
            }
        });

        taskMap.append(BroadcastGroupType.TYPE_INVITER_MEMBER, (userRepository, message) -> {
            BroadcastGroupChangedModel body = (BroadcastGroupChangedModel) message.getContent();
            execute(userRepository, () -> {
                GroupInfoDao groupInfoDao = userRepository
                        .getDataBase().groupInfoDao();
                GroupMemberDao groupMemberDao = userRepository
                        .getDataBase().groupMemberDao();
                GroupInfoPo groupInfo = groupInfoDao.getGroupInfoById(body.getGroupInfo().getId());
                // A group that is missing or has delete status 1 falls to the else branch. That
                // branch writes a new row and reloads members from the server instead of trusting
                // the message's list.
                if (groupInfo != null && groupInfo.getDeleteStatus() != 1) {
                    groupInfo.copy(body.getGroupInfo());
                    groupInfo.setDeleteStatus(0);
                    // Inside this block the group row is saved after the member rows, within the
                    // same updateAvatar bracket.
                    updateAvatar(userRepository, groupInfo.getGroupId(), () -> {
                        GroupMemberPO groupMemberPO = new GroupMemberPO();
                        for (GroupMemberInfoModel model : body.getMemberList()) {
                            groupMemberPO.reset();
                            groupMemberPO.transform(model);
                            // The group id comes from the message body, not from the model, so
                            // every inserted member is tied to this group.
                            groupMemberPO.setGroupId(body.getGroupInfo().getId());
                            groupMemberDao.insertOrUpdate(groupMemberPO);
                        }
                        groupInfoDao.insertOrUpdate(groupInfo);
                    });
                    //通知群成员变化
                    BroadcastSender.sendGroupMemberChanged(groupInfo.getGroupId());
                } else {
                    GroupInfoPo groupPo = new GroupInfoPo();
                    groupPo.copy(body.getGroupInfo());
                    groupPo.setDeleteStatus(0);
                    groupInfoDao.insertOrUpdate(groupPo);
                    // Starts an asynchronous fetch. Member rows appear later, and onComplete sends
                    // the member-changed broadcast.
                    syncGroupMember(userRepository, body.getGroupInfo().getId());
                }
                refreshSessionByMessage(userRepository, message, body.getGroupInfo().getId());
            });
        });

        taskMap.append(BroadcastGroupType.TYPE_MEMBER_LEAVE, (userRepository, message) -> {
            //有成员退群
            BroadcastGroupChangedModel body = (BroadcastGroupChangedModel) message.getContent();
            // For a leave, the operator is treated as the member who left. Their IM id decides
            // whether the current user left and which row to delete.
            GroupMemberInfoModel selfMember = body.getOperator();
            // The DAOs and body fields are read on the calling thread, and the lambda below
            // captures them for use on the transaction executor.
            GroupMemberDao groupMemberDao = userRepository
                    .getDataBase().groupMemberDao();
            GroupInfoModel groupInfoModel = body.getGroupInfo();
            GroupInfoDao groupInfoDao = userRepository.getDataBase().groupInfoDao();
            execute(userRepository, () -> {
                //处理群聊刷新逻辑
                refreshSessionByMessage(userRepository, message, groupInfoModel.getId());
                // If the current user is the one who left, all local data for the group is
                // removed.
                if (TextUtils.equals(IMSdkManager.getCurrentIMId(), selfMember.getImid())) {
                    //真的退群了
                    deleteGroup(userRepository, groupInfoModel.getId());
                } else {
                    //更新群成员数量
                    GroupInfoPo groupInfo = groupInfoDao.getGroupInfoById(body.getGroupInfo().getId());
                    if (groupInfo != null && groupInfo.getDeleteStatus() == 0) {
                        groupInfo.copy(body.getGroupInfo());
                        groupInfo.setDeleteStatus(0);
                        groupInfoDao.insertOrUpdate(groupInfo);
                    }

                    //更新成员列表
                    updateAvatar(userRepository, body.getGroupInfo().getId(), () -> groupMemberDao
                            .deleteMemberByIds(body.getGroupInfo().getId(), new String[] {
                                    selfMember
                                            .getImid()
                            }));
                }

                //通知群信息变化
                if (closed.compareAndSet(false, false)) {
                    BroadcastSender.sendGroupInfoChanged(groupInfoModel.getId());
                }
            });
        });

        taskMap.append(BroadcastGroupType.GROUP_MANAGER_CHANGE, (userRepository, message) -> {
            //取消群管理
            BroadcastGroupChangedModel body = (BroadcastGroupChangedModel) message.getContent();
            List<GroupMemberInfoModel> removeList = body.getMemberList();
            // Each listed member's role is written as sent in the message. An empty list still
            // produces the local message and the broadcast.
            execute(userRepository, () -> {
                if (CollectionUtils.isNotEmpty(removeList)) {
                    for (GroupMemberInfoModel model : removeList) {
                        SessionServiceHelper.updateGroupMemberRole(userRepository, model.getRole(), model
                                .getGroupId(), model.getImid());
                    }
                }
                //处理群聊刷新逻辑
                refreshSessionByMessage(userRepository, message, body.getGroupInfo().getId());
                //通知群管理员变化
                if (closed.compareAndSet(false, false)) {
                    BroadcastSender.sendGroupManagerChanged(body.getGroupInfo().getId());
                }
            });
        });

        taskMap.append(BroadcastGroupType.GROUP_OWNER_CHANGE, (userRepository, message) -> {
            //指定群管理员
            execute(userRepository, () -> {
                BroadcastGroupChangedModel body = (BroadcastGroupChangedModel) message.getContent();
                List<GroupMemberInfoModel> memberList = body.getMemberList();
                String groupId = body.getGroupInfo().getId();
                // The new roles are written before updateAvatar checks the current user's role. So
                // if this message makes the current user the creator, the snapshot is taken under
                // the new role.
                if (CollectionUtils.isNotEmpty(memberList)) {
                    for (GroupMemberInfoModel model : memberList) {
                        SessionServiceHelper.updateGroupMemberRole(userRepository, model.getRole(), groupId, model.getImid());
                    }
                }

                updateAvatar(userRepository, groupId, () -> {
                    // Inside the bracket, the operator is demoted to ROLE_NORMAL, applied after
                    // the member list's roles.
                    GroupMemberInfoModel model = body.getOperator();
                    if (model != null) {
                        SessionServiceHelper.updateGroupMemberRole(userRepository, GroupMemberInfoModel.ROLE_NORMAL, groupId, model.getImid());
                    }
                });

                //处理群聊刷新逻辑
                refreshSessionByMessage(userRepository, message, body.getGroupInfo().getId());
                //通知群管理员变化
                if (closed.compareAndSet(false, false)) {
                    BroadcastSender.sendGroupManagerChanged(body.getGroupInfo().getId());
                }
            });
        });
    }

    /**
     * closed is set, then pending avatar uploads and member syncs are disposed. Posted
     * refreshSession runnables still run, but see closed and skip.
     */
    public void close() {
        // Only the first call changes the flag. A repeated close() leaves it true and just
        // disposes again.
        closed.compareAndSet(false, true);
        combineDispose.disposeAll();
    }

    /**
     * Must run on the transaction executor: it writes a local chat message for the broadcast and
     * creates or updates the group's session from that message.
     */
    private void refreshSessionByMessage(QIMUserRepository userRepository, BroadcastMessage message,
            String groupId) {
        SessionMsgDao sessionMsgDao = userRepository.getDataBase().sessionMsgDao();
        ChatMessageV2Dao chatMessageV2Dao = userRepository.getDataBase().chatMessageV2Dao();
        // The message id is reused from the broadcast, and the visible text is built from the
        // change model by GroupChatService.
        ChatMessageV2PO messagePo = SessionServiceHelper.createLocalMessage(userRepository, 0L, message.getMsgId(), 1, groupId, GroupChatService.getBroadcastActionContent((BroadcastGroupChangedModel) message.getContent()));
        chatMessageV2Dao.insertChatMessage(messagePo);

        // Listeners are notified right after the insert, before the session row is updated.
        MessageListenerProvider.getInstance().notifyAttachMessage(messagePo);

        // Passes the existing group session (it may be absent) so that SessionServiceHelper can
        // decide whether to create or update it. A null result means nothing is saved or
        // refreshed.
        SessionMsgPo session = SessionServiceHelper.createOrUpdateSession(
                userRepository,
                sessionMsgDao.getSessionPo(ChatType.GROUP, groupId),
                messagePo, 1);

        if (session != null) {
            // The subscribe notification is sent before the session is persisted and before the UI
            // refresh is posted.
            NotificationUtils.sendSubscribeMsg(session);
            sessionMsgDao.insertOrUpdate(session);
            refreshSession(groupId);
        }
    }

    /**
     * Brackets a member change. Only when the current user is the group's creator does it read the
     * limited member list (arguments 0 and 9) before and after consumer.apply(), then compare the
     * two. For any other user, or if the user is not in the group, the consumer just runs.
     */
    public void updateAvatar(QIMUserRepository userRepository, String groupId, Consumer consumer) {
        GroupMemberDao groupMemberDao = userRepository.getDataBase()
                .groupMemberDao();
        GroupMemberPO currentUser = groupMemberDao.getMemberInfoByImid(groupId, IMSdkManager.getCurrentIMId());
        List<GroupMemberJoinResult> prevList = null;
        if (currentUser != null && currentUser.getRole() == GroupMemberInfoModel.ROLE_CREATOR) {
            prevList = groupMemberDao.getMemberJoinContactListLimit(groupId, 0, 9);
        }
        // A null consumer is allowed. A creator then compares two identical reads, which are equal
        // unless the table changed in between.
        if (consumer != null) {
            consumer.apply();
        }
        if (prevList != null) {
            List<GroupMemberJoinResult> nextList = groupMemberDao.getMemberJoinContactListLimit(groupId, 0, 9);
            maybeUpdateGroupAvatar(userRepository, groupId, prevList, nextList);
        }
    }

    /**
     * Rebuilds the avatar only if the leading members changed. For example, prev [a, b, c] and
     * next [a, c, d] differ at index 1, and prev [a, b] and next [a, b, c] differ in size.
     */
    public void maybeUpdateGroupAvatar(
            QIMUserRepository userRepository, String groupId,
            List<GroupMemberJoinResult> prevList, List<GroupMemberJoinResult> nextList
    ) {
        boolean needUpdate = prevList.size() != nextList.size();
        if (!needUpdate) {
            // Equal sizes let the loop index both lists safely. Two empty lists mean no update.
            if (!prevList.isEmpty()) {
                for (int i = 0; i < prevList.size(); i++) {
                    if (!TextUtils.equals(prevList.get(i).getImId(), nextList.get(i).getImId())) {
                        needUpdate = true;
                        break;
                    }
                }
            }
        }

        // No upload starts after close(), even if the members changed.
        if (needUpdate && closed.compareAndSet(false, false)) {
            updateGroupAvatar(userRepository, groupId, nextList);
        }
    }

    /**
     * Combines the members' avatar URLs into one image, uploads it as the group cover, stores the
     * server's updated group info, and then acknowledges the broadcast.
     */
    private void updateGroupAvatar(QIMUserRepository userRepository, String groupId, List<GroupMemberJoinResult> list) {
        final String key = "update_avatar_" + groupId;

        // Cancels any upload still running for this group before starting a new one, so the latest
        // member list wins. An empty list only cancels.
        combineDispose.dispose(key);
        if (list.isEmpty()) {
            return;
        }

        // Called before the URLs are read, so the avatars taken below are the ones present after
        // this call.
        SessionServiceHelper.handleGroupMemberList(list);
        String[] urls = new String[list.size()];
        for (int i = 0; i < list.size(); i++) {
            // URL order follows the member list order, so the combined image keeps the same member
            // order as the comparison.
            urls[i] = list.get(i).getAvatar();
        }

        new UploadCombineBitmapSingle(urls)
                .flatMap(s -> {
                    GroupInfoModel groupInfo = new GroupInfoModel();
                    groupInfo.setId(groupId);
                    groupInfo.setCover(s);
                    return Single.<QIMGroupChangedResult>create(emitter -> {
                        // Converts the group manager's callback into the Single through
                        // Rx3Helper.valueCallback, which emits the QIMGroupChangedResult.
                        RealIMClient.getGroupManager().updateGroupInfo(groupInfo, Rx3Helper.valueCallback(emitter));
                    });
                })
                .flatMap(result -> {
                    // Runs on the transaction scheduler so that the local group update is
                    // serialized with the Tasks' database work.
                    return Single.fromCallable(() -> {
                        GroupInfoDao groupInfoDao = userRepository
                                .getDataBase().groupInfoDao();
                        GroupInfoPo groupInfo = groupInfoDao.getGroupInfoById(groupId);
                        // If the group was deleted locally while the upload ran, the broadcast is
                        // still acknowledged, and "" is returned instead of the id.
                        if (groupInfo == null) {
                            RealIMClient.getMessageManager().sendBroadcastMessage(result.getBroadcastId(), null);
                            return "";
                        }
                        groupInfo.copy(result.getGroupInfo());
                        groupInfoDao.update(groupInfo);
                        RealIMClient.getMessageManager().sendBroadcastMessage(result.getBroadcastId(), null);
                        return groupId;
                    }).subscribeOn(userRepository.transactionScheduler());
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SingleObserver<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Registers the disposable under the group key first, then disposes it at
                        // once if close() has already happened. This covers a close that lands
                        // between the earlier check and subscription.
                        combineDispose.addDispose(key, d);
                        if (!closed.compareAndSet(false, false)) {
                            d.dispose();
                        }
                    }

                    @Override
                    public void onSuccess(String s) {
                        if (closed.compareAndSet(false, false)) {
                            //刷新群信息
                            refreshSession(groupId);
                            BroadcastSender.sendGroupInfoChanged(groupId);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    /**
     * Replaces any running member sync for this group with a new server fetch. The fetched members
     * are written on the transaction scheduler.
     */
    public void syncGroupMember(QIMUserRepository userRepository, String groupId) {
        combineDispose.dispose(generationSyncGroupKey(groupId));
        BaseServiceFactory.getInstance().getGroupServiceV2()
                .getMemberListByGroupId(groupId, null, null)
                .subscribeOn(Schedulers.io())
                .flatMap(memberList -> {
                    // An empty or null server list is turned into an error, which onError
                    // swallows, so no member-changed broadcast is sent.
                    if (CollectionUtils.isEmpty(memberList)) {
                        return Observable.error(new RuntimeException());
                    } else {
                        return Observable.fromCallable(() -> {
                            GroupMemberPO groupMemberPO = new GroupMemberPO();
                            // One reused PO is reset for each member, as in the join handler.
                            for (GroupMemberInfoModel model : memberList) {
                                groupMemberPO.reset();
                                groupMemberPO.transform(model);
                                groupMemberPO.setGroupId(groupId);
                                userRepository.getDataBase().groupMemberDao()
                                        .insertOrUpdate(groupMemberPO);
                            }
                            return "";
                        }).subscribeOn(userRepository.transactionScheduler());
                    }
                })
                .observeOn(Schedulers.io())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        // Same register-then-check pattern as the avatar upload, so close() or
                        // deleteGroup can cancel this sync by its key.
                        combineDispose.addDispose(generationSyncGroupKey(groupId), d);
                        if (!closed.compareAndSet(false, false)) {
                            d.dispose();
                        }
                    }

                    @Override
                    public void onNext(String s) {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {
                        BroadcastSender.sendGroupMemberChanged(groupId);
                    }
                });
    }

    /**
     * Posts to the main looper and checks closed when the post runs, not when it is queued.
     */
    private void refreshSession(String groupId) {
        mainHandler.post(() -> {
            if (closed.compareAndSet(false, false)) {
                BaseServiceFactory.getInstance()
                        .getSessionService()
                        .refreshSession(1, groupId);
            }
        });
    }

    private void deleteGroup(QIMUserRepository userRepository, String groupId) {
        userRepository.getDataBase().groupInfoDao().deleteByGroupId(groupId);
        userRepository.getDataBase().groupMemberDao().deleteAllByGroupId(groupId);
        // Cancels a member sync still in progress for this group, so its later steps do not run
        // against the deleted group.
        combineDispose.dispose(generationSyncGroupKey(groupId));
    }

    private String generationSyncGroupKey(String groupId) {
        return "sync_group_member_" + groupId;
    }

    /**
     * Entry point for a group broadcast. It gets the current user repository from LocalDBManager
     * when called and does nothing for an unknown subtype.
     */
    public void handle(BroadcastMessage message) {
        BroadcastGroupChangedModel body = (BroadcastGroupChangedModel) message.getContent();
        Task task = taskMap.get(body.getSubType());
        if (task != null) {
            task.execute(LocalDBManager.getInstance().getUserRepository(), message);
        }
    }

    /**
     * Queues work on the repository's transaction executor and catches any Exception, printing it.
     * One bad broadcast does not stop the tasks queued after it.
     */
    private void execute(QIMUserRepository userRepository, Runnable command) {
        userRepository.transactionExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    command.run();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * One handler per broadcast subtype. Each receives the repository chosen in handle() and the
     * raw message.
     */
    public interface Task {
        void execute(QIMUserRepository userRepository, BroadcastMessage message);
    }

    /**
     * The member change that updateAvatar brackets between its before and after snapshots.
     */
    public interface Consumer {
        void apply();
    }
}
