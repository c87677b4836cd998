/*
 * Routes every public send operation through a replaceable manager: each call asks
 * getSendMessageManager for either the static hook's wrapper around the inner
 * SendMessageManagerInvoker or the invoker itself. The invoker does the real work. It picks a
 * per-type SendMessageHandler, trying a registered factory first and a built-in class second. It
 * loads and rewrites stored messages on the repository's schedulers and hands results back on the
 * Android main thread. Forwarding copies stored messages into new rows for the target chat, while
 * combining folds several stored messages into the extra of one COMBINE message. Handlers share
 * state with this class through messageHandlerMap, the factory table and the error consumer, and
 * they receive the delegate itself as their manager.
 */
package com.obvetec.sdk.im.module.chat.message.send;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.obvetec.sdk.base.widget.utils.TipHelper;
import com.obvetec.sdk.im.IMSdkManager;
import com.obvetec.sdk.im.R;
import com.obvetec.sdk.im.common.im.functions.BiConsumer;
import com.obvetec.sdk.im.core.caught.ErrorInfo;
import com.obvetec.sdk.im.core.client.RealIMClient;
import com.obvetec.sdk.im.core.code.ChatMessageType;
import com.obvetec.sdk.im.core.code.ChatType;
import com.obvetec.sdk.im.core.entity.QIMLoginInfo;
import com.obvetec.sdk.im.core.entity.msg.CombineMessageExtra;
import com.obvetec.sdk.im.core.utils.EmptySingleObserver;
import com.obvetec.sdk.im.database.LocalDBManager;
import com.obvetec.sdk.im.database.client.QIMUserRepository;
import com.obvetec.sdk.im.database.dao.ChatMessageV2Dao;
import com.obvetec.sdk.im.database.po.ChatMessageV2PO;
import com.obvetec.sdk.im.database.po.FilePO;
import com.obvetec.sdk.im.database.po.MessageStatus;
import com.obvetec.sdk.im.module.chat.message.DBUtils;
import com.obvetec.sdk.im.module.chat.message.MessageHelper;
import com.obvetec.sdk.im.module.chat.message.MessageListenerProvider;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Extends SendMessageManager so it can be passed to handlers as their manager; its overriding
 * methods contain no logic of their own and only forward.
 */
final class SendMessageManagerDelegate extends SendMessageManager {

    /**
     * 待操作的sendMessageHandler
     */
    private final Map<String, SendMessageHandler> messageHandlerMap = new ConcurrentHashMap<>();

    /**
     * 存放扩展自定义的sendMessageHandlerFactory
     */
    private final SparseArray<SendMessageHandlerFactory> sendMessageHandlerFactoryMap = new SparseArray<>();
    private final Context context;
    /**
     * Optional error sink installed through setErrorConsumer; while it is non-null it replaces the
     * default toasts in onSendSdkError.
     */
    private BiConsumer<ChatMessageV2PO, ErrorInfo> errorInfoConsumer;
    /**
     * Holds the real implementation, one instance per delegate, so whether or not the hook wraps
     * it, all calls end up using the same handler map and factory table.
     */
    private final SendMessageManager childSendMessageManagerInvoker = new SendMessageManagerInvoker();

    protected SendMessageManagerDelegate(Context context) {
        this.context = context;
    }

    /**
     * Resolved afresh on every call, so setting or clearing the static hook takes effect from the
     * next operation without rebuilding the delegate.
     */
    private SendMessageManager getSendMessageManager() {
        if (SendMessageManagerDelegate.mSendMessageManager == null) {
            return childSendMessageManagerInvoker;
        }
        // Any failure from the hook falls back to the unwrapped invoker instead of losing the
        // call, including a result that is not a SendMessageManager and so fails the cast.
        try {
            return (SendMessageManager) SendMessageManagerDelegate.mSendMessageManager.apply(childSendMessageManagerInvoker);
        } catch (Throwable e) {
            return childSendMessageManagerInvoker;
        }
    }

    @Override
    public void sendMessage(SendMessageDTO sendMessageDTO) {
        // Every public method below follows this same pattern: resolve the manager, then pass the
        // call on unchanged.
        getSendMessageManager().sendMessage(sendMessageDTO);
    }

    @Override
    public void resendMessage(String msgId) {
        getSendMessageManager().resendMessage(msgId);
    }

    @Override
    public void forwardMessage(String targetChatId, int targetChatType, List<String> msgIds) {
        getSendMessageManager().forwardMessage(targetChatId, targetChatType, msgIds);
    }

    @Override
    public void sendCombineMessage(String targetChatId, int targetChatType, int sourceChatType, String chatNickname, List<String> msgIds) {
        getSendMessageManager().sendCombineMessage(targetChatId, targetChatType, sourceChatType, chatNickname, msgIds);
    }

    @Override
    public void cancel(String msgId) {
        getSendMessageManager().cancel(msgId);
    }

    @Override
    public void registerSendMessageHandlerFactory(int msgType, SendMessageHandlerFactory sendMessageHandlerFactory) {
        getSendMessageManager().registerSendMessageHandlerFactory(msgType, sendMessageHandlerFactory);
    }

    @Override
    public void cancelAll() {
        getSendMessageManager().cancelAll();
    }

    @Override
    public void setErrorConsumer(BiConsumer<ChatMessageV2PO, ErrorInfo> errorInfoConsumer) {
        getSendMessageManager().setErrorConsumer(errorInfoConsumer);
    }

    private void _sendMessage(QIMUserRepository userRepository, SendMessageDTO sendMessageDTO) {
        // A message type with neither a factory nor a built-in handler, LOCATION for example,
        // yields null here, so the send is dropped without an error and without a stored row.
        SendMessageHandler sendMessageHandler = createMessageHandler(userRepository, sendMessageDTO.getMsgType());
        if (sendMessageHandler != null) {
            sendMessageHandler.sendMessage(sendMessageDTO);
        }
    }

    /**
     * 创建消息处理类
     *
     * @param userRepository db
     * @param msgType 消息类型
     * @return handler
     */
    private SendMessageHandler createMessageHandler(QIMUserRepository userRepository, int msgType) {
        // A registered factory wins over the built-in switch, so registering one for TEXT replaces
        // SendTextMessageHandler for every later send, resend and forward.
        SendMessageHandlerFactory sendMessageHandlerFactory = sendMessageHandlerFactoryMap.get(msgType);
        if (sendMessageHandlerFactory != null) {
            // Each call builds a new handler and passes the delegate as its manager, so the
            // handler can report back through addMessageHandler, removeMessageHandler and
            // onSendSdkError.
            return sendMessageHandlerFactory.create(userRepository, context, this);
        }
        switch (msgType) {
            case ChatMessageType.TEXT:
                return new SendTextMessageHandler(userRepository, context, this);
            case ChatMessageType.SOUND:
                return new SendSoundMessageHandler(userRepository, context, this);
            case ChatMessageType.PICTURE:
                return new SendImageMessageHandler(userRepository, context, this);
            case ChatMessageType.VIDEO:
                return new SendVideoMessageHandler(userRepository, context, this);
            case ChatMessageType.FILE:
                return new SendFileMessageHandler(userRepository, context, this);
            case ChatMessageType.CONTACT_CARD:
                return new SendContactMessageHandler(userRepository, context, this);
            case ChatMessageType.STICKER:
                return new SendStickerMessageHandler(userRepository, context, this);
            case ChatMessageType.MENTION:
                return new SendMentionMessageHandler(userRepository, context, this);
            case ChatMessageType.COMBINE:
                return new SendCombineMessageHandler(userRepository, context, this);
            default:
                return null;
        }
    }

    /**
     * Handlers are keyed by msgId in a ConcurrentHashMap, so they may be added and removed from
     * any thread. A second put for the same msgId replaces the earlier handler, which cancel can
     * then no longer reach.
     */
    public void addMessageHandler(String msgId, SendMessageHandler messageHandler) {
        messageHandlerMap.put(msgId, messageHandler);
    }

    public void removeMessageHandler(String msgId) {
        messageHandlerMap.remove(msgId);
    }

    /**
     * Returns null for a missing, deleted, recalled or not yet fully sent message, so
     * sendCombineMessage leaves that message out of the bundle. Every kept item carries the
     * original sender and time. Types the bundle cannot hold natively become TEXT items showing a
     * localized label.
     */
    private CombineMessageExtra.ItemContent toCombineItemContent(ChatMessageV2PO chatMessageV2PO) {
        if (chatMessageV2PO == null) return null;
        MessageStatus messageStatus = chatMessageV2PO.getStatus();
        if (messageStatus.isDelete()) return null;
        if (messageStatus.isRecall()) return null;
        if (!messageStatus.isSendComplete()) return null;
        CombineMessageExtra.ItemContent itemContent = new CombineMessageExtra.ItemContent();
        itemContent.setSenderId(chatMessageV2PO.getSenderId());
        itemContent.setSenderAvatar(chatMessageV2PO.getSenderAvatar());
        itemContent.setSenderNickname(chatMessageV2PO.getSenderNickname());
        itemContent.setTime(chatMessageV2PO.getTime());
        switch (chatMessageV2PO.getMsgType()) {
            case ChatMessageType.TEXT:
            // MENTION is flattened to plain TEXT, and only its text is kept.
            case ChatMessageType.MENTION:
                itemContent.setMsgType(ChatMessageType.TEXT);
                itemContent.setText(chatMessageV2PO.getText());
                break;
            case ChatMessageType.PICTURE:

                FilePO imagePO = chatMessageV2PO.getFilePO();
                // The label is set even when rich content follows, so every item also has a text
                // form.
                itemContent.setText(context.getString(R.string.im_sdk_message_type_picture));
                // Without a file record the item degrades to a TEXT item showing only the picture
                // label.
                if (imagePO == null) {
                    itemContent.setMsgType(ChatMessageType.TEXT);
                } else {
                    CombineMessageExtra.ImageContent imageContent = new CombineMessageExtra.ImageContent();
                    imageContent.setThumbUrl(imagePO.getThumbUrl());
                    imageContent.setOriginalUrl(imagePO.getUrl());
                    // The stored flag is an int, and only the value 1 counts as original.
                    imageContent.setOriginal(imagePO.getIsOriginal() == 1);
                    imageContent.setEtag(imagePO.getEtag());
                    itemContent.setMsgType(ChatMessageType.PICTURE);
                    itemContent.setContent(imageContent);
                }
                break;
            case ChatMessageType.VIDEO:
                FilePO videoPO = chatMessageV2PO.getFilePO();
                itemContent.setText(context.getString(R.string.im_sdk_message_type_video));
                if (videoPO == null) {
                    itemContent.setMsgType(ChatMessageType.TEXT);
                } else {
                    CombineMessageExtra.VideoContent videoContent = new CombineMessageExtra.VideoContent();
                    videoContent.setThumbUrl(videoPO.getThumbUrl());
                    videoContent.setVideoUrl(videoPO.getUrl());
                    videoContent.setEtag(videoPO.getEtag());
                    videoContent.setVideoTotalTime(videoPO.getDuration());
                    itemContent.setMsgType(ChatMessageType.VIDEO);
                    itemContent.setContent(videoContent);
                }
                break;
            case ChatMessageType.FILE:
                FilePO filePO = chatMessageV2PO.getFilePO();
                itemContent.setText(context.getString(R.string.im_sdk_message_type_file));
                if (filePO == null) {
                    itemContent.setMsgType(ChatMessageType.TEXT);
                } else {
                    CombineMessageExtra.FileContent fileContent = new CombineMessageExtra.FileContent();
                    fileContent.setDownloadUri(filePO.getUrl());
                    // The file name is taken from the message text, not from the file record.
                    fileContent.setFileName(chatMessageV2PO.getText());
                    fileContent.setEtag(filePO.getEtag());
                    fileContent.setFileSize(filePO.getSize());
                    itemContent.setMsgType(ChatMessageType.FILE);
                    itemContent.setContent(fileContent);
                }
                break;
            case ChatMessageType.LOCATION:
                itemContent.setText(context.getString(R.string.im_sdk_message_type_location));
                CombineMessageExtra.LocationContent locationContent = new CombineMessageExtra.LocationContent();
                locationContent.setDetailLocation(chatMessageV2PO.getDetailLocation());
                // The message text holds the location name; the detail address travels in its own
                // field.
                locationContent.setLocation(chatMessageV2PO.getText());
                locationContent.setLongitude(chatMessageV2PO.getLongitude());
                locationContent.setLatitude(chatMessageV2PO.getLatitude());
                itemContent.setMsgType(ChatMessageType.LOCATION);
                itemContent.setContent(locationContent);
                break;
            case ChatMessageType.SOUND:
                itemContent.setMsgType(ChatMessageType.TEXT);
                itemContent.setText(context.getString(R.string.im_sdk_message_type_audio));
                break;
            case ChatMessageType.STICKER:
                itemContent.setMsgType(ChatMessageType.TEXT);
                itemContent.setText(context.getString(R.string.im_sdk_message_type_sticker));
                break;
            case ChatMessageType.COMBINE:
                itemContent.setMsgType(ChatMessageType.TEXT);
                itemContent.setText(context.getString(R.string.im_sdk_message_type_combine_message));
                break;
            case ChatMessageType.CONTACT_CARD:
                itemContent.setMsgType(ChatMessageType.TEXT);
                itemContent.setText(context.getString(R.string.im_sdk_message_type_contact_card));
                break;
            // An unknown type still produces an item, labelled as undefined, rather than being
            // dropped.
            default:
                itemContent.setMsgType(ChatMessageType.TEXT);
                itemContent.setText(context.getString(R.string.im_sdk_message_type_undefine));
                break;
        }
        return itemContent;
    }

    /**
     * Builds a new row for the target chat that copies only the content fields of oldPO, which
     * must be non-null. Sender fields come from the current login, and msgId and timestamps are
     * freshly generated. Unsupported types throw a RuntimeException, and so do sticker, picture,
     * video and file messages that lack a file record; inside forwardMessage that failure aborts
     * the whole batch.
     */
    private ChatMessageV2PO ensureForwardMessage(String chatId, int chatType, ChatMessageV2PO oldPO) {
        ChatMessageV2PO chatMessageV2PO = new ChatMessageV2PO();
        chatMessageV2PO.setChatId(chatId);
        chatMessageV2PO.setChatType(chatType);
        QIMLoginInfo loginInfo = RealIMClient.getInstance().getLoginInfo();
        chatMessageV2PO.setSenderId(loginInfo.getImid());
        chatMessageV2PO.setSenderNickname(loginInfo.getNickname());
        chatMessageV2PO.setSenderAvatar(loginInfo.getAvatar());
        // The msgId is generated before the switch because file records are re-pointed to it
        // below.
        chatMessageV2PO.setMsgId(RealIMClient.getMessageManager().generateMsgId());
        chatMessageV2PO.setCreatedAt(DBUtils.getCurrentTime());
        chatMessageV2PO.setUpdatedAt(DBUtils.getCurrentTime());
        int oldMsgType = oldPO.getMsgType();
        FilePO oldFile = oldPO.getFilePO();
        //status
        MessageStatus messageStatus = new MessageStatus();
        chatMessageV2PO.setStatus(messageStatus);
        switch (oldMsgType) {
            case ChatMessageType.TEXT:
            case ChatMessageType.MENTION:
                // TEXT and MENTION are both forwarded as plain TEXT, and only the text is carried
                // over.
                chatMessageV2PO.setText(oldPO.getText());
                chatMessageV2PO.setMsgType(ChatMessageType.TEXT);
                messageStatus.updateSendStatus(MessageStatus.FLAG_SENDING);
                break;
            case ChatMessageType.STICKER:
                if (oldFile == null) throw new RuntimeException("file为空无法转发");
                // Reuses the loaded file record: clearing its id and pointing its msgId at the new
                // message detaches it from the source row before it is stored with the copy.
                oldFile.setId(null);
                oldFile.setMsgId(chatMessageV2PO.getMsgId());
                chatMessageV2PO.setFilePO(oldFile);
                chatMessageV2PO.setMsgType(ChatMessageType.STICKER);
                messageStatus.updateSendStatus(MessageStatus.FLAG_SENDING);
                break;
            case ChatMessageType.SOUND:
                // Voice is not forwarded as audio; the copy becomes a TEXT message with a fixed
                // placeholder text.
                messageStatus.updateSendStatus(MessageStatus.FLAG_SENDING);
                chatMessageV2PO.setMsgType(ChatMessageType.TEXT);
                chatMessageV2PO.setText("[语音]");
                break;
            case ChatMessageType.PICTURE:
            case ChatMessageType.VIDEO:
            case ChatMessageType.FILE:
                if (oldFile == null) throw new RuntimeException("file为空无法转发");
                oldFile.setId(null);
                oldFile.setMsgId(chatMessageV2PO.getMsgId());
                chatMessageV2PO.setMsgType(oldMsgType);
                chatMessageV2PO.setText(oldPO.getText());
                chatMessageV2PO.setFilePO(oldFile);
                messageStatus.updateSendStatus(MessageStatus.FLAG_SENDING);
                // The file is already on the server, so the copy is marked as uploaded as well as
                // sending.
                messageStatus.updateUploadStatus(MessageStatus.FLAG_UPLOAD_SUCCESS);
                break;
            case ChatMessageType.CONTACT_CARD:
                chatMessageV2PO.setMsgType(ChatMessageType.CONTACT_CARD);
                messageStatus.updateSendStatus(MessageStatus.FLAG_SENDING);
                // Contact cards carry over their extra but no text.
                chatMessageV2PO.setExtra(oldPO.getExtra());
                break;
            case ChatMessageType.LOCATION:
                chatMessageV2PO.setText(oldPO.getText());
                chatMessageV2PO.setDetailLocation(oldPO.getDetailLocation());
                chatMessageV2PO.setLongitude(oldPO.getLongitude());
                chatMessageV2PO.setLatitude(oldPO.getLatitude());
                chatMessageV2PO.setMsgType(ChatMessageType.LOCATION);
                messageStatus.updateSendStatus(MessageStatus.FLAG_SENDING);
                break;
            case ChatMessageType.COMBINE:
                chatMessageV2PO.setText(oldPO.getText());
                chatMessageV2PO.setExtra(oldPO.getExtra());
                chatMessageV2PO.setMsgType(ChatMessageType.COMBINE);
                messageStatus.updateSendStatus(MessageStatus.FLAG_SENDING);
                break;
            default:
                throw new RuntimeException("不支持的类型");
        }
        return chatMessageV2PO;
    }

    /**
     * When a consumer is installed, it alone handles the error, and anything it throws is
     * swallowed. Otherwise codes 5 and 7 toast the error's own message, code 6 toasts a fixed
     * text, and any other code gives no feedback.
     */
    public void onSendSdkError(ChatMessageV2PO chatMessageV2PO, ErrorInfo errorInfo) {
        if (errorInfoConsumer != null) {
            try {
                errorInfoConsumer.accept(chatMessageV2PO, errorInfo);
            } catch (Throwable ignored) {
            }
            return;
        }
        switch (errorInfo.getCode()) {
            case 5:
            case 7:
                TipHelper.showToast(errorInfo.getMessage());
                break;
            case 6:
                TipHelper.showToast("你不是他好友");
                break;
        }
    }

    /**
     * Performs the actual work for the delegate; as an inner class it shares the delegate's
     * handler map, factory table, context and error consumer.
     */
    private final class SendMessageManagerInvoker extends SendMessageManager {
        @Override
        public void sendMessage(SendMessageDTO sendMessageDTO) {
            // Storing and sending a fresh DTO are left entirely to the chosen handler.
            _sendMessage(LocalDBManager.getInstance().getUserRepository(), sendMessageDTO);
        }

        @Override
        public void resendMessage(final String msgId) {
            // Reads and updates the stored row on the transaction scheduler, then notifies
            // listeners and restarts the send on the main thread.
            final QIMUserRepository userRepository = LocalDBManager.getInstance().getUserRepository();
            Single.fromCallable(() -> {
                ChatMessageV2Dao chatMessageV2Dao = userRepository.getDataBase().chatMessageV2Dao();
                ChatMessageV2PO chatMessageV2PO = MessageHelper.requireNonMessage(chatMessageV2Dao.getOneMessage(msgId));
                // A failed upload is checked first, so a message that failed both upload and send
                // restarts from the upload stage. A message that failed neither keeps its status
                // and only gets a new updatedAt.
                if (chatMessageV2PO.getStatus().isUploadingFail()) {
                    chatMessageV2PO.getStatus().updateUploadStatus(MessageStatus.FLAG_UPLOADING);
                } else if (chatMessageV2PO.getStatus().isSendFail()) {
                    chatMessageV2PO.getStatus().updateSendStatus(MessageStatus.FLAG_SENDING);
                }
                chatMessageV2PO.setUpdatedAt(DBUtils.getCurrentTime());
                // The row is saved before onSuccess, so listeners are told the same status that is
                // stored.
                chatMessageV2Dao.updateChatMessage(chatMessageV2PO);
                return chatMessageV2PO;
            }).subscribeOn(userRepository.transactionScheduler())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new EmptySingleObserver<ChatMessageV2PO>() {
                        @Override
                        public void onSuccess(ChatMessageV2PO chatMessageV2PO) {
                            MessageListenerProvider.getInstance().notifyMessageChanged(chatMessageV2PO);
                            // Only messages now in a sending or uploading state go to a handler;
                            // an already completed message, for example, is saved and reported but
                            // not sent again.
                            if (chatMessageV2PO.getStatus().isSending() ||
                                    chatMessageV2PO.getStatus().isUploading()) {
                                final SendMessageHandler sendMessageHandler = createMessageHandler(userRepository, chatMessageV2PO.getMsgType());
                                if (sendMessageHandler != null) {
                                    sendMessageHandler.resendMessage(chatMessageV2PO);
                                }
                            }
                        }
                    });
        }

        @Override
        public void forwardMessage(final String targetChatId, final int targetChatType, final List<String> msgIds) {
            // A null or empty id list does nothing, not even a toast.
            if (msgIds == null || msgIds.isEmpty()) {
                return;
            }
            final QIMUserRepository userRepository = LocalDBManager.getInstance().getUserRepository();
            Single.<List<ChatMessageV2PO>>fromCallable(() -> {
                ChatMessageV2Dao chatMessageV2Dao = userRepository.getDataBase().chatMessageV2Dao();
                List<ChatMessageV2PO> messages = new ArrayList<>();
                // Holds only the latest rejection reason, and it is reported only when no message
                // at all can be forwarded. For example, ids [a, b, c] with b deleted forward a and
                // c without any toast, while [b] alone ends in the deleted toast.
                String msg = "";
                for (String messageId : msgIds) {
                    ChatMessageV2PO chatMessagePO = chatMessageV2Dao.getOneMessage(messageId);
                    if (chatMessagePO == null) {
                        msg = IMSdkManager.getApp().getString(R.string.im_sdk_toast_message_not_exist);
                    } else {
                        MessageStatus messageStatus = chatMessagePO.getStatus();
                        if (messageStatus.isDelete()) {
                            msg = IMSdkManager.getApp().getString(R.string.im_sdk_toast_message_deleted);
                        } else if (messageStatus.isRecall()) {
                            msg = IMSdkManager.getApp().getString(R.string.im_sdk_toast_message_recall);
                        } else if (!messageStatus.isSendComplete()) {
                            msg = "不是发送完成无法转发";
                        } else {
                            ChatMessageV2PO forwardPO = ensureForwardMessage(targetChatId, targetChatType, chatMessagePO);
                            messages.add(forwardPO);
                        }
                    }
                }
                // When every id was rejected but no reason was recorded, an empty list is returned
                // and nothing is sent.
                if (messages.isEmpty()) {
                    if (!TextUtils.isEmpty(msg)) {
                        throw new RuntimeException(msg);
                    } else {
                        return Collections.emptyList();
                    }
                }
                // All copies receive the same seqId, derived from the most recent complete message
                // for the target chat type, and they are inserted in the order of msgIds.
                long initSeqId = DBUtils.initSeqId(chatMessageV2Dao.getRecentlyCompleteMessage(targetChatType));
                for (ChatMessageV2PO chatMessageV2PO : messages) {
                    chatMessageV2PO.setSeqId(initSeqId);
                    chatMessageV2Dao.insertChatMessage(chatMessageV2PO);
                }
                List<ChatMessageV2PO> sureInsertForwards = new ArrayList<>();
                // Each row is read back so that listeners and handlers get the stored state rather
                // than the in-memory copies.
                for (ChatMessageV2PO chatMessageV2PO : messages) {
                    sureInsertForwards.add(chatMessageV2Dao.getOneMessage(chatMessageV2PO.getMsgId()));
                }
                return sureInsertForwards;
            }).subscribeOn(userRepository.transactionScheduler())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new EmptySingleObserver<List<ChatMessageV2PO>>() {
                        @Override
                        public void onSuccess(List<ChatMessageV2PO> chatMessageV2POList) {
                            for (ChatMessageV2PO chatMessageV2PO : chatMessageV2POList) {
                                //通知到发送者层
                                MessageListenerProvider.getInstance().notifyAttachMessage(chatMessageV2PO);
                                // Each copy is announced to listeners first, and then a handler
                                // sends the already stored message.
                                final SendMessageHandler sendMessageHandler = createMessageHandler(userRepository, chatMessageV2PO.getMsgType());
                                if (sendMessageHandler != null) {
                                    sendMessageHandler.sendMessage(chatMessageV2PO);
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            // Rejections and unsupported-type errors thrown in the callable are
                            // RuntimeExceptions, so their message is shown as a toast.
                            if (e instanceof RuntimeException) {
                                TipHelper.showToast(e.getMessage());
                            }
                        }
                    });
        }

        @Override
        public void sendCombineMessage(final String targetChatId, final int targetChatType, final int chatType, final String chatNickname, final List<String> msgIds) {
            // A null or empty id list returns at once without touching the database.
            if (msgIds == null || msgIds.isEmpty()) return;
            final QIMUserRepository userRepository = LocalDBManager.getInstance().getUserRepository();
            // Builds the combined extra on the query scheduler and only reads messages here; the
            // COMBINE message itself is created by the handler through _sendMessage.
            Single.fromCallable(() -> {
                ChatMessageV2Dao chatMessageV2Dao = userRepository.getDataBase().chatMessageV2Dao();
                CombineMessageExtra combineMessageExtra = new CombineMessageExtra();
                combineMessageExtra.setContents(new ArrayList<>());
                for (String msgId : msgIds) {
                    ChatMessageV2PO chatMessageV2PO = chatMessageV2Dao.getOneMessage(msgId);
                    CombineMessageExtra.ItemContent itemContent = toCombineItemContent(chatMessageV2PO);
                    if (itemContent != null) {
                        combineMessageExtra.getContents().add(itemContent);
                    }
                }
                // When nothing survives filtering, chat details are skipped and onSuccess sends
                // nothing.
                if (combineMessageExtra.getContents().isEmpty()) return combineMessageExtra;
                // chatType is the type of the source chat, not of the target.
                combineMessageExtra.setChatType(chatType);
                // single chat
                if (chatType == ChatType.C2C) {
                    // For a one-to-one source chat the bundle records the given chatNickname
                    // together with the logged-in user's nickname; group bundles carry neither.
                    combineMessageExtra.setChatNickname(chatNickname);
                    combineMessageExtra.setOtherNickname(RealIMClient.getInstance().getLoginInfo().getNickname());
                }
                return combineMessageExtra;
            }).subscribeOn(userRepository.queryScheduler())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new EmptySingleObserver<CombineMessageExtra>() {
                        @Override
                        public void onSuccess(final CombineMessageExtra combineMessageExtra) {
                            if (!combineMessageExtra.getContents().isEmpty()) {
                                SendMessageDTO sendMessageDTO = SendMessageDTO.newBuilder().setChatId(targetChatId)
                                        .setChatType(targetChatType).setExtra(combineMessageExtra)
                                        .setMsgType(ChatMessageType.COMBINE)
                                        .build();
                                _sendMessage(userRepository, sendMessageDTO);
                            }
                        }
                    });
        }

        @Override
        public void cancel(String msgId) {
            // Removing the handler before cancelling it means a repeated cancel for the same msgId
            // finds nothing and does nothing.
            SendMessageHandler sendMessageHandler = messageHandlerMap.remove(msgId);
            if (sendMessageHandler != null) {
                sendMessageHandler.cancel();
            }
        }

        @Override
        public void cancelAll() {
            // Every tracked handler is cancelled first, and then the map is emptied.
            for (Map.Entry<String, SendMessageHandler> sendMessageHandlerEntry : messageHandlerMap.entrySet()) {
                sendMessageHandlerEntry.getValue().cancel();
            }
            messageHandlerMap.clear();
        }

        @Override
        public void registerSendMessageHandlerFactory(int msgType, SendMessageHandlerFactory sendMessageHandlerFactory) {
            // SparseArray.append falls back to a plain put when the key already exists, so a later
            // factory for the same type replaces the earlier one.
            sendMessageHandlerFactoryMap.append(msgType, sendMessageHandlerFactory);
        }

        @Override
        public void setErrorConsumer(BiConsumer<ChatMessageV2PO, ErrorInfo> errorInfoConsumer) {
            // Writes the outer field directly, so the consumer receives the errors reported by
            // every handler of this delegate.
            SendMessageManagerDelegate.this.errorInfoConsumer = errorInfoConsumer;
        }
    }
}
