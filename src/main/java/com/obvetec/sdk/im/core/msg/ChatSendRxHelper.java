/*
 * Wraps socket requests and chat-message sends as RxJava Singles, and each subscription creates
 * and enqueues a fresh call on the shared socket client. QWCallObservable emits the raw
 * SocketResponse. ChatMessageObservable first turns a ChatMessageModel into a CommonRequest, then
 * maps the server's reply into a new ChatMessageModel. In both, one callback object is the
 * observer's Disposable and also the call's completion callback, so disposing it cancels the call
 * and the success and failure paths check its flags before signalling. The static factories and
 * CallBuilder differ only in the retry count, interval and timeout passed to newCall.
 */
package com.obvetec.sdk.im.core.msg;

import android.text.TextUtils;

import com.obvetec.sdk.base.utils.ConvertGson;
import com.obvetec.sdk.im.IMSdkManager;
import com.obvetec.sdk.im.core.caught.SocketException;
import com.obvetec.sdk.im.core.client.RealIMClient;
import com.obvetec.sdk.im.core.code.ChatMessageType;
import com.obvetec.sdk.im.core.code.ChatType;
import com.obvetec.sdk.im.core.code.MsgActionType;
import com.obvetec.sdk.im.core.converter.MessageConverter;
import com.obvetec.sdk.im.core.entity.QIMLoginInfo;
import com.obvetec.sdk.im.core.inter.impl.chat.ChatContactCardContent;
import com.obvetec.sdk.im.core.inter.impl.chat.ChatFileMessageContent;
import com.obvetec.sdk.im.core.inter.impl.chat.ChatImageMessageContent;
import com.obvetec.sdk.im.core.inter.impl.chat.ChatMentionMessageContent;
import com.obvetec.sdk.im.core.inter.impl.chat.ChatMessageModel;
import com.obvetec.sdk.im.core.inter.impl.chat.ChatSoundMessageContent;
import com.obvetec.sdk.im.core.inter.impl.chat.ChatStickerMessageContent;
import com.obvetec.sdk.im.core.inter.impl.chat.ChatVideoMessageContent;
import com.obvetec.sdk.im.core.inter.impl.chat.LocationMessageContent;
import com.obvetec.sdk.im.core.network.mqtt.model.CommonRequest;
import com.obvetec.sdk.im.core.network.mqtt.reponse.SocketResponse;
import com.obvetec.sdk.im.core.network.mqtt.request.IRequestCall;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.exceptions.CompositeException;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

import java.util.HashMap;
import java.util.Map;

public final class ChatSendRxHelper {
    /**
     * Uses retry count 1, interval 15000 and timeout 30000, the same values CallBuilder starts
     * with; singleOrError adapts the one-item Observable to a Single.
     */
    public static Single<SocketResponse> createWSCallSingle(CommonRequest request) {
        return new QWCallObservable(request, 1, 15000, 30000).singleOrError();
    }

    /**
     * The timeout is taken in seconds and multiplied by 1000 for both interval and timeout, with
     * retry count 2; a timeout of 10 gives 10000 for each.
     */
    public static Single<SocketResponse> createWSCallSingle(CommonRequest request, int timeout) {
        return new QWCallObservable(request, 2,timeout*1000,timeout*1000).singleOrError();
    }

    /**
     * Sends with fixed settings (retry 2, interval 15000, timeout 30000) and emits the model
     * rebuilt from the server's reply, not the instance passed in.
     */
    public static Single<ChatMessageModel> createMessageSingle(ChatMessageModel message) {
        return new ChatMessageObservable(message).singleOrError();
    }

    /**
     * Mutable builder whose fields start at the same values as the one-argument
     * createWSCallSingle; setters return this for chaining, and each build call reads the values
     * current at that moment.
     */
    public static class CallBuilder{
        private int retryCount = 1;
        private int interval = 15000;
        private int timeout = 30000;

        public CallBuilder setRetryCount(int retryCount) {
            this.retryCount = retryCount;
            return this;
        }

        public CallBuilder setInterval(int interval) {
            this.interval = interval;
            return this;
        }

        public CallBuilder setTimeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        public Single<SocketResponse> build(CommonRequest request) {
            return new QWCallObservable(request, retryCount, interval, timeout).singleOrError();
        }
    }

    /**
     * Cold Observable: nothing is sent until subscription, and subscribing twice sends the request
     * twice through two separate calls.
     */
    private static class QWCallObservable extends Observable<SocketResponse> {
        private final CommonRequest request;
        private final int retryCount;
        private final int interval;
        private final int timeout;

        public QWCallObservable(CommonRequest request, int retryCount, int interval, int timeout) {
            this.request = request;
            this.retryCount = retryCount;
            this.interval = interval;
            this.timeout = timeout;
        }

        @Override
        protected void subscribeActual(Observer<? super SocketResponse> observer) {
            IRequestCall call = RealIMClient.socketClient().newCall(request, retryCount, interval, timeout);
            CallCallback callback = new CallCallback(call, observer);
            // onSubscribe must come before enqueue so the downstream holds the Disposable first;
            // if it disposes inside onSubscribe, the check below keeps the call from ever being
            // enqueued.
            observer.onSubscribe(callback);
            if (!callback.isDisposed()) {
                call.enqueue(callback);
            }
        }

        /**
         * Bridges one IRequestCall to one Observer and doubles as that observer's Disposable, so
         * dispose reaches the call through cancel.
         */
        private static class CallCallback implements Disposable, IRequestCall.Callback {
            /**
             * Set by dispose and also just before onComplete, so a late onSuccess after either is
             * dropped; volatile so a write from dispose on one thread is seen by the callback
             * thread.
             */
            private volatile boolean disposed;
            /**
             * Becomes true only when onComplete is about to run; the catch block uses it to tell
             * an exception from onComplete, which can no longer go to the observer, from one
             * thrown by onNext.
             */
            boolean terminated = false;
            private final IRequestCall call;
            private final Observer<? super SocketResponse> mObserver;

            CallCallback(IRequestCall call, Observer<? super SocketResponse> observer) {
                this.call = call;
                this.mObserver = observer;
            }

            @Override
            public void onSuccess(SocketResponse socketResponse) {
                if (disposed) return;
                try {
                    mObserver.onNext(socketResponse);
                    // The downstream may have disposed during onNext, in which case no onComplete
                    // follows.
                    if (!disposed) {
                        disposed = true;
                        terminated = true;
                        mObserver.onComplete();
                    }
                } catch (Throwable t) {
                    Exceptions.throwIfFatal(t);
                    // After termination the observer must receive no further events, so the error
                    // goes to the global RxJava error handler; if the observer disposed instead,
                    // the error is dropped.
                    if (terminated) {
                        RxJavaPlugins.onError(t);
                    } else if (!disposed) {
                        try {
                            // If onError itself throws, both throwables are combined and sent to
                            // the global handler rather than rethrown into the socket client.
                            mObserver.onError(t);
                        } catch (Throwable inner) {
                            Exceptions.throwIfFatal(inner);
                            RxJavaPlugins.onError(new CompositeException(t, inner));
                        }
                    }
                }
            }

            @Override
            public void onFailure(SocketException e) {
                // A failure is suppressed only when the call has been canceled, which dispose
                // does; the disposed flag is not consulted here, unlike in ChatMessageObservable.
                if (call.isCanceled()) {
                    return;
                }
                try {
                    mObserver.onError(e);
                } catch (Throwable inner) {
                    Exceptions.throwIfFatal(inner);
                    RxJavaPlugins.onError(new CompositeException(e, inner));
                }
            }

            @Override
            public void dispose() {
                disposed = true;
                // Cancelling the call is what stops a pending request; it runs even when the
                // callback has already completed.
                call.cancel();
            }

            @Override
            public boolean isDisposed() {
                return disposed;
            }
        }
    }

    private static class ChatMessageObservable extends Observable<ChatMessageModel> {
        private final ChatMessageModel message;

        private ChatMessageObservable(ChatMessageModel message) {
            this.message = message;
        }

        @Override
        protected void subscribeActual(Observer<? super ChatMessageModel> observer) {
            // generateRequest runs during subscribe, before onSubscribe, so an exception from it,
            // such as a failed content cast, is not delivered through onError.
            IRequestCall call = RealIMClient.socketClient().newCall(this.generateRequest(message), 2, 15000, 30000);
            ChatMessageObservable.CallCallback callback = new ChatMessageObservable.CallCallback(call, observer, this.message);
            observer.onSubscribe(callback);
            if (!callback.isDisposed()) {
                call.enqueue(callback);
            }
        }

        /**
         * Builds the send request from four parts: the sender identity with msg_id, the action and
         * target chosen by chat type, the message type, and a msg_extra map filled per message
         * type. The content object is cast to the class matching getMsgType, so a model whose
         * content does not match its type throws ClassCastException.
         */
        private CommonRequest generateRequest(ChatMessageModel message) {
            CommonRequest.Builder builder = CommonRequest.newBuilder();
            int type = message.getChatType();
            // The login info is dereferenced without a null check, so sending requires it to be
            // set.
            QIMLoginInfo loginInfo = IMSdkManager.getInstance().getLoginInfo();
            builder.putExtraArgument("msg_id", message.getMsgId());
            builder.putExtraArgument("imid", loginInfo.getImid());
            builder.putExtraArgument("avatar", loginInfo.getAvatar());
            builder.putExtraArgument("nickname", loginInfo.getNickname());
            // C2C addresses a user through to_imid; GROUP and CUSTOMER share the group action and
            // send the chat id as group_id. Any other chat type leaves action and target unset.
            switch (type) {
                case ChatType.C2C:
                    builder.setAction(MsgActionType.TYPE_CHAT);
                    builder.putExtraArgument("to_imid", message.getChatId());
                    break;
                case ChatType.GROUP:
                case ChatType.CUSTOMER:
                    builder.setAction(MsgActionType.TYPE_GROUP_CHAT);
                    builder.putExtraArgument("group_id", message.getChatId());
            }
            builder.putExtraArgument("type", message.getMsgType());
            Map<String,Object> msgExtraArgs = new HashMap<>();
            // Types with no case here add no content field and send an empty msg_extra; TEXT sends
            // content but also an empty msg_extra.
            switch (message.getMsgType()) {
                case ChatMessageType.TEXT:
                    builder.putExtraArgument("content", message.getText());
                    break;
                case ChatMessageType.SOUND:
                    ChatSoundMessageContent soundContent = (ChatSoundMessageContent) message.getMessageContent();
                    msgExtraArgs.put("etag", soundContent.getEtag());
                    msgExtraArgs.put("duration", soundContent.getDuration());
                    break;
                case ChatMessageType.PICTURE:
                    ChatImageMessageContent imageContent = (ChatImageMessageContent)message.getMessageContent();
                    // TextUtils.isEmpty treats null and "" alike, so an image without an etag
                    // sends its original URL as the etag instead.
                    msgExtraArgs.put("etag", TextUtils.isEmpty(imageContent.getEtag()) ? imageContent.getOriginalUrl() : imageContent.getEtag());
                    // The boolean is sent as 1 or 0.
                    msgExtraArgs.put("is_original", imageContent.isOriginal() ? 1 : 0);
                    msgExtraArgs.put("thumb_url", imageContent.getThumbUrl());
                    msgExtraArgs.put("url", imageContent.getOriginalUrl());
                    break;
                case ChatMessageType.VIDEO:
                    ChatVideoMessageContent videoContent = (ChatVideoMessageContent)message.getMessageContent();
                    msgExtraArgs.put("etag", videoContent.getEtag());
                    msgExtraArgs.put("video_total_time", videoContent.getVideoTotalTime());
                    msgExtraArgs.put("cover_url", videoContent.getThumbUrl());
                    msgExtraArgs.put("video_url", videoContent.getVideoUrl());
                    break;
                case ChatMessageType.FILE:
                    ChatFileMessageContent fileContent = (ChatFileMessageContent)message.getMessageContent();
                    msgExtraArgs.put("etag", fileContent.getEtag());
                    msgExtraArgs.put("file_name", fileContent.getFileName());
                    msgExtraArgs.put("file_size", fileContent.getFileSize());
                    msgExtraArgs.put("download_url", fileContent.getDownloadUri());
                    break;
                case ChatMessageType.MENTION:
                    ChatMentionMessageContent mentionContent = (ChatMentionMessageContent)message.getMessageContent();
                    // Mention messages carry their text in content and the mentioned ids in
                    // msg_extra.
                    builder.putExtraArgument("content", message.getText());
                    msgExtraArgs.put("userIds", mentionContent.getUserIds());
                    break;
                case ChatMessageType.CONTACT_CARD:
                    ChatContactCardContent contactCardContent = (ChatContactCardContent)message.getMessageContent();
                    // A contact card sends the card's app user id both as content and inside
                    // msg_extra.
                    builder.putExtraArgument("content", contactCardContent.getAppUserId());
                    msgExtraArgs.put("appUserId", contactCardContent.getAppUserId());
                    msgExtraArgs.put("head", contactCardContent.getHead());
                    msgExtraArgs.put("nickname", contactCardContent.getNickname());
                    msgExtraArgs.put("showId", contactCardContent.getShowId());
                    break;
                case ChatMessageType.STICKER:
                    ChatStickerMessageContent stickerContent = (ChatStickerMessageContent)message.getMessageContent();
                    // Stickers and locations send an empty content string, so their payload lies
                    // only in msg_extra.
                    builder.putExtraArgument("content", "");
                    msgExtraArgs.put("url", stickerContent.getUrl());
                    break;
                case ChatMessageType.LOCATION:
                    LocationMessageContent locationMessageContent = (LocationMessageContent)message.getMessageContent();
                    builder.putExtraArgument("content", "");
                    msgExtraArgs.put("longitude", locationMessageContent.getLongitude());
                    msgExtraArgs.put("latitude", locationMessageContent.getLatitude());
                    msgExtraArgs.put("location", locationMessageContent.getLocation());
                    msgExtraArgs.put("detailLocation", locationMessageContent.getDetailLocation());
            }
            // msg_extra is always attached, as an empty map when the type adds nothing.
            builder.putExtraArgument("msg_extra",msgExtraArgs);
            return builder.build();
        }

        /**
         * Follows the same event protocol as QWCallObservable's callback, but onSuccess parses the
         * reply into a ChatMessageModel and onFailure checks and sets the disposed flag itself.
         */
        private static class CallCallback implements Disposable, IRequestCall.Callback {
            private volatile boolean disposed;
            boolean terminated = false;
            private final IRequestCall call;
            private final Observer<? super ChatMessageModel> mObserver;
            private final ChatMessageModel message;

            CallCallback(IRequestCall call, Observer<? super ChatMessageModel> observer, ChatMessageModel message) {
                this.call = call;
                this.mObserver = observer;
                this.message = message;
            }

            @Override
            public void onSuccess(SocketResponse socketResponse) {
                if (disposed) return;
                try {
                    // The reply's extra is parsed as the server's copy of the message. Any parse
                    // or mapping error below is caught and sent to onError, provided the observer
                    // has not terminated or disposed.
                    MessageConverter.RemoteC2CChatMessage remoteMessage = ConvertGson.fromJson(socketResponse.getExtra(), MessageConverter.RemoteC2CChatMessage.class);
                    ChatMessageModel messageModel = new ChatMessageModel();
                    messageModel.setMsgId(remoteMessage.msgId);
                    messageModel.setServerId(remoteMessage.id);
                    messageModel.setServerReceivedTs(remoteMessage.time);
                    messageModel.setMsgType(remoteMessage.type);
                    messageModel.setStatus(remoteMessage.status);
                    messageModel.setText(remoteMessage.content);
                    // Only sound, picture, video and file replies get a content object; other
                    // types keep only the fields set above. Only the picture branch checks for a
                    // missing extra, so for the other three a null parse result throws inside the
                    // try and reaches the observer as onError.
                    switch (remoteMessage.type) {
                        case ChatMessageType.SOUND:
                            MessageConverter.RemoteMessageSoundExtra soundExtra = ConvertGson.fromJson(remoteMessage.msgExtra, MessageConverter.RemoteMessageSoundExtra.class);
                            ChatSoundMessageContent soundContent = new ChatSoundMessageContent();
                            soundContent.setUri(soundExtra.voiceUrl);
                            soundContent.setEtag(soundExtra.etag);
                            messageModel.setMessageContent(soundContent);
                            break;
                        case ChatMessageType.PICTURE:
                            MessageConverter.RemoteMessageImageExtra imageExtra = ConvertGson.fromJson(remoteMessage.msgExtra, MessageConverter.RemoteMessageImageExtra.class);
                            if (imageExtra != null) {
                                ChatImageMessageContent imageContent = new ChatImageMessageContent();
                                imageContent.setThumbUrl(imageExtra.thumbUrl);
                                imageContent.setOriginalUrl(imageExtra.url);
                                imageContent.setEtag(imageExtra.etag);
                                messageModel.setMessageContent(imageContent);
                            }
                            break;
                        case ChatMessageType.VIDEO:
                            MessageConverter.RemoteMessageVideoExtra videoExtra = ConvertGson.fromJson(remoteMessage.msgExtra, MessageConverter.RemoteMessageVideoExtra.class);
                            ChatVideoMessageContent videoContent = new ChatVideoMessageContent();
                            videoContent.setVideoUrl(videoExtra.videoUrl);
                            videoContent.setThumbUrl(videoExtra.coverUrl);
                            videoContent.setEtag(videoExtra.etag);
                            messageModel.setMessageContent(videoContent);
                            break;
                        case ChatMessageType.FILE:
                            MessageConverter.RemoteMessageFileExtra fileExtra = ConvertGson.fromJson(remoteMessage.msgExtra, MessageConverter.RemoteMessageFileExtra.class);
                            ChatFileMessageContent fileContent = new ChatFileMessageContent();
                            fileContent.setDownloadUri(fileExtra.downloadUrl);
                            fileContent.setEtag(fileExtra.etag);
                            messageModel.setMessageContent(fileContent);
                    }
                    mObserver.onNext(messageModel);

                    if (!disposed) {
                        disposed = true;
                        terminated = true;
                        mObserver.onComplete();
                    }
                } catch (Throwable t) {
                    Exceptions.throwIfFatal(t);
                    if (terminated) {
                        RxJavaPlugins.onError(t);
                    } else if (!disposed) {
                        try {
                            mObserver.onError(t);
                        } catch (Throwable inner) {
                            Exceptions.throwIfFatal(inner);
                            RxJavaPlugins.onError(new CompositeException(t, inner));
                        }
                    }
                }
            }

            @Override
            public void onFailure(SocketException e) {
                // Marking disposed before onError keeps a later onSuccess or a second failure from
                // signalling again.
                if (disposed) return;
                try {
                    disposed = true;
                    mObserver.onError(e);
                } catch (Throwable inner) {
                    Exceptions.throwIfFatal(inner);
                    RxJavaPlugins.onError(new CompositeException(e, inner));
                }
            }

            @Override
            public void dispose() {
                disposed = true;
                call.cancel();
            }

            @Override
            public boolean isDisposed() {
                return disposed;
            }
        }
    }
}
