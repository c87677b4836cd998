/*
 * Singleton entry point of the IM SDK. It owns one socket service, builds that service's message
 * filter chain and turns socket events into calls on the public SDK listener. initSDK must run
 * first: it stores the application context, starts network monitoring and attaches the socket
 * listener. Until then, connect, reconnect, disconnect, initLoginInfo and exit throw. Login info
 * stored by initLoginInfo feeds connect, reconnect and bindServer, and listener calls and
 * connection changes are mostly serialized on one lock object.
 */
package com.obvetec.sdk.im.core.client;

import android.app.Application;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;

import com.obvetec.sdk.base.utils.ConvertGson;
import com.obvetec.sdk.im.core.ICallback;
import com.obvetec.sdk.im.core.IValueCallback;
import com.obvetec.sdk.im.core.caught.CaughtExceptionHandler;
import com.obvetec.sdk.im.core.caught.ErrorInfo;
import com.obvetec.sdk.im.core.caught.ErrorInfoFactory;
import com.obvetec.sdk.im.core.caught.SocketException;
import com.obvetec.sdk.im.core.code.ClientError;
import com.obvetec.sdk.im.core.code.MsgActionType;
import com.obvetec.sdk.im.core.entity.QIMLoginInfo;
import com.obvetec.sdk.im.core.entity.SocketLoginResultModel;
import com.obvetec.sdk.im.core.filter.ChatMessageFilter;
import com.obvetec.sdk.im.core.filter.PlatformChangedFilter;
import com.obvetec.sdk.im.core.filter.SocketFilterManager;
import com.obvetec.sdk.im.core.filter.SystemMessageFilter;
import com.obvetec.sdk.im.core.inter.ISDKListener;
import com.obvetec.sdk.im.core.inter.ISocketListener;
import com.obvetec.sdk.im.core.msg.ChatChatMessageService;
import com.obvetec.sdk.im.core.msg.ChatSendRxHelper;
import com.obvetec.sdk.im.core.msg.IMediaManager;
import com.obvetec.sdk.im.core.msg.RealIMediaManager;
import com.obvetec.sdk.im.core.network.mqtt.IMSocketService;
import com.obvetec.sdk.im.core.network.mqtt.MqttConfig;
import com.obvetec.sdk.im.core.network.mqtt.model.CommonRequest;
import com.obvetec.sdk.im.core.network.mqtt.reponse.SocketResponse;
import com.obvetec.sdk.im.core.utils.CallbackUtils;
import com.obvetec.sdk.im.core.utils.EmptySingleObserver;
import com.obvetec.sdk.im.core.utils.InternalLog;
import com.obvetec.sdk.im.module.group.GroupManager;
import com.obvetec.sdk.im.module.group.IGroupManager;
import com.obvetec.sdk.im.module.group.entity.QIMReadyResult;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Objects;

/**
 * SDK 的入口
 */
public final class RealIMClient {

    /**
     * Created eagerly during class initialization, so getInstance needs no locking, and the
     * constructor wires the filter chain before initSDK ever runs.
     */
    private static final RealIMClient INSTANCE = new RealIMClient();

    /**
     * Null until initSDK. getContext returns this field and getString dereferences it, so both
     * need initialization first.
     */
    private volatile Application application;

    /**
     * Guards the SDK listener, the login info and connection changes. The socket callbacks below
     * take it too, so listener calls are serialized with connect, exit and setSDKListener.
     */
    private final Object lock = new Object();

    /**
     * 初始化状态
     */
    private static volatile boolean isInit;

    /**
     * 空闲状态
     */
    public static final int CONNECT_STATUS_IDLE = 0;
    /**
     * 连接中(connecting)
     */
    public static final int CONNECT_STATUS_CONNECTING = 1;
    /**
     * 已连接(connected)
     */
    public static final int CONNECT_STATUS_CONNECTED = 2;
    /**
     * 已绑定
     */
    public static final int CONNECT_STATUS_BIND = 3;

    /**
     * 全局监听器。 对外。
     */
    private ISDKListener mISDKListener;

    // 外部提供
    private QIMLoginInfo mLoginInfo;

    public static RealIMClient getInstance() {
        return INSTANCE;
    }

    public static Context getContext(){
        return INSTANCE.application;
    }

    public static String getString(int stringRes){
        return INSTANCE.application.getString(stringRes);
    }

    /**
     * These return final fields filled by the instance initializers, so they are non-null even
     * before initSDK.
     */
    public static IMSocketService socketClient(){
        return INSTANCE.mIMSocketService;
    }

    public static ChatMessageFilter chatMessageClient(){
        return INSTANCE.mChatMessageFilter;
    }

    /**
     * Receives socket events only after initSDK registers it. That is why it can use
     * systemMessageFilter, which is assigned later in the constructor: no event can arrive before
     * construction finishes.
     */
    private final ISocketListener mISocketListener = new ISocketListener() {

        @Override
        public void onConnecting() {
            synchronized (lock) {
                if (mISDKListener != null) {
                    try {
                        mISDKListener.onConnecting();
                    } catch (Exception e) {
                        CaughtExceptionHandler.handleOutException("SDKListener.onConnecting", e);
                    }
                }
            }
        }

        @Override
        public void onDisconnect() {
        }

        @Override
        public void onCompare() {
            // The handshake step sends a bind request built from the stored login info. Failures
            // are only logged here, because bindServer itself decides whether to reconnect.
            bindServer(new IValueCallback<SocketResponse>() {
                @Override
                public void onError(ErrorInfo errorInfo) {
                    InternalLog.debug("绑定失败"+ConvertGson.toJson(errorInfo));
                }

                @Override
                public void onSuccess(SocketResponse value) {
                    InternalLog.debug("绑定成功"+ConvertGson.toJson(value));
                    if (mISDKListener != null) {
                        try {
                            // The bind reply's extra payload is turned back into text with
                            // toString and parsed as the ready result. A parse failure is caught
                            // below, the same way as a listener exception.
                            QIMReadyResult result= ConvertGson.fromJson(value.getExtra().toString(),QIMReadyResult.class);
                            mISDKListener.onBindSuccess(result);
                        } catch (Exception e) {
                            CaughtExceptionHandler.handleOutException("SDKListener.onConnectSuccess()", e);
                        }
                    }
                }
            });
        }

        /**
         * 连接(重连)成功。
         */
        @Override
        public void onConnected(SocketLoginResultModel loginResult) {
            synchronized (lock) {
                // The system message filter is flagged for offline messages before the listener is
                // told, so the flag is set whatever the listener does or throws.
                systemMessageFilter.setStartOfflineMessage(true);
                if (mISDKListener != null) {
                    try {
                        mISDKListener.onConnectSuccess();
                    } catch (Exception e) {
                        CaughtExceptionHandler.handleOutException("SDKListener.onConnectSuccess()", e);
                    }
                }
            }
        }

        @Override
        public void onReconnect() {
        }

        @Override
        public void onConnectFailure(SocketException errorInfo) {
            synchronized (lock) {
                if (mISDKListener != null) {

                    // 13: 用户签名过期
                    if (errorInfo.code() == 13) {
                        try {
                            mISDKListener.onUserSigExpired();
                        } catch (Exception e) {
                            CaughtExceptionHandler.handleOutException("SDKListener.onUserSigExpired", e);
                        }
                    } else {
                        try {
                            // Any code other than 13 is converted into a public ErrorInfo. Code 13
                            // goes only to onUserSigExpired and never reaches onConnectFailed.
                            mISDKListener.onConnectFailed(ErrorInfoFactory.createConnectErrorInfo(errorInfo));
                        } catch (Exception e) {
                            CaughtExceptionHandler.handleOutException("SDKListener.onConnectFailed", e);
                        }
                    }
                }
            }
        }
    };

    /**
     * Although declared after mISocketListener, this is initialized before the constructor body
     * runs, and that body needs its filter manager.
     */
    private final IMSocketService mIMSocketService = new IMSocketService();

    private final ChatMessageFilter mChatMessageFilter;
    private SystemMessageFilter systemMessageFilter;

    private RealIMClient(){

        // Filters are added with the chat filter first, then the platform-status and system
        // filters through addAfter, and finally a catch-all logger through addLast that returns
        // true for whatever reaches it.
        SocketFilterManager socketFilterManager = mIMSocketService.getSocketFilterManager();

        mChatMessageFilter = new ChatMessageFilter(mIMSocketService);
        socketFilterManager.addFirst(mChatMessageFilter);

        socketFilterManager.addAfter(new PlatformChangedFilter() {
            @Override
            public void onPlatformOnlineChanged(String platform, int status) {
                synchronized (lock) {
                    if (mISDKListener!=null){
                        try {
                            // Status 1 maps to online; every other status value is reported as
                            // offline.
                            mISDKListener.onPlatformOnlineChanged(platform,status==1);
                        } catch (Exception e) {
                            CaughtExceptionHandler.handleOutException("SDKListener.onPlatformOnlineChanged", e);
                        }
                    }
                }
            }
        });
        systemMessageFilter = new SystemMessageFilter();
        socketFilterManager.addAfter(systemMessageFilter);

        // 放最后。 未处理的消息
        socketFilterManager.addLast(response -> {
            InternalLog.sDebug("未处理的消息:" + response);
            return true;
        });
    }

    public void initSDK(final Context context) {
        synchronized (lock) {
            // Repeated calls are ignored with a warning. A null context leaves the SDK
            // uninitialized, so a later call can try again.
            if (isInit) {
                InternalLog.warn("已经初始化");
                return;
            }
            if (context == null) {
                InternalLog.warn("上下文为空,初始化失败");
                return;
            }

            long startTime = SystemClock.elapsedRealtime();

            Context applicationContext = context.getApplicationContext();
            Objects.requireNonNull(applicationContext);
            // The application context must be an Application; otherwise the cast throws
            // ClassCastException and isInit stays false.
            this.application = (Application) applicationContext;

            // Must follow the assignment above, because NetworkStrategy.run registers its receiver
            // through getContext.
            NetworkManager.getInstance().run();

            mIMSocketService.addListener(mISocketListener);

            InternalLog.sDebug("SDK->初始化完成,花费时间： " + (SystemClock.elapsedRealtime() - startTime) + "ms"+"\n");
            // Set last, so checkInit keeps rejecting calls until monitoring and the socket
            // listener are in place.
            isInit = true;
        }
    }

    public void setSDKListener(final ISDKListener listener) {
        synchronized (lock) {
            mISDKListener = listener;
        }
    }

    /**
     * 初始化登录信息
     */
    public void initLoginInfo(final QIMLoginInfo loginInfo) {

        // Throws IllegalStateException before initSDK; this check runs outside the lock.
        checkInit();

        synchronized (lock) {

            if (loginInfo == null) {
                InternalLog.warn("sdk->登录信息为空");
                return;
            }

            // Starting a new session while one is stored first disconnects the old one and clears
            // it.
            if (this.mLoginInfo != null) {
                InternalLog.warn("当前已有登录信息。或许之前有没有调用exit方法或者exit释放资源失败。强制释放资源");
                _release();
            }

            // An empty imid is reported through onEnterFail and nothing is stored. If an old
            // session was released above, the client is left with no login info at all.
            if (TextUtils.isEmpty(loginInfo.getImid())) {
                ISDKListener mISDKListener = this.mISDKListener;
                if (mISDKListener != null) {
                    mISDKListener.onEnterFail(loginInfo, "appUserId 为空");
                }
                return;
            }
            // A clone is kept, so later changes to the caller's object do not affect connect or
            // bindServer.
            this.mLoginInfo = loginInfo.clone();
        }

    }

    /**
     * 释放资源。 释放成功后。可以调用 initLoginInfo 方法
     */
    public void exit() {

        checkInit();

        synchronized (lock) {
            // Without stored login info there is nothing to release, and the connection is left as
            // it is.
            if (!(this.mLoginInfo == null)) {
                _release();
            }
        }
    }

    public void reconnect(){
        checkInit();

        synchronized (lock) {
            final int connectStatus = mIMSocketService.getConnectStatus();
            InternalLog.sDebug("调用了重连方法");
            // Only the CONNECTED state is restarted. IDLE, CONNECTING and BIND are left untouched,
            // so calling this in those states does nothing.
            if (connectStatus == CONNECT_STATUS_CONNECTED) {
                // 如果当前是连接状态。则继续
                InternalLog.sDebug("当前状态是以连接，可以重连");
                mIMSocketService.disconnect();
                // The disconnect above has already happened, so with no login info the client
                // stays disconnected.
                if (this.mLoginInfo == null) {
                    InternalLog.warn("当前没有登录信息. 或许没有调用enter方法");
                    return;
                }

                _connect();
            }
        }
    }

    /**
     * 登录IM服务器
     */
    public void connect() {
        checkInit();
        synchronized (lock) {
            // Login info is checked before the status, so calling connect without initLoginInfo
            // only logs a warning.
            if (this.mLoginInfo == null) {
                InternalLog.warn("当前没有登录信息. 或许没有调用enter方法");
                return;
            }
            final int connectStatus = mIMSocketService.getConnectStatus();
            // CONNECTING, CONNECTED and BIND are refused. Only IDLE goes on to a new connect.
            if (connectStatus == RealIMClient.CONNECT_STATUS_CONNECTING) {
                InternalLog.warn("当前服务连接中");
                return;
            }

            if (connectStatus == RealIMClient.CONNECT_STATUS_CONNECTED || connectStatus == RealIMClient.CONNECT_STATUS_BIND) {
                InternalLog.warn("当前服务已连接");
                return;
            }

            _connect();
        }
    }

    /**
     * Callers check mLoginInfo under the lock before calling this.
     */
    private void _connect(){
        mIMSocketService.connect(this.mLoginInfo);
    }

    /**
     * 关闭连接
     */
    public void disconnect() {
        checkInit();
        synchronized (lock) {
            // Unlike exit, this keeps the login info, so connect can open the same session again.
            mIMSocketService.disconnect();
        }
    }

    /**
     * Read without the lock, straight from the socket service.
     */
    public int getConnectStatus(){
        return mIMSocketService.getConnectStatus();
    }

    /**
     * Returns the stored clone itself, not a copy. It is null before initLoginInfo, after exit,
     * and after an empty imid.
     */
    public QIMLoginInfo getLoginInfo() {
        return mLoginInfo;
    }

    /**
     * Needs no initialization and switches both the internal log and the exception handler.
     */
    public void setDebug(final boolean isDebug) {
        InternalLog.setDebug(isDebug);
        CaughtExceptionHandler.setDebug(isDebug);
    }

    // 释放资源
    private void _release() {

        // Called with the lock held, from initLoginInfo and exit.
        long startTime = SystemClock.elapsedRealtime();

        mIMSocketService.disconnect();

        mLoginInfo = null;

        InternalLog.sDebug("QIMClient 释放资源, 花费时间: " + (SystemClock.elapsedRealtime() - startTime) + "ms");
    }

    /**
     * Requires stored login info: mLoginInfo is read directly, and a null value throws
     * NullPointerException while the request is built. The request is a bind action on the bind
     * topic, carrying the identity fields and platform 1, and the call builder is set to a 15000
     * interval and 4 retries.
     */
    public void bindServer(final IValueCallback<SocketResponse> callback){
        ChatSendRxHelper.CallBuilder callBuilder = new ChatSendRxHelper.CallBuilder()
                .setInterval(15000)
                .setRetryCount(4);
        CommonRequest commonRequest= CommonRequest.newBuilder()
                .setAction(MsgActionType.TYPE_bind)
                .setSendTopic(MqttConfig.getBindTopic())
                .putExtraArgument("imid",mLoginInfo.getImid())
                .putExtraArgument("avatar", mLoginInfo.getAvatar())
                .putExtraArgument("nickname", mLoginInfo.getNickname())
                .putExtraArgument("platform", 1)
                .build();
        // Work starts on an IO thread and the result is delivered on a computation thread, so the
        // callback does not run on the main thread.
        callBuilder.build(commonRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .safeSubscribe(new EmptySingleObserver<SocketResponse>() {
                    @Override
                    public void onSuccess(SocketResponse value) {
                        CallbackUtils.success(callback,value);
                    }

                    // A request cancelled by a client reconnect is only logged. Any other failure
                    // triggers reconnect, which acts only in the CONNECTED state. The caller's
                    // callback gets no error in either case.
                    @Override
                    public void onError(Throwable e) {
                        // 因 client 重连而被取消
                        if (ErrorInfoFactory.createClientError(e).getCode()==ClientError.ERROR_REQUEST_CANCEL){
                            InternalLog.sDebug("因为client 重连了,bindServer被取消");
                        }else {
                            InternalLog.sDebug("bindServer调用失败,重连");
                            getInstance().reconnect();
                        }
                    }
                });
    }

    public void startReceive(){
        // Not guarded by checkInit; it hands topic registration to the socket service.
        mIMSocketService.registerReceiveTopic();
    }


    public void logout(final ICallback callback){
        // Sends a logout action with no extra arguments, using a 15000 interval and 3 retries, and
        // reports the outcome on the Android main thread.
        new ChatSendRxHelper.CallBuilder()
                .setInterval(15000)
                .setRetryCount(3)
                .build(CommonRequest.newBuilder()
                        .setAction(MsgActionType.TYPE_logout)
                        .build())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .safeSubscribe(new EmptySingleObserver<Object>() {
                    @Override
                    public void onSuccess(Object value) {
                        CallbackUtils.success(callback);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Every failure becomes the generic ErrorInfo.common(), so the specific
                        // cause is not passed on.
                        CallbackUtils.error(callback, ErrorInfo.common());
                    }
                });
    }

    public void logoutWeb(ICallback callback){
        // Same flow as logout, but with the web logout action.
        new ChatSendRxHelper.CallBuilder()
                .setInterval(15000)
                .setRetryCount(3)
                .build(CommonRequest.newBuilder()
                        .setAction(MsgActionType.TYPE_logoutWeb)
                        .build())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .safeSubscribe(new EmptySingleObserver<Object>() {
                    @Override
                    public void onSuccess(Object value) {
                        CallbackUtils.success(callback);
                    }

                    @Override
                    public void onError(Throwable e) {
                        CallbackUtils.error(callback, ErrorInfo.common());
                    }
                });
    }

    /**
     * Reads the volatile flag without the lock; callers take the lock only after this check
     * passes.
     */
    private static void checkInit() {
        if (!isInit){
            throw new IllegalStateException("SDK 没有初始化");
        }
    }

    /**
     * These return other singletons directly and do not check initialization.
     */
    public static ChatChatMessageService getMessageManager(){
        return ChatChatMessageService.getInstance();
    }

    public static IMediaManager getMediaManager(){
        return RealIMediaManager.getInstance();
    }

    public static IGroupManager getGroupManager() {
        return GroupManager.getInstance();
    }
}
