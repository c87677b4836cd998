/*
 * Fetches pages of remote chat messages and merges them into the local database, keeping a
 * per-chat sync record of which seqId ranges are already synced. getRemoteMessageList turns the
 * callback-based client call into a Single on the io scheduler and converts each model.
 * syncRemoteMessageToLocal runs on the repository's transaction scheduler. It loads or creates the
 * record, inserts, updates or deletes local rows for each remote message, then widens the synced
 * section and saves the record. SyncLocalResult carries the counts and the messages that were
 * touched back to the caller.
 */
package com.obvetec.sdk.im.module.chat.message.list;

import com.obvetec.sdk.im.core.IValueCallback;
import com.obvetec.sdk.im.core.caught.ErrorInfo;
import com.obvetec.sdk.im.core.client.RealIMClient;
import com.obvetec.sdk.im.core.code.ChatMessageType;
import com.obvetec.sdk.im.core.inter.impl.chat.ChatMessageModel;
import com.obvetec.sdk.im.core.utils.InternalLog;
import com.obvetec.sdk.im.database.LocalDBManager;
import com.obvetec.sdk.im.database.client.QIMUserRepository;
import com.obvetec.sdk.im.database.dao.ChatMessageV2Dao;
import com.obvetec.sdk.im.database.dao.FileDao;
import com.obvetec.sdk.im.database.po.ChatMessageV2PO;
import com.obvetec.sdk.im.database.po.MessageStatus;
import com.obvetec.sdk.im.database.po.SyncMessagePO;
import com.obvetec.sdk.im.database.po.SyncMessageSectionPO;
import com.obvetec.sdk.im.module.chat.message.DBUtils;
import com.obvetec.sdk.im.module.chat.message.MessageHelper;
import com.obvetec.sdk.im.module.chat.message.QIMSDKException;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ChatMessageListManager {
    private static volatile ChatMessageListManager INSTANCE;

    /**
     * Double-checked locking: the volatile field makes a fully built instance visible to the
     * unlocked fast path.
     */
    public static ChatMessageListManager getInstance() {
        if (INSTANCE != null) {
            return INSTANCE;
        }

        synchronized (ChatMessageListManager.class) {
            if (INSTANCE == null) {
                INSTANCE = new ChatMessageListManager();
            }
            return INSTANCE;
        }
    }

    //从seqId开始获取远程消息列表
    public Single<List<ChatMessageV2PO>> getRemoteMessageList(int chatType, String targetId, int count, long seqId) {
        // The disposal checks drop a result or error that arrives after the subscriber has gone.
        return Single.<List<ChatMessageV2PO>>create(e -> {
            RealIMClient.getMessageManager()
                    .getRemoteMessageList(chatType, targetId, count, seqId, new IValueCallback<List<ChatMessageModel>>() {
                        @Override
                        public void onSuccess(final List<ChatMessageModel> value) {
                            List<ChatMessageV2PO> result = new ArrayList<>();
                            for (ChatMessageModel messageModel : value) {
                                result.add(MessageHelper.sdkMessageToModel(messageModel));
                            }
                            if (!e.isDisposed()) {
                                e.onSuccess(result);
                            }
                        }

                        @Override
                        public void onError(final ErrorInfo errorInfo) {
                            if (!e.isDisposed()) {
                                e.onError(new QIMSDKException(errorInfo));
                            }
                        }
                    });
        }).subscribeOn(Schedulers.io());
    }

    /**
     * Returns [min, max] seqId over messages whose send is complete, or null. For example,
     * complete seqIds 5 and 9 with an incomplete 7 give [5, 9]. Null comes back for a null or
     * empty list, a single incomplete message, or no complete message with a nonzero seqId. Zero
     * also means "not yet set" for minSeq, so a seqId of 0 never becomes the minimum in the
     * multi-element branch.
     */
    public static long[] generationSection(List<ChatMessageV2PO> list) {
        if (list == null) {
            return null;
        }
        if (list.size() == 1) {
            ChatMessageV2PO messagePO = list.get(0);
            if (messagePO.getStatus().isSendComplete()) {
                long seqId = messagePO.getSeqId();
                return new long[]{seqId, seqId};
            }
        } else if (list.size() > 1) {
            long maxSeq = 0;
            long minSeq = 0;
            for (ChatMessageV2PO messagePO : list) {
                if (messagePO.getStatus().isSendComplete()) {
                    long seqId = messagePO.getSeqId();
                    maxSeq = Math.max(maxSeq, seqId);
                    if (minSeq == 0) {
                        minSeq = seqId;
                    } else {
                        minSeq = Math.min(minSeq, seqId);
                    }
                }
            }
            if (maxSeq != 0 || minSeq != 0) {
                return new long[]{minSeq, maxSeq};
            }
            return null;
        }

        return null;
    }

    //一次性同步拉取的某个范围的远程消息至本地【存库+生成同步记录】
    public Single<SyncLocalResult> syncRemoteMessageToLocal(List<ChatMessageV2PO> waitSyncMessageList,
                                                            int chatType,
                                                            String targetId,
                                                            int count,
                                                            long nextSeqId) {
        // count must be positive because noMore below compares the list size against it.
        if (count <= 0) {
            return Single.error(new RuntimeException("count必须大于0"));
        }

        final QIMUserRepository repository = LocalDBManager.getInstance().getUserRepository();

        //更新SyncMessagePO
        return Single.fromCallable(() -> {
                    SyncMessagePO syncMessagePO = syncMessagePO(repository, chatType, targetId);
                    SyncLocalResult syncLocalResult = new SyncLocalResult();
                    //本次是否同步完
                    syncLocalResult.noMore = waitSyncMessageList.isEmpty() || waitSyncMessageList.size() < count;
                    syncLocalResult.totalCount = waitSyncMessageList.size();
                    if (!waitSyncMessageList.isEmpty()) {
                        // Stays null for an empty list. Otherwise it is the seqId of the first
                        // message in server order.
                        syncLocalResult.startId = waitSyncMessageList.get(0).getSeqId();
                    }
                    SyncMessageSectionPO sectionPO = syncMessagePO.getSyncSection();

                    // Saving must run before updateSyncMessage: saving skips seqIds already in the
                    // section, and marking this page's range first would skip every new message.
                    saveRemoteMessageToLocal(repository, waitSyncMessageList, syncLocalResult, sectionPO);

                    updateSyncMessage(repository, syncMessagePO, waitSyncMessageList, nextSeqId, syncLocalResult.noMore, sectionPO);
                    syncLocalResult.syncMessagePO = syncMessagePO;
                    syncLocalResult.sectionPO = sectionPO;
                    return syncLocalResult;
                })
                .subscribeOn(repository.transactionScheduler());
    }


    private void saveRemoteMessageToLocal(QIMUserRepository repository, List<ChatMessageV2PO> waitSyncMessageList, SyncLocalResult syncLocalResult, SyncMessageSectionPO sectionPO) {
        ChatMessageV2Dao chatMessageDao = repository.getDataBase().chatMessageV2Dao();
        FileDao fileDao = repository.getDataBase().fileDao();
        for (ChatMessageV2PO waitSyncMessage : waitSyncMessageList) {
            ChatMessageV2PO oneMessage = chatMessageDao.getOneMessage(waitSyncMessage.getMsgId());
            // There are three cases per remote message: not stored locally, a remote recall, or
            // any other stored message.
            if (oneMessage == null) {
                //本地没有消息 看是否同步
                if (!sectionPO.isSyncValue(waitSyncMessage.getSeqId())) {
                    //不在已同步范围内  则需要同步
                    chatMessageDao.insertChatMessage(waitSyncMessage);
                    // The row is read back so that the result holds the stored version rather than
                    // the remote object.
                    ChatMessageV2PO outMessage = chatMessageDao.getOneMessage(waitSyncMessage.getMsgId());
                    if (outMessage != null) {
                        syncLocalResult.resultList.add(outMessage);
                    }
                    syncLocalResult.saveCount++;
                }
            } else {
                //该消息具有删除属性 删除本地消息 删除附件
                if (waitSyncMessage.getMsgType() == ChatMessageType.RECALL) {
                    // An already recalled local row is left alone, so repeated syncs do not delete
                    // or count it twice.
                    if (oneMessage.getMsgType() != ChatMessageType.RECALL) {
                        //需要删除
                        chatMessageDao.deleteMessage(oneMessage.getMsgId());
                        syncLocalResult.deletedMsgId.add(oneMessage.getMsgId());
                        // The attachment records are deleted together with the message row.
                        fileDao.deleteByMsg(oneMessage.getMsgId());
                        ChatMessageV2PO outMessage = chatMessageDao.getOneMessage(waitSyncMessage.getMsgId());
                        if (outMessage != null) {
                            syncLocalResult.resultList.add(outMessage);
                        }
                        syncLocalResult.updateCount++;
                    }
                } else {
                    boolean updated = false;
                    MessageStatus localStatus = oneMessage.getStatus();
                    MessageStatus allStatus = waitSyncMessage.getStatus();
                    // Only the user's own messages that are still sending and not deleted take the
                    // remote seqId, time, arrive flag, read flag and send success status.
                    if (localStatus.isSelf() && !localStatus.isSendComplete() && !localStatus.isDelete()) {
                        //本地发送中 更新关键字信息至已送达
                        oneMessage.setSeqId(waitSyncMessage.getSeqId());
                        oneMessage.setTime(waitSyncMessage.getTime());
                        localStatus.updateFlag(MessageStatus.FLAG_ARRIVE);
                        //已读状态
                        if (allStatus.isRead()) {
                            localStatus.updateFlag(MessageStatus.FLAG_READ);
                        }
                        localStatus.updateSendStatus(MessageStatus.FLAG_SEND_SUCCESS);
                        //更新附件信息
                        oneMessage.setFilePO(waitSyncMessage.getFilePO());
                        updated = true;
                        syncLocalResult.updateCount++;
                    }

                    // The row is written back in every case. Only changed messages are added to
                    // resultList and counted.
                    chatMessageDao.updateChatMessage(oneMessage);
                    if (updated) {
                        ChatMessageV2PO outMessage = chatMessageDao.getOneMessage(waitSyncMessage.getMsgId());
                        if (outMessage != null) {
                            syncLocalResult.resultList.add(outMessage);
                        }
                    }
                }
            }
        }
    }

    //更新处理SyncMessage
    private void updateSyncMessage(QIMUserRepository repository,
                                   SyncMessagePO syncMessagePO,
                                   List<ChatMessageV2PO> waitSyncMessageList,
                                   long nextSeqId,
                                   boolean noMore,
                                   SyncMessageSectionPO sectionPO) {
        long[] range = generationSection(waitSyncMessageList);
        //最小seqId
        long minSeqId = 0;
        //最大seqId
        long maxSeqId = 0;

        if (range != null) {
            minSeqId = range[0];
            maxSeqId = range[1];
        }

        // nextSeqId can raise the upper bound. For example, a range of [10, 30] with nextSeqId 40
        // becomes [10, 40]. A nextSeqId of 25 logs a warning and leaves 30.
        if (nextSeqId > 0) {
            if (nextSeqId < maxSeqId) {
                InternalLog.warn("nextSeqId < endId. incorrect range. nextSeqId : " + nextSeqId + " endId:" + maxSeqId);
            }
            maxSeqId = Math.max(nextSeqId, maxSeqId);
        }

        //生成新的区段
        sectionPO.updateRange(minSeqId, maxSeqId);

        // A positive stored min seqId means an earlier sync already ran. In that case, or when
        // this page is the last, the record's min and max are reset from the section's first
        // range.
        if (noMore || syncMessagePO.getMinSeqId() > 0) {
            //若同步完  或上次同步了  会进行拼接  重新生成最大id  最小id
            long[] lastSection = sectionPO.getFirstSection();
            syncMessagePO.setMinSeqId(lastSection[0]);
            syncMessagePO.setMaxSeqId(lastSection[1]);
        }

        // When nothing more remains, everything from 0 up to the record's max is marked as synced.
        // For example, a max of 40 gives [0, 40].
        if (noMore && syncMessagePO.getMaxSeqId() >= 0) {
            //已经同步到本次区间范围
            sectionPO.updateRange(0, syncMessagePO.getMaxSeqId());
        }


        syncMessagePO.setSyncSection(sectionPO);
        syncMessagePO.setUpdatedAt(DBUtils.getCurrentTime());
        // Insert-or-update also saves a record that syncMessagePO only built in memory.
        repository.getDataBase().syncMessageDao().insertOrUpdateSyncMessage(syncMessagePO);
    }

    public static class SyncLocalResult {
        SyncMessagePO syncMessagePO;
        SyncMessageSectionPO sectionPO;
        boolean noMore;
        int saveCount;//存库
        int updateCount;//更新
        int totalCount;//总记录数
        /**
         * Null when the remote page was empty.
         */
        Long startId;//拉取的远程列表第一条消息的seqId
        /**
         * Holds messages that were inserted, moved to sent, or processed as a recall, each re-read
         * from the database.
         */
        List<ChatMessageV2PO> resultList = new ArrayList<>();//有效的对外的消息(有关键字更新、存库、更新信息的消息)
        List<String> deletedMsgId = new ArrayList<>();
    }

    /**
     * A new record is not saved here; it is written to the database only when updateSyncMessage
     * finishes.
     */
    public static SyncMessagePO syncMessagePO(QIMUserRepository repository, int chatType, String targetId) {
        //读取同步记录  不存在则新建
        SyncMessagePO syncMessagePO = repository.getDataBase().syncMessageDao().getSyncMessage(chatType, targetId);
        if (syncMessagePO == null) {
            syncMessagePO = new SyncMessagePO();
            syncMessagePO.setChatId(targetId);
            syncMessagePO.setChatType(chatType);
            syncMessagePO.setSyncSection(new SyncMessageSectionPO());
            syncMessagePO.setCreatedAt(DBUtils.getCurrentTime());
            syncMessagePO.setUpdatedAt(DBUtils.getCurrentTime());
        }
        return syncMessagePO;
    }
}
