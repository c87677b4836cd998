/*
 * Holds the process-wide IM SDK state and runs its lifecycle. init stores the Application, debug
 * flag, configuration and UI config in static fields, prepares MMKV and the RealIMClient, and
 * registers a listener that forwards connection events to the protected process methods.
 * setLoginInfo must follow init: it opens the per-account database, hands the login to the client,
 * loads messages and connects, while release stops those services again. getCurrentRealTime
 * derives time from the moment of the last successful connection, and getChatContent turns a
 * stored message into a short preview string.
 */
package com.obvetec.sdk.im;

import android.app.Application;
import android.content.Intent;
import android.os.SystemClock;
import android.text.TextUtils;

import com.danikula.videocache.HttpProxyCacheServer;
import com.obvetec.sdk.base.BaseSdkManager;
import com.obvetec.sdk.base.common.MMKVUtils;
import com.obvetec.sdk.base.utils.LogUtils;
import com.obvetec.sdk.base.widget.utils.TipHelper;
import com.obvetec.sdk.im.common.configuration.IMConfiguration;
import com.obvetec.sdk.im.common.configuration.UIConfig;
import com.obvetec.sdk.im.common.im.broadcast.AppBroadcastManager;
import com.obvetec.sdk.im.core.caught.ErrorInfo;
import com.obvetec.sdk.im.core.client.RealIMClient;
import com.obvetec.sdk.im.core.code.ChatMessageType;
import com.obvetec.sdk.im.core.entity.QIMLoginInfo;
import com.obvetec.sdk.im.core.entity.msg.ContactCardExtra;
import com.obvetec.sdk.im.core.inter.ISDKListener;
import com.obvetec.sdk.im.database.LocalDBManager;
import com.obvetec.sdk.im.database.po.ChatMessageV2PO;
import com.obvetec.sdk.im.module.chat.message.ChatMessageManager;
import com.obvetec.sdk.im.module.chat.message.resource.LocalFileManager;
import com.obvetec.sdk.im.module.chat.ui.reader.IMUI;
import com.obvetec.sdk.im.module.group.entity.QIMReadyResult;
import com.obvetec.sdk.im.repository.BaseRetrofitClient;
import com.obvetec.sdk.im.repository.LocalUserRepository;
import com.obvetec.sdk.im.service.BaseServiceFactory;
import com.obvetec.sdk.im.service.sync.SyncService;

public class IMSdkManager {

    /**
     * Public and not final, so other code can replace the log tag.
     */
    public static String TAG = "IMSdkManager";
    /**
     * Created lazily by getInstance; getCurrentRealTime reads it directly and falls back to the
     * device clock while it is null.
     */
    private static IMSdkManager instance;
    /**
     * These statics stay null or false until init runs, so the static getters return nothing
     * useful before then.
     */
    private static Application mApplication;
    private static boolean mIsDebug;
    private static IMConfiguration mConfiguration;
    private static UIConfig uiConfig;
    private QIMLoginInfo mLoginInfo;
    private String mHttpAuthToken;
    private HttpProxyCacheServer proxy;
    /**
     * Filled on the first getProxy call and reused afterwards.
     */
    private static HttpProxyCacheServer httpProxyCacheServer;
    /**
     * Written together with mLoginDeviceTime in processConnectSuccess; while it is still zero,
     * getCurrentRealTime returns System.currentTimeMillis unchanged.
     */
    private long mSdkServerLoginTime;//上一次成功连接im服务时的系统时间
    protected long mLoginDeviceTime;//设备上一次成功登录上im服务的时间

    /**
     * Private, so the only instance comes from getInstance.
     */
    private IMSdkManager() {
    }


    public static Application getApp() {
        return mApplication;
    }

    public static boolean isDebug() {
        return mIsDebug;
    }

    /**
     * Checks again inside the class lock, so two threads racing on the first call still create
     * only one manager.
     */
    public static IMSdkManager getInstance() {
        if (instance == null) {
            synchronized (IMSdkManager.class) {
                if (instance == null) {
                    instance = new IMSdkManager();
                }
            }
        }
        return instance;
    }

    /**
     * Must run before setLoginInfo, getLocalUserRepository and the static accessors, which
     * dereference the fields set here. The static fields are assigned through this.
     */
    public void init(Application mApp, boolean isDebug, IMConfiguration configuration) {
        this.mApplication = mApp;
        this.mIsDebug = isDebug;



        MMKVUtils.instance().initMMKV(mApp);

        // A null configuration is replaced by a default one built from IMConfiguration.Builder.
        if (configuration == null) {
            mConfiguration = new IMConfiguration.Builder().build();
        } else {
            mConfiguration = configuration;
        }

        LogUtils.setDebug(isDebug);

        uiConfig = new UIConfig(mApplication);

        RealIMClient.getInstance().setDebug(isDebug);
        RealIMClient.getInstance().initSDK(mApplication);
        // This listener is the only path by which connection events reach the process methods,
        // which subclasses may override.
        RealIMClient.getInstance().setSDKListener(new ISDKListener() {
            @Override
            public void onConnectSuccess() {
                processConnectSuccess();
            }

            // After binding, the message, contact and group listeners are started before the
            // groups are synced from the bind result.
            @Override
            public void onBindSuccess(QIMReadyResult result) {
                super.onBindSuccess(result);
                ChatMessageManager.getInstance().startListener();
                BaseServiceFactory.getInstance().getContactService().startContactListen();
                BaseServiceFactory.getInstance().getGroupServiceV2().startGroupChangedListen();
                SyncService.getInstance().syncGroup(result);
            }

            @Override
            public void onConnecting() {
                processConnecting();
            }

            @Override
            public void onConnectFailed(ErrorInfo error) {
                processConnectFailed(error);
            }

            @Override
            public void onUserSigExpired() {
                processUserSigExpired();
            }

            // Forwarded to processPlatformOnlineChanged, whose body is empty.
            @Override
            public void onPlatformOnlineChanged(String platfrom, boolean isOnline) {
                processPlatformOnlineChanged(platfrom,isOnline);
            }
        });



    }

    public void startReceive() {
        RealIMClient.getInstance().startReceive();
    }

    /**
     * Throws NullPointerException if init has not run, because mConfiguration is still null.
     */
    public LocalUserRepository getLocalUserRepository() {
        return mConfiguration.getUserProvider().getLocalUserRepository();
    }


    /**
     * Returns an empty string when the user provider has no local repository. The configuration
     * and provider themselves must be non-null.
     */
    public static String getHttpAuthToken() {
        LocalUserRepository localUserRepository = getConfiguration().getUserProvider().getLocalUserRepository();
        if (localUserRepository != null) {
            return localUserRepository.getToken();
        } else {
            return "";
        }
    }

    /**
     * Unlike getHttpAuthToken, this does not check the repository for null.
     */
    public static String getCurrentIMId() {
        return getConfiguration().getUserProvider().getLocalUserRepository().getImId();
    }

    /**
     * The account's database is connected first, then the client receives the login info and
     * messages are initialised before connect is called. The session service is fetched only for
     * its side effects, and the reader is set up last.
     */
    public void setLoginInfo(QIMLoginInfo loginInfo) {
        mLoginInfo = loginInfo;


        LocalDBManager.getInstance().connect(loginInfo.getUserAccount());
        RealIMClient.getInstance().initLoginInfo(loginInfo);
        ChatMessageManager.getInstance().initMessage();
        RealIMClient.getInstance().connect();
        BaseServiceFactory.getInstance().getSessionService();

        IMUI.initReader(mApplication);

    }

    /**
     * Reconnects using the login info already passed to the client by setLoginInfo.
     */
    public void connect() {
        LogUtils.d(TAG, "开始连接");
        RealIMClient.getInstance().connect();
    }

    /**
     * Runs under the class lock and shuts down the message task, the client, sync, the Retrofit
     * client and the service factory. The singleton, login info and configuration are left in
     * place.
     */
    public static void release() {
        synchronized (IMSdkManager.class) {
            ChatMessageManager.getInstance().releaseMessageTask();
            RealIMClient.getInstance().exit();
            SyncService.getInstance().stop();
            BaseRetrofitClient.release();
            BaseServiceFactory.release();


        }
    }

    /**
     * Returns an empty string until setLoginInfo has been called.
     */
    public String getIMId() {
        return mLoginInfo != null ? mLoginInfo.getImid() : "";
    }

    public QIMLoginInfo getLoginInfo() {
        return mLoginInfo;
    }


    public static IMConfiguration getConfiguration() {
        return mConfiguration;
    }

    public static UIConfig getUiConfig() {
        return uiConfig;
    }

    /**
     * Needs the Application stored by init, because newProxy builds the cache server from it.
     */
    public static HttpProxyCacheServer getProxy() {
        HttpProxyCacheServer proxy = httpProxyCacheServer;
        if (proxy == null) {
            httpProxyCacheServer = proxy = newProxy();
        }
        return proxy;

    }

    /**
     * Cached video is written to LocalFileManager's "video" cache directory.
     */
    private static HttpProxyCacheServer newProxy() {
        return new HttpProxyCacheServer.Builder(mApplication)
                .cacheDirectory(LocalFileManager.getCacheDir("video"))
                .build();
    }


    /**
     * 获取当前实时时间
     */
    public static long getCurrentRealTime() {
        // The wall-clock time at connection is combined with elapsed realtime since then, so later
        // device clock changes do not shift the result. For example, a connection at 1,000,000 ms
        // wall time and 5,000 ms elapsed, read again at 8,000 ms elapsed, yields 1,003,000.
        long currentRealTime = System.currentTimeMillis();
        if (instance != null && instance.mSdkServerLoginTime > 0) {
            currentRealTime = instance.mSdkServerLoginTime + (SystemClock.elapsedRealtime() - instance.mLoginDeviceTime);
        }
        return currentRealTime;
    }

    /**
     * Both timestamps are taken together so that getCurrentRealTime can measure elapsed time from
     * this one moment.
     */
    protected void processConnectSuccess() {

        mSdkServerLoginTime = System.currentTimeMillis();
        mLoginDeviceTime = SystemClock.elapsedRealtime();
        LogUtils.d(TAG, "sdk 网络连接成功");
        AppBroadcastManager.sendBroadcast(mApplication, new Intent("ACTION_SDK_CONNECT_STATUS_CHANGE").putExtra("ACTION_SDK_CONNECT_STATUS_EXTRA"
                , AppBroadcastManager.CONNECT_STATUS_SUCCESS));

    }

    protected void processConnecting() {
        LogUtils.d(TAG, "sdk 网络连接中");

        AppBroadcastManager.sendBroadcast(mApplication, new Intent("ACTION_SDK_CONNECT_STATUS_CHANGE").putExtra("ACTION_SDK_CONNECT_STATUS_EXTRA"
                , AppBroadcastManager.CONNECT_STATUS_CONNECTING));
    }

    /**
     * Any progress dialog shown through TipHelper is also closed, so the UI does not keep waiting.
     */
    protected void processConnectFailed(ErrorInfo errorInfo) {
        LogUtils.d(TAG, "sdk 网络连接失败");

        AppBroadcastManager.sendBroadcast(mApplication, new Intent("ACTION_SDK_CONNECT_STATUS_CHANGE").putExtra("ACTION_SDK_CONNECT_STATUS_EXTRA"
                , AppBroadcastManager.CONNECT_STATUS_FAIL));

        TipHelper.dismissProgressDialog();
    }

    /**
     * The message listener is stopped before the base SDK is told the token expired, passing 104.
     */
    protected void processUserSigExpired() {

        ChatMessageManager.getInstance().endListener();
        BaseSdkManager.getInstance().expireToken(104);
    }


    protected void processPlatformOnlineChanged(String platform, boolean isOnline) {
    }


    /**
     * Returns an empty string for a message without an id or with a deleted status; getStatus must
     * not return null. Text types return the text itself, most other known types return a
     * localized label, and unknown types return null.
     */
    public String getChatContent(ChatMessageV2PO message) {
        String content = "";
        if (TextUtils.isEmpty(message.getMsgId()) || message.getStatus().isDelete()) {
            return content;
        }
        final int msgType = message.getMsgType();
        switch (msgType) {
            case ChatMessageType.UNDEFINED:
                content = mApplication.getString(R.string.im_sdk_message_type_undefine);
                break;
            case ChatMessageType.LOCAL:
            case ChatMessageType.TEXT:
            case ChatMessageType.MENTION:
                content = message.getText();
                break;
            case ChatMessageType.SOUND:
                content = mApplication.getString(R.string.im_sdk_message_type_audio);
                break;
            case ChatMessageType.PICTURE:
                content = mApplication.getString(R.string.im_sdk_message_type_picture);
                break;
            case ChatMessageType.VIDEO:
                content = mApplication.getString(R.string.im_sdk_message_type_video);
                break;
            case ChatMessageType.FILE:
                content = mApplication.getString(R.string.im_sdk_message_type_file);
                break;
            case ChatMessageType.RECALL:
                content = mApplication.getString(R.string.im_sdk_message_type_recall);
                break;
            case ChatMessageType.CONTACT_CARD:
                // The cast assumes contact-card messages always carry a ContactCardExtra. For
                // example, a card with nickname Amy is formatted with the "recommend to" string
                // when isSelf is true, and with the other string otherwise.
                ContactCardExtra card = (ContactCardExtra) message.getExtra();
                if (message.isSelf()) {
                    content = String.format(mApplication.getString(R.string.im_sdk_message_type_recommend_to), card.getNickname());
                } else {
                    content = String.format(mApplication.getString(R.string.im_sdk_message_type_ro_recommend), card.getNickname());
                }
                break;
            case ChatMessageType.STICKER:
                content = mApplication.getString(R.string.im_sdk_message_type_sticker);
                break;
            case ChatMessageType.LOCATION:
                content = mApplication.getString(R.string.im_sdk_message_type_location);
                break;
            case ChatMessageType.COMBINE:
                content = mApplication.getString(R.string.im_sdk_message_type_combine_message);
                break;
            default:
                // Unknown types return null, not the empty string used for missing or deleted
                // messages, so callers must handle both.
                content = null;
                break;
        }

        return content;
    }

}
