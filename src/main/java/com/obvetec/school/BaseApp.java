/*
 * Sets up the application process. It stores the instance, starts the shared SDK with a
 * token-expiry callback and an upgrade host, and applies the UI theme resources. It then starts
 * the IM SDK with the host URLs, the local user repository and the cache and files folders, and
 * records map privacy consent. When the SDK reports an expired token, exitToLogin tears down the
 * session in a fixed order and sends the user to the login screen. removeAccount clears the saved
 * login account first and then does the same.
 */
package com.obvetec.school;

import android.app.Application;

import com.amap.api.maps.MapsInitializer;
import com.obvetec.school.common.Constants;
import com.obvetec.school.http.service.ServiceFactory;
import com.obvetec.school.module.login.activity.LoginActivity;
import com.obvetec.sdk.base.BaseSdkManager;
import com.obvetec.sdk.base.CommonConfig;
import com.obvetec.sdk.base.MyActivityManager;
import com.obvetec.sdk.base.OnSdkManagerListener;
import com.obvetec.sdk.base.SdkUIConfig;
import com.obvetec.sdk.base.common.MMKVUtils;
import com.obvetec.sdk.im.IMSdkManager;
import com.obvetec.sdk.im.common.configuration.IIMUserInfoProvider;
import com.obvetec.sdk.im.common.configuration.IMConfiguration;
import com.obvetec.sdk.im.common.configuration.IMFileManager;
import com.obvetec.sdk.im.core.client.RealIMClient;
import com.obvetec.sdk.im.core.utils.InternalLog;
import com.obvetec.sdk.im.database.LocalDBManager;
import com.obvetec.sdk.im.module.chat.message.ChatMessageManager;
import com.obvetec.sdk.im.repository.LocalUserRepository;
import com.obvetec.sdk.im.service.cache.UserCache;
import com.obvetec.sdk.im.service.sync.SyncService;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;

import java.io.File;

public class BaseApp extends Application {

    /**
     * Set in onCreate; getInstance returns null until the framework has created the application.
     */
    public static BaseApp mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
        BaseSdkManager.getInstance().init(this, new OnSdkManagerListener() {
            @Override
            public void expireToken(int code) {
                // Any token expiry, whatever its code, ends the session and returns to login.
                exitToLogin();
            }

            @Override
            public String upgradeHostUrl() {
                return AppConfig.getUpgradeHostUrl();
            }
        });

        SdkUIConfig.setCommonConfig(new CommonConfig().setBtnThemeResId(R.drawable.sl_btn_theme)
                .setBtnStrokeThemeResId(R.drawable.sl_btn_theme_stroke)
                .setSlFontWhiteResId(R.color.sl_font_white_gray)
                .setSlFontThemeResId(R.color.sl_font_theme)
                .setImCommonTopBgRes(R.drawable.bg_common_top_im)
                .setCommonEmptyIcon(R.mipmap.ic_empty_data));

        InternalLog.setDebug(true);

        initSdk(this);

        MapsInitializer.updatePrivacyShow(this, true, true);
        MapsInitializer.updatePrivacyAgree(this, true);
    }

    public static void initSdk(Application application) {
        // AppConfig.isDebug() returns true, so the IM SDK is started in debug mode. The host URLs
        // are looked up from AppConfig each time the SDK calls these methods, rather than captured
        // once.
        IMSdkManager.getInstance().init(application, AppConfig.isDebug() | AppConfig.isTest(), new IMConfiguration.Builder().setUserProvider(new IIMUserInfoProvider() {
            @Override
            public String getJHttpHostUrl() {
                return AppConfig.getHostJavaUrl();
            }

            @Override
            public String getHttpHostUrl() {
                return AppConfig.getHostUrl();
            }

            @Override
            public LocalUserRepository getLocalUserRepository() {
                return MyLocalUserRepository.getInstance();
            }

        }).setFileManager(new IMFileManager() {
            @Override
            public File getCacheDir() {
                // The folders come from the Application passed in, not from mInstance, so initSdk
                // does not need mInstance to be set.
                return application.getCacheDir();
            }

            @Override
            public File getFilesDir() {
                return application.getFilesDir();
            }
        })
                .build());

        // Adds another Android log adapter on every initSdk call.
        Logger.addLogAdapter(new AndroidLogAdapter());
    }


    public static BaseApp getInstance() {
        return mInstance;
    }


    /**
     * Synchronized, so two expiry callbacks on this instance cannot run the teardown at the same
     * time.
     */
    public synchronized void exitToLogin() {
        // Skips the teardown when there is no stored user and the login screen is already in
        // front, e.g. a second expiry arriving after the first has logged out.
        if (MyLocalUserRepository.getInstance().loadUserInfo() == null && MyActivityManager.getCurrentActivity() instanceof LoginActivity) {
            return;
        }
        //清除数据数据
        MyLocalUserRepository.clearData();
        //取消message run
        ChatMessageManager.getInstance().releaseMessageTask();
        //退出im
        RealIMClient.getInstance().exit();
        //释放数据库
        LocalDBManager.release();
        //释放retrofit
        ServiceFactory.release();
        //释放 定时任务相关
        SyncService.getInstance().stop();
        //清除缓存
        UserCache.getInstance().clear();
        //跳转登录页
        LoginActivity.redirectTo(MyActivityManager.getCurrentActivity());
    }

    public void removeAccount() {
        // Blanks the saved login account before the teardown.
        MMKVUtils.instance().putStringValue(Constants.SP_LOGIN_ACCOUNT, "");
        exitToLogin();
    }

}
