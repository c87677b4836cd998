/*
 * Writes an outgoing message to the local database, can move it through a file upload, sends it
 * through the IM client's message manager, and records the outcome, notifying
 * MessageListenerProvider after stored changes. Each step does its database work in a Single on
 * the repository's transaction scheduler, then handles the result on the Android main thread by
 * starting the next step or calling complete(). Steps share msgId, which they use to re-read the
 * row, the current Disposable and the cancel flag. Subclasses build the SDK message and choose, in
 * onPrepareSendMessage, whether to upload first or send at once.
 */
package com.obvetec.sdk.im.module.chat.message.send;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.obvetec.sdk.base.widget.utils.TipHelper;
import com.obvetec.sdk.im.common.utils.FileUtils;
import com.obvetec.sdk.im.core.IValueCallback;
import com.obvetec.sdk.im.core.caught.ErrorInfo;
import com.obvetec.sdk.im.core.client.RealIMClient;
import com.obvetec.sdk.im.core.entity.QIMLoginInfo;
import com.obvetec.sdk.im.core.inter.impl.chat.ChatMessageModel;
import com.obvetec.sdk.im.core.utils.EmptySingleObserver;
import com.obvetec.sdk.im.database.client.QIMUserRepository;
import com.obvetec.sdk.im.database.dao.ChatMessageV2Dao;
import com.obvetec.sdk.im.database.po.ChatMessageV2PO;
import com.obvetec.sdk.im.database.po.FilePO;
import com.obvetec.sdk.im.database.po.MessageStatus;
import com.obvetec.sdk.im.module.chat.message.DBUtils;
import com.obvetec.sdk.im.module.chat.message.MessageHelper;
import com.obvetec.sdk.im.module.chat.message.MessageListenerProvider;
import com.obvetec.sdk.im.module.chat.message.upload.UploadMessageManager;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;

import java.io.File;
import java.io.IOException;

public abstract class AbstractMessageHandler implements SendMessageHandler {

    /**
     * Only used through instanceof checks: when it is a SendMessageManagerDelegate, the handler
     * registers itself with it and passes send errors to it; otherwise errors fall back to toasts.
     */
    private final SendMessageManager sendMessageManager;
    protected final QIMUserRepository userRepository;
    protected final Context context;

    /**
     * Id of the message this handler is working on; each entry point sets it, and bind/unbind and
     * every step that re-reads the row use it, so one handler tracks one message at a time.
     */
    private String msgId;
    /**
     * Disposable of the most recent Rx chain, stored by run(); each new chain overwrites it, so
     * cancel() and complete() only dispose the latest one.
     */
    private Disposable disposable;
    /**
     * One-way flag: cancel() sets it and nothing resets it, so a cancelled handler stays
     * cancelled.
     */
    private boolean isCancel;

    public AbstractMessageHandler(QIMUserRepository qimUserRepository, Context context,
                                  SendMessageManager sendMessageManager) {
        this.context = context;
        this.sendMessageManager = sendMessageManager;
        this.userRepository = qimUserRepository;
    }

    protected String getMsgId() {
        return this.msgId;
    }

    @Override
    public void sendMessage(final SendMessageDTO messageDTO) {
        // msgId must be assigned before bindRunningHandler(), which registers the handler under
        // it.
        this.msgId = RealIMClient.getMessageManager().generateMsgId();
        bindRunningHandler();
        // The row is built and inserted on the transaction scheduler, then read back by msgId so
        // listeners receive the stored state.
        Single.fromCallable(() -> {
            ChatMessageV2Dao chatMessageV2Dao = userRepository.getDataBase().chatMessageV2Dao();
            final ChatMessageV2PO message = new ChatMessageV2PO();
            message.setChatId(messageDTO.getChatId());
            message.setChatType(messageDTO.getChatType());

            long sendTime = DBUtils.getSendTime();
            message.setTime(sendTime);
            QIMLoginInfo loginInfo = RealIMClient.getInstance().getLoginInfo();
            message.setSenderId(loginInfo.getImid());
            message.setSenderNickname(loginInfo.getNickname());
            message.setSenderAvatar(loginInfo.getAvatar());
            message.setMsgType(messageDTO.getMsgType());
            message.setMsgId(msgId);
            message.setCreatedAt(DBUtils.getCurrentTime());
            message.setUpdatedAt(DBUtils.getCurrentTime());
            // The sequence id comes from DBUtils.initSeqId, which is given the most recent
            // complete message of this chat type.
            message.setSeqId(DBUtils.initSeqId(chatMessageV2Dao
                    .getRecentlyCompleteMessage(messageDTO.getChatType())));
            TextUtils.isEmpty(messageDTO.getQuoteMsgId());
            message.setExtra(messageDTO.getExtra());
            // Subclasses set status and type-specific fields here, before the insert, so the first
            // stored row already has them.
            onPrepareInsertMessage(message, messageDTO);
            chatMessageV2Dao.insertChatMessage(message);
            return chatMessageV2Dao.getOneMessage(message.getMsgId());
        }).subscribeOn(userRepository.transactionScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EmptySingleObserver<ChatMessageV2PO>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        run(d);
                    }

                    @Override
                    public void onSuccess(ChatMessageV2PO message) {
                        // If cancel happens while the insert runs, the row stays in the database
                        // but listeners are not told and nothing is sent.
                        if (!isCancel()) {
                            MessageListenerProvider.getInstance()
                                    .notifyAttachMessage(message);
                            onPrepareSendMessage(message);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // An insert failure ends the handler: complete() disposes the chain and
                        // unregisters it.
                        complete();
                    }
                });
    }

    @Override
    public void resendMessage(ChatMessageV2PO message) {
        // Resending reuses the existing id and row, skips the insert and goes straight to the
        // subclass's send step.
        msgId = message.getMsgId();
        bindRunningHandler();
        onPrepareSendMessage(message);
    }

    @Override
    public void cancel() {
        // Unregisters only on the first call; later calls just dispose again.
        if (!isCancel) {
            unbindRunningHandler();
            this.isCancel = true;
        }
        // Only the active chain is disposed. If a callback from the message manager still arrives,
        // the following database write runs, but its notification is skipped because isCancel() is
        // true.
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
    }

    /**
     * Builds the FilePO for a file message from the DTO's file extra. It throws RuntimeException
     * when msgId is empty, when the extra is null, or when there is neither a remote URL nor a
     * file found by FileUtils.checkFile.
     */
    protected FilePO toFilePO(String msgId, SendMessageDTO.FileExtra fileExtra) {
        if (TextUtils.isEmpty(msgId)) {
            throw new RuntimeException("msgId==null");
        }
        if (fileExtra == null) {
            throw new RuntimeException("fileExtra==null");
        }
        File file = FileUtils.checkFile(fileExtra.getPath());
        if (TextUtils.isEmpty(fileExtra.getRemoteUrl()) && file == null) {
            throw new RuntimeException("文件不存在");
        }
        FilePO filePO = new FilePO();
        filePO.setEtag(fileExtra.getEtag());
        filePO.setLocalPath(fileExtra.getPath());
        filePO.setType(fileExtra.getFileType());
        filePO.setExt(fileExtra.getExt());
        filePO.setSize(fileExtra.getSize());
        filePO.setDuration(fileExtra.getDuration());
        filePO.setMsgId(msgId);
        if (TextUtils.isEmpty(fileExtra.getRemoteThumbUrl())) {
            String thumbPath = TextUtils.isEmpty(fileExtra.getThumbPath()) ? "" :
                    Uri.fromFile(new File(fileExtra.getThumbPath())).toString();
            filePO.setThumbUrl(thumbPath);
        } else {
            filePO.setThumbUrl(fileExtra.getRemoteThumbUrl());
        }
        filePO.setIsOriginal(fileExtra.isOriginal() ? 1 : 0);
        filePO.setUrl(fileExtra.getRemoteUrl());
        // A supplied etag is kept. Otherwise the media manager computes it from the local file, or
        // it is set to "" for a remote-only file. An IOException from getEtag is rethrown
        // unchecked.
        if (TextUtils.isEmpty(filePO.getEtag())) {
            try {
                if (file == null) {
                    filePO.setEtag("");
                } else {
                    filePO.setEtag(RealIMClient.getMediaManager().getEtag(file));
                }
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return filePO;
    }

    @Override
    public void sendMessage(ChatMessageV2PO message) {
        // Sends an already stored message directly, with no insert, no onPrepareSendMessage hook
        // and no upload.
        this.msgId = message.getMsgId();
        bindRunningHandler();
        _sendMessage(message);
    }

    /**
     * Converts the row with the subclass's toSendMessage and hands it to the message manager; its
     * callbacks continue at _sendFail or _sendResult, which update the row by msgId.
     */
    protected final void _sendMessage(ChatMessageV2PO message) {
        try {
            RealIMClient.getMessageManager().sendMessage(toSendMessage(message),
                    new IValueCallback<ChatMessageModel>() {
                        @Override
                        public void onError(ErrorInfo errorInfo) {
                            _sendFail(errorInfo);
                        }

                        @Override
                        public void onSuccess(ChatMessageModel result) {
                            _sendResult(result);
                        }
                    });
        } catch (Exception e) {
            // Anything thrown synchronously, including an error in toSendMessage, becomes a
            // generic ErrorInfo, so the row is still marked as failed and the handler completes.
            _sendFail(ErrorInfo.common());
        }

    }

    /**
     * First upload step: on the transaction scheduler it checks that the message has a FilePO
     * whose non-empty local path points to an existing file. It stores FLAG_UPLOAD_FAIL if not and
     * FLAG_UPLOADING if so. The same object is returned either way, and doUploadFile reads its
     * status to choose the branch.
     */
    protected final void uploadFile(ChatMessageV2PO messageV2PO) {
        Single.fromCallable(() -> {
                    ChatMessageV2Dao messageV2Dao = userRepository.getDataBase().chatMessageV2Dao();
                    MessageStatus messageStatus = messageV2PO.getStatus();
                    FilePO filePO = messageV2PO.getFilePO();
                    if (filePO == null) {
                        messageStatus.updateUploadStatus(MessageStatus.FLAG_UPLOAD_FAIL);
                        messageV2Dao.updateChatMessage(messageV2PO);
                        return messageV2PO;
                    }
                    String localPath = filePO.getLocalPath();
                    if (TextUtils.isEmpty(localPath)) {
                        messageStatus.updateUploadStatus(MessageStatus.FLAG_UPLOAD_FAIL);
                        messageV2Dao.updateChatMessage(messageV2PO);
                        return messageV2PO;
                    }
                    File file = new File(localPath);
                    if (!file.exists()) {
                        messageStatus.updateUploadStatus(MessageStatus.FLAG_UPLOAD_FAIL);
                        messageV2Dao.updateChatMessage(messageV2PO);
                        return messageV2PO;
                    }
                    messageStatus.updateUploadStatus(MessageStatus.FLAG_UPLOADING);
                    messageV2Dao.updateChatMessage(messageV2PO);
                    return messageV2PO;
                }).subscribeOn(userRepository.transactionScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EmptySingleObserver<ChatMessageV2PO>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        run(d);
                    }

                    @Override
                    public void onSuccess(ChatMessageV2PO messagePO) {
                        doUploadFile(messagePO);
                    }

                    @Override
                    public void onError(Throwable e) {
                        complete();
                    }
                });
    }

    /**
     * Does nothing once cancelled. Listeners first learn the new upload status; then an uploading
     * message goes to UploadMessageManager keyed by msgId, and completion or error continues at
     * uploadSuccess or uploadFail.
     */
    protected void doUploadFile(final ChatMessageV2PO messagePO) {
        if (!isCancel) {
            MessageListenerProvider.getInstance().notifyMessageChanged(messagePO);
            if (messagePO.getStatus().isUploading()) {
                UploadMessageManager.getInstance().upload(messagePO.getMsgId(),
                        messagePO.getMsgType(), messagePO.getFilePO().getLocalPath(),
                        new UploadMessageManager.OnUploadListener() {
                            @Override
                            public void onStart() {
                            }

                            @Override
                            public void onProgress(final int progress) {
                            }

                            @Override
                            public void onComplete(final String etag) {
                                uploadSuccess(etag);
                            }

                            @Override
                            public void onError(final String message) {
                                uploadFail();
                            }
                        });
            } else {
                // A message that failed the checks also goes through uploadFail, which ends the
                // handler and notifies again.
                uploadFail();
            }
        }
    }

    /**
     * Reloads the row by msgId rather than using the uploaded object, marks the upload done and
     * the send as in progress, writes it and reads it back; the main-thread callback then notifies
     * and sends. Any error, including one from MessageHelper.requireNonMessage, ends in
     * complete().
     */
    private void uploadSuccess(String etag) {
        Single.fromCallable(() -> {
            ChatMessageV2Dao messageV2Dao = userRepository.getDataBase().chatMessageV2Dao();
            ChatMessageV2PO chatMessageV2PO = MessageHelper.requireNonMessage(messageV2Dao.getOneMessage(msgId));
            MessageStatus messageStatus = chatMessageV2PO.getStatus();
            messageStatus.updateUploadStatus(MessageStatus.FLAG_UPLOAD_SUCCESS);
            messageStatus.updateSendStatus(MessageStatus.FLAG_SENDING);
            chatMessageV2PO.setUpdatedAt(DBUtils.getCurrentTime());
            messageV2Dao.updateChatMessage(chatMessageV2PO);
            return messageV2Dao.getOneMessage(chatMessageV2PO.getMsgId());
        }).subscribeOn(userRepository.transactionScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .safeSubscribe(new EmptySingleObserver<ChatMessageV2PO>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        run(d);
                    }

                    @Override
                    public void onSuccess(ChatMessageV2PO messagePO) {
                        if (!isCancel()) {
                            MessageListenerProvider.getInstance().notifyMessageChanged(messagePO);
                            _sendMessage(messagePO);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        complete();
                    }
                });
    }

    /**
     * Marks the stored row's upload as failed and ends the handler; listeners are notified after
     * complete() has unregistered it.
     */
    protected void uploadFail() {
        Single.fromCallable(() -> {
            ChatMessageV2Dao messageV2Dao = userRepository.getDataBase().chatMessageV2Dao();
            ChatMessageV2PO chatMessageV2PO = MessageHelper.requireNonMessage(messageV2Dao.getOneMessage(msgId));
            chatMessageV2PO.getStatus().updateUploadStatus(MessageStatus.FLAG_UPLOAD_FAIL);
            chatMessageV2PO.setUpdatedAt(DBUtils.getCurrentTime());
            messageV2Dao.updateChatMessage(chatMessageV2PO);
            return chatMessageV2PO;
        }).subscribeOn(userRepository.transactionScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .safeSubscribe(new EmptySingleObserver<ChatMessageV2PO>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        run(d);
                    }

                    @Override
                    public void onSuccess(ChatMessageV2PO messagePO) {
                        if (!isCancel()) {
                            complete();
                            MessageListenerProvider.getInstance().notifyMessageChanged(messagePO);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        complete();
                    }
                });
    }

    /**
     * Every chain's onSubscribe calls this, so cancel() can dispose whichever step is active.
     */
    public final void run(Disposable disposable) {
        this.disposable = disposable;
    }

    /**
     * Last step of every path: disposes the active chain and unregisters the handler under msgId.
     */
    public final void complete() {
        if (disposable != null) {
            disposable.dispose();
            disposable = null;
        }
        unbindRunningHandler();
    }

    public final boolean isCancel() {
        return isCancel;
    }

    /**
     * Default does nothing, so the row is stored with only the common fields.
     */
    protected void onPrepareInsertMessage(ChatMessageV2PO message, SendMessageDTO sendMessageDTO) {

    }

    /**
     * Called on the main thread after the insert or on resend; subclasses start uploadFile or
     * _sendMessage from here.
     */
    protected void onPrepareSendMessage(ChatMessageV2PO message) {
    }

    /**
     * Marks the row's send as failed. Unless cancelled, the main-thread callback passes the error
     * to the delegate when there is one. Otherwise codes 5 and 7 show the server's message, code 6
     * shows a fixed text, and any other code shows nothing. The handler then completes and
     * listeners are notified.
     */
    private void _sendFail(final ErrorInfo errorInfo) {
        Single.fromCallable(() -> {
            ChatMessageV2Dao messageV2Dao = userRepository.getDataBase().chatMessageV2Dao();
            ChatMessageV2PO chatMessageV2PO = MessageHelper.requireNonMessage(messageV2Dao.getOneMessage(msgId));
            chatMessageV2PO.getStatus().updateSendStatus(MessageStatus.FLAG_SEND_FAIL);
            chatMessageV2PO.setUpdatedAt(DBUtils.getCurrentTime());
            messageV2Dao.updateChatMessage(chatMessageV2PO);
            return chatMessageV2PO;
        }).subscribeOn(userRepository.transactionScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .safeSubscribe(new EmptySingleObserver<ChatMessageV2PO>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        AbstractMessageHandler.this.run(d);
                    }

                    @Override
                    public void onSuccess(ChatMessageV2PO messagePO) {
                        if (!isCancel()) {
                            if (sendMessageManager instanceof SendMessageManagerDelegate) {
                                ((SendMessageManagerDelegate) sendMessageManager)
                                        .onSendSdkError(messagePO, errorInfo);
                            } else {
                                switch (errorInfo.getCode()) {
                                    case 5:
                                        TipHelper.showToast(errorInfo.getMessage());
                                        break;
                                    case 7:
                                        TipHelper.showToast(errorInfo.getMessage());
                                        break;
                                    case 6:
                                        TipHelper.showToast("你不是他好友");
                                        break;
                                }
                            }
                            complete();
                            MessageListenerProvider.getInstance().notifyMessageChanged(messagePO);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        complete();
                    }
                });
    }

    /**
     * Marks the row as sent and arrived. It takes the seqId and time from the server's reply,
     * converted by MessageHelper.sdkMessageToModel, so they replace the locally derived values.
     * Subclasses copy further fields in updateBySendSuccess before the write.
     */
    private void _sendResult(final ChatMessageModel result) {
        Single.fromCallable(() -> {
            ChatMessageV2Dao messageV2Dao = userRepository.getDataBase().chatMessageV2Dao();
            ChatMessageV2PO sdkMessage = MessageHelper.sdkMessageToModel(result);
            ChatMessageV2PO chatMessageV2PO = MessageHelper.requireNonMessage(messageV2Dao.getOneMessage(msgId));
            chatMessageV2PO.getStatus().updateSendStatus(MessageStatus.FLAG_SEND_SUCCESS);
            chatMessageV2PO.getStatus().updateFlag(MessageStatus.FLAG_ARRIVE);
            chatMessageV2PO.setUpdatedAt(DBUtils.getCurrentTime());
            chatMessageV2PO.setSeqId(sdkMessage.getSeqId());
            chatMessageV2PO.setTime(sdkMessage.getTime());
            updateBySendSuccess(chatMessageV2PO, sdkMessage);
            messageV2Dao.updateChatMessage(chatMessageV2PO);
            return messageV2Dao.getOneMessage(chatMessageV2PO.getMsgId());
        }).subscribeOn(userRepository.transactionScheduler())
                .observeOn(AndroidSchedulers.mainThread())
                .safeSubscribe(new EmptySingleObserver<ChatMessageV2PO>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        run(d);
                    }

                    @Override
                    public void onSuccess(ChatMessageV2PO messagePO) {
                        if (!isCancel()) {
                            complete();
                            MessageListenerProvider.getInstance().notifyMessageChanged(messagePO);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        complete();
                    }
                });
    }

    /**
     * 发送成功后，用服务端返回的消息更新本地消息
     */
    protected void updateBySendSuccess(ChatMessageV2PO exist,
                                       ChatMessageV2PO remoteMessage) {
    }

    /**
     * Builds the SDK message from the stored row; _sendMessage catches any exception thrown here
     * and records it as a send failure.
     */
    protected abstract ChatMessageModel toSendMessage(ChatMessageV2PO message);

    /**
     * Registration happens only with a SendMessageManagerDelegate, keyed by the current msgId;
     * unbind removes by the same key, so msgId must not change between the two.
     */
    protected void bindRunningHandler() {
        if (sendMessageManager instanceof SendMessageManagerDelegate) {
            ((SendMessageManagerDelegate) sendMessageManager)
                    .addMessageHandler(msgId, this);
        }
    }

    protected void unbindRunningHandler() {
        if (sendMessageManager instanceof SendMessageManagerDelegate) {
            ((SendMessageManagerDelegate) sendMessageManager)
                    .removeMessageHandler(msgId);
        }
    }
}
