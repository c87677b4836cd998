/*
 * Compares the locally stored groups and group members with the hashes in the ready result, then
 * downloads again whatever differs. startSync runs checkSync on the transaction scheduler and then
 * starts two branches side by side: a paged refresh of the group list, and a member sync that
 * walks the mismatched group ids one index at a time. Each branch calls checkCompleteTask once
 * when it ends, and the shared counter reaching 2 requests offline messages and stops the task.
 * stop sets a flag and disposes the held subscriptions, and later steps check isRunning before
 * going on. After each group's members are stored, a creator of the group compares the first
 * member rows before and after to decide on an avatar update.
 */
package com.obvetec.sdk.im.service.sync.task;

import android.text.TextUtils;

import com.obvetec.sdk.base.utils.CollectionUtils;
import com.obvetec.sdk.base.utils.ConvertGson;
import com.obvetec.sdk.base.utils.LogUtils;
import com.obvetec.sdk.base.utils.MD5Utils;
import com.obvetec.sdk.base.utils.RandomUtils;
import com.obvetec.sdk.im.IMSdkManager;
import com.obvetec.sdk.im.common.im.exception.IMSDKException;
import com.obvetec.sdk.im.common.utils.pingyin.Strings;
import com.obvetec.sdk.im.core.IValueCallback;
import com.obvetec.sdk.im.core.caught.ErrorInfo;
import com.obvetec.sdk.im.core.code.ChatType;
import com.obvetec.sdk.im.core.entity.GroupInfoModel;
import com.obvetec.sdk.im.core.entity.GroupMemberInfoModel;
import com.obvetec.sdk.im.database.client.QIMUserRepository;
import com.obvetec.sdk.im.database.dao.GroupInfoDao;
import com.obvetec.sdk.im.database.dao.GroupMemberDao;
import com.obvetec.sdk.im.database.dao.SessionMsgDao;
import com.obvetec.sdk.im.database.po.GroupInfoPo;
import com.obvetec.sdk.im.database.po.GroupMemberJoinResult;
import com.obvetec.sdk.im.database.po.GroupMemberPO;
import com.obvetec.sdk.im.database.po.SessionMsgPo;
import com.obvetec.sdk.im.module.chat.message.ChatMessageManager;
import com.obvetec.sdk.im.module.group.GroupManager;
import com.obvetec.sdk.im.module.group.entity.QIMReadyResult;
import com.obvetec.sdk.im.module.session.entity.SessionRemindType;
import com.obvetec.sdk.im.service.BaseServiceFactory;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.core.SingleOnSubscribe;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 同步群和群成员
 *
 */
public class SyncGroupTask implements ISyncTask {

    private final QIMUserRepository mUserRepository;
    private final GroupMemberDao mGroupMemberDao;
    private final GroupInfoDao mGroupInfoDao;
    private final SessionMsgDao mSessionMsgDao;
    /**
     * Counts finished branches, one for the group list and one for the members; checkCompleteTask
     * ends the task when it reaches 2.
     */
    private final AtomicInteger mCompleteTaskAtInteger = new AtomicInteger(0);
    /**
     * Stop flag, false while the task runs; once true, isRunning returns false and pending steps
     * stop chaining.
     */
    private final AtomicBoolean mStopAtomicBoolean = new AtomicBoolean(false);

    /**
     * Random six-character suffix so log lines from separate instances of this task differ.
     */
    private final String NAME = "SyncGroupTask " + RandomUtils.generateRandomString(6);

    /**
     * Server-side snapshot holding the group hash and the per-group member hashes that checkSync
     * compares against local data.
     */
    private final QIMReadyResult readyResult;
    /**
     * Held so stop can dispose the group list refresh.
     */
    private Disposable groupDisposable;

    /**
     * Replaced by each group's member subscription, so stop disposes only the most recent one.
     */
    private Disposable memberDisposable;

    private Disposable checkDisposable;

    /**
     * The three DAOs are taken from the repository's database once and reused by every step.
     */
    public SyncGroupTask(final QIMUserRepository userRepository, final QIMReadyResult readyResult) {
        mUserRepository = userRepository;
        mGroupMemberDao = userRepository.getDataBase().groupMemberDao();
        mGroupInfoDao = userRepository.getDataBase().groupInfoDao();
        mSessionMsgDao = userRepository.getDataBase().sessionMsgDao();
        this.readyResult = readyResult;
    }

    /**
     * 结束任务
     */
    @Override
    public void stop() {
        // compareAndSet only moves false to true; calling stop again leaves the flag set and
        // disposes the subscriptions again.
        mStopAtomicBoolean.compareAndSet(false, true);
        if (groupDisposable != null) {
            groupDisposable.dispose();
        }
        if (memberDisposable != null) {
            memberDisposable.dispose();
        }
        if (checkDisposable != null) {
            checkDisposable.dispose();
        }
    }

    /**
     * 是否正在运行
     *
     * @return true 正在运行，false 不是在运行
     */
    @Override
    public boolean isRunning() {
        // compareAndSet(false, false) succeeds exactly when the flag is still false, so this is a
        // read that returns true until stop is called.
        return mStopAtomicBoolean.compareAndSet(false, false);
    }

    /**
     * Entry point; only the check subscription is created here, and the two branches start from
     * its success callback.
     */
    public void startSync() {
        LogUtils.d("SyncService", NAME + ": 开始检查同步");
        checkSync()
                .observeOn(Schedulers.io())
                .subscribe(new SingleObserver<SyncInfo>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        checkDisposable = d;
                    }

                    @Override
                    public void onSuccess(SyncInfo value) {
                        LogUtils.d("SyncService", NAME + ": 检查同步成功");
                        // The group branch and the member branch below start independently and can
                        // finish in either order; the counter in checkCompleteTask joins them.
                        if (value.syncGroup) {
                            LogUtils.d("SyncService", NAME + ": 需要同步群,开始同步");
                            refreshGroupInfoList();
                        } else {
                            LogUtils.d("SyncService", NAME + ": 群已经是最新的");
                            // A branch with nothing to sync counts itself finished at once; with
                            // both unchanged, the two calls reach 2 and the task completes
                            // immediately.
                            checkCompleteTask();
                        }
                        if (CollectionUtils.isNotEmpty(value.syncGroupMemberIds)) {
                            LogUtils.d("SyncService", NAME + ": 有需要同步的群成员" + ConvertGson.toJson(value.syncGroupMemberIds));
                            syncGroupMemberInfo(value.syncGroupMemberIds, 0);
                        } else {
                            LogUtils.d("SyncService", NAME + ": 群成员已经是最新的");
                            checkCompleteTask();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.d("SyncService", NAME + ": 检查同步失败");
                        // A failed check stops the task without counting completion, so offline
                        // messages are not requested.
                        stop();
                    }
                });
    }

    /**
     * 同步群成员
     */
    private void syncGroupMember() {
        // Collects every local group id in id order and runs the member sync over all of them on
        // an io thread; the emitter is never signalled.
        Single.create(new SingleOnSubscribe<Object>() {
            @Override
            public void subscribe(SingleEmitter<Object> emitter) throws Throwable {
                List<GroupInfoPo> groupListAllOrderById = mGroupInfoDao.getGroupListAllOrderById();
                List<String> groupIds = new ArrayList<>();
                for (GroupInfoPo po : groupListAllOrderById) {
                    groupIds.add(po.getGroupId());
                }
                syncGroupMemberInfo(groupIds, 0);
            }
        })
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

    /**
     * 刷新群信息列表
     */
    public void refreshGroupInfoList() {
        // Pages through the server group list and stores it; completion or failure counts as the
        // group branch finishing.
        startRefreshGroupList()
                .observeOn(Schedulers.io())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        groupDisposable = d;
                    }

                    @Override
                    public void onNext(String s) {
                        LogUtils.d("SyncService", NAME + ": 群同步中,群");
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.d("SyncService", NAME + ": sdk群列表同步失败");
                        // A failed refresh still counts as finished, so the member branch alone
                        // can still complete the task.
                        checkCompleteTask();
                    }

                    @Override
                    public void onComplete() {
                        LogUtils.d("SyncService", NAME + ": sdk群列表同步成功");
                        // After stop, completion is not counted.
                        if (isRunning()) {
                            checkCompleteTask();
                        }
                    }
                });
    }

    /**
     * 同步群成员信息
     *
     * @param requestSyncGroupIds 新数据中需要同步的群ID
     * @param index               当前操作的群ID的索引
     */
    private void syncGroupMemberInfo(final List<String> requestSyncGroupIds, final int index) {
        // An empty id list ends the member branch at once; otherwise index must be a valid
        // position in the list.
        if (requestSyncGroupIds.size() == 0) {
            checkCompleteTask();
            return;
        }
        final String groupId = requestSyncGroupIds.get(index);
        LogUtils.d("SyncService", NAME + ": 同步群成员,群->" + groupId);
        // Before syncing, reads the joined member rows with arguments 0 and 9 on the query
        // executor; the same query runs after the sync, so the two lists can be compared for the
        // avatar check.
        mUserRepository.queryExecutor().execute(() -> {
            LogUtils.d("SyncService", NAME + ": 确定旧的群成员,群->" + groupId);

            List<GroupMemberJoinResult> memberJoinContactList = mGroupMemberDao.getMemberJoinContactListLimit(groupId, 0, 9);
            syncGroupMemberInfo(memberJoinContactList, requestSyncGroupIds, index);
        });
    }

    private void syncGroupMemberInfo(List<GroupMemberJoinResult> oldMemberList,
                                     List<String> requestSyncGroupIds,
                                     int index) {
        // If stopped between steps, the chain ends here without counting the member branch.
        if (!isRunning()) {
            return;
        }
        final String groupId = requestSyncGroupIds.get(index);
        rxSyncGroupMember(groupId)
                .observeOn(Schedulers.io())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        memberDisposable = d;
                    }

                    @Override
                    public void onNext(String s) {
                        LogUtils.d("SyncService", NAME + ": 群成员同步中,群->" + groupId);
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.d("SyncService", NAME + ": 同步群成员失败,已结束任务,群->" + groupId);
                        // One group's failure ends the whole member chain: remaining groups are
                        // skipped and the branch is counted finished.
                        checkCompleteTask();
                    }

                    @Override
                    public void onComplete() {
                        LogUtils.d("SyncService", NAME + ": 同步群成员成功,群->" + groupId);
                        ensureGroupAvatarBeforeNextSync(oldMemberList, requestSyncGroupIds, index);
                    }
                });
    }

    /**
     * Runs on the transaction executor after a group's members are stored, then always hands over
     * to nextGroupMemberSync unless the task was stopped.
     */
    private void ensureGroupAvatarBeforeNextSync(final List<GroupMemberJoinResult> oldMemberList,
                                                 List<String> syncGroupMemberIds,
                                                 int index) {
        if (!isRunning()) {
            return;
        }
        final String groupId = syncGroupMemberIds.get(index);
        LogUtils.d("SyncService", NAME + ": 比较与旧成员的顺序，看是否更新群头像,群->" + groupId);
        mUserRepository.transactionExecutor().execute(() -> {
            GroupMemberPO po = mGroupMemberDao.getMemberInfoByImid(groupId, IMSdkManager.getCurrentIMId());
            // 角色 3 为群主
            if (po == null || po.getRole() != GroupMemberInfoModel.ROLE_CREATOR) {
                LogUtils.d("SyncService", NAME + ": 我不是群主，不需要更新群头像,群->" + groupId);
                nextGroupMemberSync(syncGroupMemberIds, index);
                return;
            }
            List<GroupMemberJoinResult> memberJoinContactList = mGroupMemberDao.getMemberJoinContactListLimit(groupId, 0, 9);
            boolean needUpdateAvatar = false;
            // Any difference in count or order means an update; e.g. 9 old rows against 8 new
            // ones, or equal sizes with a different imId at position 2. Two empty lists mean no
            // update.
            if (oldMemberList.size() != memberJoinContactList.size()) {
                needUpdateAvatar = true;
            } else {
                if (!oldMemberList.isEmpty()) {
                    for (int i = 0; i < oldMemberList.size(); ++i) {
                        GroupMemberJoinResult oldMemberJoinResult = oldMemberList.get(i);
                        GroupMemberJoinResult newMemberJoinResult = memberJoinContactList.get(i);
                        if (!TextUtils.equals(oldMemberJoinResult.getImId(), newMemberJoinResult.getImId())) {
                            needUpdateAvatar = true;
                            break;
                        }
                    }
                }
            }
            // Checked again because stop may have been called while the queries ran.
            if (isRunning() && needUpdateAvatar) {
                LogUtils.d("SyncService", NAME + ": 我是群主，发生了群头像变动,需要更新群头像,群->" + groupId);
                BaseServiceFactory.getInstance().getGroupServiceV2().forceUpdateAvatar(groupId);
            }
            nextGroupMemberSync(syncGroupMemberIds, index);
        });
    }

    /**
     * Advances the member chain; once the task is stopped, nothing further is scheduled or
     * counted.
     */
    private void nextGroupMemberSync(List<String> syncGroupMemberIds, int index) {
        if (isRunning()) {
            // The last index ends the branch; e.g. with 3 ids, index 2 completes while index 0 or
            // 1 moves on to the next id.
            if (index == syncGroupMemberIds.size() - 1) {
                LogUtils.d("SyncService", NAME + ": 同步群成员全部完毕");
                checkCompleteTask();
            } else {
                syncGroupMemberInfo(syncGroupMemberIds, index + 1);
            }
        }
    }

    /**
     * 检查任务完成情况
     */
    private void checkCompleteTask() {
        // Called once by each branch; the counter joins the group and member branches.
        LogUtils.d("SyncService", NAME + " == checkCompleteTask == : mCompleteTaskAtInteger" + mCompleteTaskAtInteger.get());
        // isRunning is tested first, so calls after stop never increment; the equality check fires
        // only on the second call.
        if (isRunning() && mCompleteTaskAtInteger.incrementAndGet() == 2) {
            LogUtils.d("SyncService", NAME + ": 同步任务完成");
            ChatMessageManager.getInstance().requestOfflineMsgList();
            stop();
        }
    }

    /**
     * Builds a SyncInfo by hashing local data in the same layout as the server hashes and
     * comparing.
     */
    private Single<SyncInfo> checkSync() {
        return Single.fromCallable(() -> {
                    // With no group hash, all local groups and members are deleted and an empty
                    // SyncInfo is returned, so neither branch syncs anything.
                    if (Strings.isNullOrEmpty(readyResult.getGroupHash())) {
                        mGroupInfoDao.deleteRealAll();
                        mGroupMemberDao.deleteRealAll();
                        return new SyncInfo();
                    }
                    SyncInfo syncInfo = new SyncInfo();
                    StringBuilder updateTimeSb = new StringBuilder();
                    List<GroupInfoPo> groupInfoPoList = mGroupInfoDao.getGroupListAllOrderById();
                    updateTimeSb.setLength(0);
                    boolean isFirst = true;
                    // Layout: groups A updated at 10 and B updated at 20 give "A+10+B+20"; the
                    // first entry adds id and "+", later ones add "+", id and "+", then each adds
                    // its update time.
                    for (GroupInfoPo groupInfoPo : groupInfoPoList) {
                        if (isFirst) {
                            updateTimeSb.append(groupInfoPo.getGroupId());
                            updateTimeSb.append("+");
                            isFirst = false;
                        } else {
                            updateTimeSb.append("+");
                            updateTimeSb.append(groupInfoPo.getGroupId());
                            updateTimeSb.append("+");
                        }
                        updateTimeSb.append(groupInfoPo.getSdkUpdateTime());
                    }
                    final String groupHashMd5 = MD5Utils.backMD5(updateTimeSb.toString());
                    // Compared case-insensitively, since both sides are lowercased before the
                    // comparison.
                    syncInfo.syncGroup = !TextUtils.equals(readyResult.getGroupHash().toLowerCase(), groupHashMd5.toLowerCase());

                    // Only groups with a non-empty server hash are checked; local members are
                    // ordered by imId and laid out like the groups, and no local members gives an
                    // empty string to hash.
                    if (CollectionUtils.isNotEmpty(readyResult.getGroupMemberHashList())) {
                        for (QIMReadyResult.GroupMemberHash groupMemberHash : readyResult.getGroupMemberHashList()) {
                            if (Strings.isNotEmpty(groupMemberHash.getHash())) {
                                List<GroupMemberPO> groupMemberPOList = mGroupMemberDao.getMemberListOrderByImid(groupMemberHash.getGroupId());
                                updateTimeSb.setLength(0);
                                if (CollectionUtils.isNotEmpty(groupMemberPOList)) {
                                    boolean firstM = true;
                                    for (GroupMemberPO po : groupMemberPOList) {
                                        if (firstM) {
                                            updateTimeSb.append(po.getImId());
                                            updateTimeSb.append("+");
                                            firstM = false;
                                        } else {
                                            updateTimeSb.append("+");
                                            updateTimeSb.append(po.getImId());
                                            updateTimeSb.append("+");
                                        }
                                        updateTimeSb.append(po.getSdkUpdateTime());
                                    }
                                }
                                final String memberHashMd5 = MD5Utils.backMD5(updateTimeSb.toString()).toLowerCase();
                                if (!groupMemberHash.getHash().toLowerCase().equals(memberHashMd5)) {
                                    // A mismatched member hash adds that group to the ids the
                                    // member branch will sync.
                                    syncInfo.syncGroupMemberIds.add(groupMemberHash.getGroupId());
                                }
                            }
                        }
                    }
                    return syncInfo;
                })
                .subscribeOn(mUserRepository.transactionScheduler());
    }

    /**
     * 获取群列表
     *
     * @param pageIndex 页码 从1开始
     * @param limit     分页大小
     */
    public Observable<List<GroupInfoModel>> getGroupList(final Integer pageIndex, final Integer limit) {
        // Emits the server group list page by page on an io thread, starting at the given page.
        return Observable.create((ObservableEmitter<List<GroupInfoModel>> emitter) -> loadGroupInfoList(pageIndex, limit, 0, emitter)).subscribeOn(Schedulers.io());
    }

    /**
     * 加载群信息列表
     *
     * @param pageIndex    当前页码
     * @param limit        分页大小
     * @param requestCount 请求次数
     * @param emitter      发射器
     */
    protected void loadGroupInfoList(final Integer pageIndex, final Integer limit, final int requestCount, final ObservableEmitter<List<GroupInfoModel>> emitter) {
        // Null or values below 1 fall back to page 1 and a page size of 20.
        final int page = (pageIndex == null || pageIndex < 1) ? 1 : pageIndex;
        final int pageSize = (limit == null || limit < 1) ? 20 : limit;
        final IValueCallback<List<GroupInfoModel>> callback = new IValueCallback<List<GroupInfoModel>>() {
            @Override
            public void onError(ErrorInfo errorInfo) {
                //请求错误后处理
                if (!emitter.isDisposed()) {
                    // Server errors are wrapped in IMSDKException so subscribers receive a
                    // Throwable.
                    emitter.onError(new IMSDKException(errorInfo));
                }
            }

            @Override
            public void onSuccess(List<GroupInfoModel> value) {
                //请求成功后，拿到数据
                if (!emitter.isDisposed()) {
                    // A null or empty page completes the stream without emitting it.
                    if (value == null || value.isEmpty()) {
                        emitter.onComplete();
                    } else {
                        emitter.onNext(value);
                        // With pageSize 20, a page of 20 requests page 2 through the same emitter,
                        // while a page of 7 completes the stream.
                        if (value.size() >= pageSize) {
                            // 满一页代表可能不是最后一页
                            loadGroupInfoList(page + 1, pageSize, requestCount + 1, emitter);
                        } else {
                            //最后的一页，请求结束
                            emitter.onComplete();
                        }
                    }
                }
            }
        };
        GroupManager.getInstance().getGroupList(page, pageSize, callback);
    }

    private Observable<String> startRefreshGroupList() {
        // One timestamp is stamped on every group row written by this refresh and later passed to
        // deleteRealAll.
        final long refreshTime = System.currentTimeMillis();
        return getGroupList(null, null)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap(list -> {
                    // Each emitted page is stored inside one callable on the transaction
                    // scheduler; an empty page is turned into an error.
                    if (CollectionUtils.isEmpty(list)) {
                        LogUtils.d("SyncService", NAME + ": sdk群列表错误");
                        return Observable.error(new RuntimeException());
                    } else {
                        return Observable.fromCallable(() -> {
                            LogUtils.d("SyncService", NAME + ": sdk群列表成功：" + list.size());
                            for (GroupInfoModel model : list) {
                                GroupInfoPo po = new GroupInfoPo();
                                po.copy(model);
                                po.setUpdateTime(refreshTime);
                                mGroupInfoDao.insertOrUpdate(po);
                                // 会话类型 1 为群会话
                                SessionMsgPo msgPo = mSessionMsgDao.getSessionPo(ChatType.GROUP, po.getGroupId());
                                if (msgPo != null) {
                                    // A positive receive option adds the group mute flag to the
                                    // session's remind type, and zero or less removes it.
                                    if (po.getReceiveMessageOption() > 0) {
                                        msgPo.setRemindType(SessionRemindType.addGroupMuteNotification(msgPo.getRemindType()));
                                    } else {
                                        msgPo.setRemindType(SessionRemindType.removeGroupMuteNotification(msgPo.getRemindType()));
                                    }
                                    msgPo.setAvatar(po.getCover());
                                    // An existing group session takes the group's cover, name and
                                    // type; groups without a session get none created here.
                                    msgPo.setTitle(po.getName());
                                    msgPo.setUpdateTime(System.currentTimeMillis());
                                    msgPo.setCreateType(po.getType());
                                    mSessionMsgDao.insertOrUpdate(msgPo);
                                }
                            }
                            return "";
                        }).subscribeOn(mUserRepository.transactionScheduler());
                    }
                })
                .doOnComplete(() -> {
                    try {
                        // Runs only when every page completed; exceptions are swallowed so
                        // completion still reaches the subscriber.
                        mGroupInfoDao.deleteRealAll(refreshTime);
                    } catch (Throwable throwable) {
                        // ignore
                    }
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * Rx方式同步群成员
     */
    private Observable<String> rxSyncGroupMember(String groupId) {
        // Same timestamp is set on every member row written and then passed to the deletion after
        // completion.
        final long currentTimeMillis = System.currentTimeMillis();
        return BaseServiceFactory.getInstance().getGroupServiceV2()
                .getMemberListByGroupId(groupId, null, null)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap(list -> {
                    if (CollectionUtils.isEmpty(list)) {
                        LogUtils.d("SyncService", NAME + "sdk群成员列表错误,groupId->" + groupId);
                        return Observable.error(new RuntimeException());
                    }
                    return Observable.fromCallable(() -> {
                        // One object is reused for every member, and reset clears the previous
                        // member's fields before transform fills it.
                        GroupMemberPO memberPo = new GroupMemberPO();
                        for (GroupMemberInfoModel model : list) {
                            memberPo.reset();
                            memberPo.transform(model);
                            memberPo.setGroupId(groupId);
                            memberPo.setUpdateTime(currentTimeMillis);
                            mGroupMemberDao.insertOrUpdate(memberPo);
                        }
                        return "";
                    }).subscribeOn(mUserRepository.transactionScheduler());
                })
                .observeOn(Schedulers.io())
                .doOnComplete(() -> mUserRepository.transactionExecutor().execute(() -> {
                    try {
                        mGroupMemberDao.deleteRealAll(groupId, currentTimeMillis);
                    } catch (Throwable throwable) {
                        // ignore
                    }
                }));
    }

    /**
     * 同步信息结构
     * 记录着是否需要同步群列表，以及需要同步群成员的群
     */
    public static class SyncInfo {

        /**
         * Defaults mean nothing to sync, the result returned when the group hash is empty.
         */
        private boolean syncGroup = false;
        /**
         * 需要同步群成员的群ID
         */
        private final List<String> syncGroupMemberIds = new ArrayList<>();

    }
}
