/*
 * Implements the contact and friend-application operations: it reads contacts from the local user
 * database or the remote contact repository, stores remote results locally, and accepts or refuses
 * friend applications. Remote calls run on the io scheduler. Database work runs on the
 * repository's query or transaction scheduler, and most results are delivered on the Android main
 * thread. Accepting an application, whether here or when a peer's agree broadcast arrives, goes
 * through getContactRemoteAndLocal and then writes a local notice message and updates the C2C
 * session. Incoming apply and agree broadcasts only reach handleContactChanged after
 * startContactListen, and release detaches that listener again.
 */
package com.obvetec.sdk.im.module.contact.service;

import android.text.TextUtils;

import androidx.lifecycle.LiveData;

import com.obvetec.sdk.base.utils.ConvertGson;
import com.obvetec.sdk.im.IMSdkManager;
import com.obvetec.sdk.im.common.im.broadcast.BroadcastSender;
import com.obvetec.sdk.im.core.ICallback;
import com.obvetec.sdk.im.core.client.RealIMClient;
import com.obvetec.sdk.im.core.code.ChatType;
import com.obvetec.sdk.im.core.entity.model.BroadcastCustomContent;
import com.obvetec.sdk.im.core.entity.model.BroadcastCustomerType;
import com.obvetec.sdk.im.database.LocalDBManager;
import com.obvetec.sdk.im.database.client.QIMUserRepository;
import com.obvetec.sdk.im.database.dao.ContactDao;
import com.obvetec.sdk.im.database.po.ApplyFriendPo;
import com.obvetec.sdk.im.database.po.ChatMessageV2PO;
import com.obvetec.sdk.im.database.po.ContactPO;
import com.obvetec.sdk.im.database.po.SessionMsgPo;
import com.obvetec.sdk.im.module.chat.message.ChatMessageManager;
import com.obvetec.sdk.im.module.contact.entity.BroadcastApplyContent;
import com.obvetec.sdk.im.module.contact.entity.PersonProfileVO;
import com.obvetec.sdk.im.module.session.service.SessionServiceHelper;
import com.obvetec.sdk.im.repository.LocalUserRepository;
import com.obvetec.sdk.im.repository.SdkRepositoryFactory;
import com.obvetec.sdk.im.repository.model.ApplyResultModel;
import com.obvetec.sdk.im.repository.model.ContactDto;
import com.obvetec.sdk.im.repository.params.QueryContactInfoPrams;
import com.obvetec.sdk.im.service.cache.UserCache;
import com.obvetec.sdk.im.service.sync.SyncService;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleSource;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactService implements IContactService {

    /**
     * Listener kept as a field so the same instance can be both added and removed on the shared
     * ChatMessageManager; it runs the base handling first, then routes custom broadcasts to
     * handleContactChanged.
     */
    private ChatMessageManager.OnMessageListener onMessageListener = new ChatMessageManager.OnMessageListener() {
        @Override
        public void onReceiveCustomerBroadcastMessage(BroadcastCustomContent message) {
            super.onReceiveCustomerBroadcastMessage(message);
            handleContactChanged(message);
        }
    };

    /**
     * Removing before adding means calling this more than once re-registers this single listener
     * instead of stacking a second copy.
     */
    public void startContactListen() {
        ChatMessageManager.getInstance().removeOnMessageListener(onMessageListener);
        ChatMessageManager.getInstance().addOnMessageListener(onMessageListener);
    }

    /**
     * After this, apply and agree broadcasts no longer trigger a sync or local friend updates
     * through this service.
     */
    public void release() {
        ChatMessageManager.getInstance().removeOnMessageListener(onMessageListener);
    }

    /**
     * For the logged-in user a ContactPO is built from the local user repository without a
     * database query and emitted at once. Any other id is read from the contact table on the query
     * scheduler. Both paths fail with a bare RuntimeException: one when no local user repository
     * exists, the other when no contact row matches.
     */
    @Override
    public Single<ContactPO> getContact(String imid) {
        QIMUserRepository repository = LocalDBManager.getInstance().getUserRepository();

        if (TextUtils.equals(IMSdkManager.getCurrentIMId(), imid)) {
            LocalUserRepository localUserRepository = IMSdkManager.getInstance().getLocalUserRepository();
            if (localUserRepository == null) {
                return Single.error(new RuntimeException());
            }
            ContactPO contactPO = new ContactPO();
            contactPO.setImId(localUserRepository.getImId());
            contactPO.setHead(localUserRepository.getAvatar());
            contactPO.setNickname(localUserRepository.getNickName());
            contactPO.setShowId(localUserRepository.getAccount());
            return Single.just(contactPO);
        } else {
            return Single.fromCallable(() -> {
                ContactPO contact = repository.getDataBase().contactDao().getContactInfoByImId(imid);
                if (contact == null) {
                    throw new RuntimeException();
                }
                return contact;
            }).subscribeOn(repository.queryScheduler())
                    .observeOn(AndroidSchedulers.mainThread());
        }
    }

    /**
     * Delegates to the two-argument overload with the current user database and moves delivery to
     * the main thread, because the overload finishes on the transaction scheduler.
     */
    @Override
    public Single<ContactPO> getRemoteContactByImId(String imid) {
        return getRemoteContactByImId(LocalDBManager.getInstance().getUserRepository(), imid)
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Returns LiveData straight from the contact DAO, queried with the argument true; no scheduler
     * is applied here.
     */
    @Override
    public LiveData<List<ContactPO>> getContactListLiveData() {
        return LocalDBManager.getInstance().contactDao().getContactListLiveData(true);
    }

    /**
     * Builds the whole profile in one pass on the query scheduler: the self flag, the stored
     * contact, the group member row when a group id is given, and the apply entry returned by
     * getApplyNoneStatusByImId for this id.
     */
    @Override
    public Single<PersonProfileVO> getPersonProfile(String groupId, String imid) {
        QIMUserRepository repository = LocalDBManager.getInstance().getUserRepository();
        return Single.fromCallable(() -> {
                    PersonProfileVO personProfileVO = new PersonProfileVO();
                    personProfileVO.setSelf(TextUtils.equals(imid, IMSdkManager.getCurrentIMId()));
                    personProfileVO.setContactPO(repository.getDataBase().contactDao().getContactInfoByImId(imid));
                    // The fallback applies only to the current user. For another id with no stored
                    // contact, the profile keeps a null contact instead of failing. Unlike
                    // getContact, this copy takes the local user from the configured user provider
                    // and does not set showId.
                    if (personProfileVO.isSelf() && personProfileVO.getContactPO() == null) {
                        //等于空 说明数据没有同步完成 取本地登录后获取的user
                        LocalUserRepository localUserRepository = IMSdkManager.getConfiguration().getUserProvider().getLocalUserRepository();
                        if (localUserRepository != null) {
                            ContactPO contactPO = new ContactPO();
                            contactPO.setImId(localUserRepository.getImId());
                            contactPO.setHead(localUserRepository.getAvatar());
                            contactPO.setNickname(localUserRepository.getNickName());
                            personProfileVO.setContactPO(contactPO);
                        }
                    }
                    // TextUtils.isEmpty treats null and "" alike, so either skips the member
                    // lookup and leaves memberInfo unset.
                    if (!TextUtils.isEmpty(groupId)) {
                        personProfileVO.setMemberInfo(repository.getDataBase().groupMemberDao().getMemberInfoByImid(groupId, imid));

                    }
                    personProfileVO.setApplyFriendPo(repository.getDataBase().applyFriendDao().getApplyNoneStatusByImId(imid));
                    return personProfileVO;
                }).subscribeOn(repository.queryScheduler())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Fetches one contact from the server and stores it. The remote call runs on io and the DAO
     * work runs on the transaction scheduler. The result is not moved to the main thread, so
     * callers pick their own observer thread.
     */
    public Single<ContactPO> getRemoteContactByImId(QIMUserRepository repository, String imid) {
        QueryContactInfoPrams params = new QueryContactInfoPrams();
        params.contactId = imid;
        return SdkRepositoryFactory.getInstance().getRemoteContactRepository()
                .queryContactInfo(params)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap(contact ->
                        Single.fromCallable(() -> {
                                            ContactDao contactDao = repository.getDataBase().contactDao();
                                            ContactPO transform = contact.transform();
                                            // A response whose transformed contact has neither id
                                            // nor imId is marked with account status 1 and
                                            // returned without being saved.
                                            if (transform.getId() == null && transform.getImId() == null) {
                                                transform.setAccountStatus(1);
                                                return transform;
                                            }
                                            // A contact that already carries account status 1 is
                                            // likewise returned unsaved, so the local row, the
                                            // group member info and the user cache stay as they
                                            // were.
                                            if (transform.getAccountStatus() == 1) {
                                                return transform;
                                            }
                                            // The contact is saved first, then its nickname and
                                            // avatar are copied onto group member rows for this
                                            // imId, and then the user cache is refreshed. The
                                            // final re-read returns the row as stored rather than
                                            // the transformed object.
                                            contactDao.insertContact(transform);
                                            repository.getDataBase().groupMemberDao()
                                                    .updateMemberInfoByImid(transform.getNickname(), transform.getHead(), transform.getImId());
                                            UserCache.getInstance().refreshUser(transform);
                                            return contactDao.getContactInfoByImId(transform.getImId());
                                        }

                                ).subscribeOn(repository.transactionScheduler()))

                .subscribeOn(Schedulers.io());
    }

    /**
     * Counts unread apply entries on the query scheduler and emits the count on the main thread.
     */
    @Override
    public Single<Integer> getApplyCount() {
        QIMUserRepository repository = LocalDBManager.getInstance().getUserRepository();
        return Single.fromCallable(() -> repository.getDataBase().applyFriendDao().getUnReadSize())
                .subscribeOn(repository.queryScheduler())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Loads every apply entry and sorts it newest first by imCreateTime before handing it to the
     * main thread.
     */
    @Override
    public Single<List<ApplyFriendPo>> getApplyList() {
        QIMUserRepository repository = LocalDBManager.getInstance().getUserRepository();
        return Single.fromCallable(() -> {
                    List<ApplyFriendPo> applyListAll = repository.getDataBase().applyFriendDao().getApplyListAll();
                    Collections.sort(applyListAll, (o1, o2) -> {
                        // Only the sign of o2 minus o1 is returned, which gives descending order.
                        // With o1 at 100 and o2 at 250, the difference is 150 and the comparator
                        // returns 1, so the entry at 250 sorts first.
                        if (o2.getImCreateTime() - o1.getImCreateTime() > 0) {
                            return 1;
                        } else if (o2.getImCreateTime() - o1.getImCreateTime() < 0) {
                            return -1;
                        } else {
                            return 0;
                        }
                    });
                    return applyListAll;
                })
                .subscribeOn(repository.queryScheduler())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Single<String> deleteApply(ApplyFriendPo applyFriendPo) {
        return null;
    }

    @Override
    public Single<String> deleteContact(String imid) {
        return null;
    }

    /**
     * Accepts an application in three steps: the server accept call, then getContactRemoteAndLocal
     * to store the new friend, then one transaction-scheduler step. That step sets the apply entry
     * to status 2, broadcasts the friend change, writes a local notice and creates or updates the
     * C2C session. A failure at any step skips the rest and reaches the subscriber on the main
     * thread.
     */
    @Override
    public Single<ContactPO> agreeApply(final ApplyFriendPo applyDto) {
        QIMUserRepository repository = LocalDBManager.getInstance().getUserRepository();
        return SdkRepositoryFactory.getInstance().getRemoteContactRepository()
                .applyAccept(applyDto.getApplyId())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap(o -> getContactRemoteAndLocal(repository, applyDto.imid))
                .flatMap(new Function<ContactPO, SingleSource<ContactPO>>() {
                    @Override
                    public SingleSource<ContactPO> apply(final ContactPO contactPO) throws Throwable {
                        return Single.fromCallable(() -> {
                            repository.getDataBase().applyFriendDao().updateStatusByImid(applyDto.imid, 2);
                            //修改为好友后 发通知 通讯录重新拉取一遍本地
                            BroadcastSender.sendFriendChanageBroadcast();

                            // The notice is built with conversation id -1, a new message id from
                            // the message manager, and text naming the contact by its show name.
                            long conversationId = -1;
                            String seqId = RealIMClient.getMessageManager().generateMsgId();
                            ChatMessageV2PO message = SessionServiceHelper.createLocalMessage(repository, conversationId, seqId, 0,
                                    applyDto.imid, String.format("你已同意%s添加好友", contactPO.getShowName()));
                            repository.getDataBase().chatMessageV2Dao().insertChatMessage(message);

                            SessionMsgPo sessionPO = repository.getDataBase().sessionMsgDao().getSessionPo(ChatType.C2C, applyDto.imid);
                            // The existing session is looked up first so createOrUpdateSession can
                            // update it. A null result means no session row is written.
                            SessionMsgPo newSessionPo = SessionServiceHelper.createOrUpdateSession(repository, sessionPO, message, 1);
                            if (newSessionPo != null) {
                                repository.getDataBase().sessionMsgDao().insertOrUpdate(newSessionPo);
                            }

                            return contactPO;
                        }).subscribeOn(repository.transactionScheduler());
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Refuses the application on the server, then sets the local entry to status 3 and broadcasts
     * the change. This database update runs on the io thread inside flatMap, not on the
     * transaction scheduler, and the value emitted is an empty string.
     */
    @Override
    public Single<Object> refuseApply(final ApplyFriendPo applyDto) {
        return SdkRepositoryFactory.getInstance().getRemoteContactRepository()
                .applyRefuse(applyDto.getApplyId())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap(new Function<Object, SingleSource<Object>>() {
                    @Override
                    public SingleSource<Object> apply(Object object) throws Throwable {
                        LocalDBManager.getInstance().getUserRepository().getDataBase().applyFriendDao().updateStatusByImid(applyDto.getImid(), 3);
                        //修改为拒绝好友后 发通知 通讯录重新拉取一遍本地
                        BroadcastSender.sendFriendChanageBroadcast();
                        return Single.just("");
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Sends a friend request with the given fields as a map, and child_user_id is always sent as
     * null. The flatMap passes the server's ApplyResultModel through unchanged, and the caller
     * receives it on the main thread.
     */
    @Override
    public Single<ApplyResultModel> addFriendApply(String imid, int source, String reason, String remark) {
        Map<String, Object> params = new HashMap<>();
        params.put("imid", imid);
        params.put("source", source);
        params.put("reason", reason);
        params.put("remark", remark);
        params.put("child_user_id", null);

        return SdkRepositoryFactory.getInstance().getRemoteContactRepository()
                .add(params)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap(new Function<ApplyResultModel, SingleSource<ApplyResultModel>>() {
                    @Override
                    public SingleSource<ApplyResultModel> apply(final ApplyResultModel applyResultModel) throws Throwable {
                        return Single.just(applyResultModel);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Single<String> updateContactRemark(String imid, String remark) {
        return null;
    }

    @Override
    public Single<ContactPO> searchContactByKeyword(String keyword) {
        return null;
    }

    /**
     * Makes sure a local contact row exists for imid once a friendship is formed. A failed remote
     * query is replaced by an empty ContactDto, so a network error does not stop the chain. The
     * chain errors with a RuntimeException when no row can be read back.
     */
    private Single<ContactPO> getContactRemoteAndLocal(QIMUserRepository repository, String imid) {
        QueryContactInfoPrams params = new QueryContactInfoPrams();
        params.contactId = imid;
        return SdkRepositoryFactory.getInstance().getRemoteContactRepository()
                .queryContactInfo(params)
                .onErrorReturnItem(new ContactDto())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap(new Function<ContactDto, SingleSource<ContactPO>>() {
                    @Override
                    public SingleSource<ContactPO> apply(ContactDto remoteData) throws Throwable {
                        return Single.fromCallable(() -> {
                            ContactDao contactDao = repository.getDataBase().contactDao();
                            ContactPO contactPO = contactDao.getContactInfoByImId(imid);
                            // An existing row is only saved again with the friend flag. This path
                            // sends no group member update or broadcast; the callers send the
                            // friend broadcast afterwards.
                            if (contactPO != null) {
                                contactPO.setFriend(true);
                                contactDao.insertContact(contactPO);
                            } else {
                                ContactPO transform = remoteData.transform();
                                contactDao.insertContact(transform);
                                contactPO = contactDao.getContactInfoByImId(imid);
                                // If no row can be read back under this imid after the insert, the
                                // chain fails here.
                                if (contactPO == null) {
                                    throw new RuntimeException("数据不存在");
                                }
                                int count = repository.getDataBase().groupMemberDao()
                                        .updateMemberInfoByImid(contactPO.getNickname(), contactPO.getHead(), contactPO.getImId());
                                // The group member broadcast is sent only when at least one member
                                // row was changed.
                                if (count > 0) {
                                    BroadcastSender.sendGroupMemberChanged(null);
                                }
                                UserCache.getInstance().refreshUser(transform);
                                //修改为好友后 发通知 刷新页面
                                BroadcastSender.sendFriendChanageBroadcast();
                            }
                            if (contactPO == null) {
                                throw new RuntimeException("数据不存在");
                            }
                            return contactPO;
                        }).subscribeOn(repository.transactionScheduler());
                    }
                })
                .subscribeOn(Schedulers.io());
    }

    /**
     * 添加好友申请
     */
    public void sendAddFriendApply(String imid, String applyId, ICallback iCallback) {
        // Builds an apply broadcast with the current user as sender and imid as both target and
        // sole receiver, serialises it to JSON, and passes it to the message manager together with
        // the callback.
        BroadcastApplyContent content = new BroadcastApplyContent();
        content.setApplyId(applyId);
        content.setFromId(IMSdkManager.getCurrentIMId());
        content.setToImid(imid);
        BroadcastCustomContent message = new BroadcastCustomContent();
        message.setSubType(BroadcastCustomerType.ADD_FRIENDS_APPLY);
        message.addReceiveId(imid);
        message.setData(ConvertGson.toJson(content));
        RealIMClient.getMessageManager().sendBroadcastMessage(message, iCallback);

    }

    /**
     * 同意好友申请
     */
    public void sendAddFriendAgree(String imid, String applyId, ICallback iCallback) {
        // For an agree broadcast the roles are reversed: fromId is the peer who applied, toImid is
        // the current user, who is agreeing, and the peer is the only receiver.
        BroadcastApplyContent content = new BroadcastApplyContent();
        content.setApplyId(applyId);
        content.setFromId(imid);
        content.setToImid(IMSdkManager.getCurrentIMId());
        BroadcastCustomContent message = new BroadcastCustomContent();
        message.addReceiveId(imid);
        message.setSubType(BroadcastCustomerType.ADD_FRIENDS_AGREE);
        message.setData(ConvertGson.toJson(content));
        RealIMClient.getMessageManager().sendBroadcastMessage(message, iCallback);
    }

    /**
     * Only the apply and agree sub-types are handled; any other sub-type passes through the switch
     * with no action. An apply broadcast triggers a friend-apply sync instead of reading its
     * payload.
     */
    private void handleContactChanged(BroadcastCustomContent customContent) {
        switch (customContent.getSubType()) {
            case BroadcastCustomerType.ADD_FRIENDS_APPLY: {
                //添加好友申请了
                SyncService.getInstance().sync(SyncService.FLAG_FRIEND_APPLY);
                break;
            }
            case BroadcastCustomerType.ADD_FRIENDS_AGREE: {
                //有人同意 你的或者同意了别人的好友申请
                handleFriendAgree(customContent);
                break;
            }
        }
    }

    /**
     * Parses the agree payload on io. If toImid is the current user, the current user did the
     * agreeing and nothing more happens. Otherwise the agreeing user's contact is stored through
     * getContactRemoteAndLocal, and the same status update, broadcast, notice and session update
     * as in agreeApply run on the transaction scheduler. The chain is subscribed here with an
     * empty success handler, and errors are only printed.
     */
    private void handleFriendAgree(BroadcastCustomContent customContent) {
        QIMUserRepository repository = LocalDBManager.getInstance().getUserRepository();
        Single.fromCallable(() -> {
                    return ConvertGson.fromJson(customContent.getData(), BroadcastApplyContent.class);
                }).subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .flatMap(new Function<BroadcastApplyContent, SingleSource<String>>() {
                    @Override
                    public SingleSource<String> apply(BroadcastApplyContent applyContent) throws Throwable {
                        if (TextUtils.equals(IMSdkManager.getCurrentIMId(), applyContent.getToImid())) {
                            //自己同意了别人的好友申请,不用处理
                            return Single.just("");
                        }

                        return getContactRemoteAndLocal(repository, applyContent.getToImid())
                                .flatMap(new Function<ContactPO, SingleSource<String>>() {
                                    @Override
                                    public SingleSource<String> apply(final ContactPO contactPO) throws Throwable {
                                        return Single.fromCallable(() -> {
                                                    repository.getDataBase().applyFriendDao().updateStatusByImid(applyContent.getToImid(), 2);
                                                    //修改为好友后 发通知 通讯录重新拉取一遍本地
                                                    BroadcastSender.sendFriendChanageBroadcast();

                                                    long conversationId = -1;
                                                    String seqId = RealIMClient.getMessageManager().generateMsgId();
                                                    ChatMessageV2PO message = SessionServiceHelper.createLocalMessage(repository, conversationId, seqId, 0,
                                                            applyContent.getToImid(), String.format("%s同意添加为好友", contactPO.getShowName()));
                                                    repository.getDataBase().chatMessageV2Dao().insertChatMessage(message);

                                                    SessionMsgPo sessionPO = repository.getDataBase().sessionMsgDao().getSessionPo(ChatType.C2C, applyContent.getToImid());
                                                    SessionMsgPo newSessionPo = SessionServiceHelper.createOrUpdateSession(repository, sessionPO, message, 1);
                                                    if (newSessionPo != null) {
                                                        repository.getDataBase().sessionMsgDao().insertOrUpdate(newSessionPo);
                                                    }

                                                    return "";
                                                }
                                        ).subscribeOn(repository.transactionScheduler());
                                    }
                                });
                    }
                }).subscribe(result -> {
                }, Throwable::printStackTrace);
    }
}
