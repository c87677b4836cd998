/*
 * Keeps the process-wide Application, an optional listener and a debug flag, and after init feeds
 * activity lifecycle events into MyActivityManager. Each started activity raises its counter, each
 * stopped activity lowers it, and each resumed activity becomes its current activity. The static
 * getters can be called before init, so until init runs they return null or an empty string.
 */
package com.obvetec.sdk.base;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class BaseSdkManager {
    private static Application mApplication;
    private static BaseSdkManager instance = null;
    private static boolean mIsDebug = true;

    private BaseSdkManager() {

    }

    public static Application getApp() {
        // getInstance only creates the singleton, so mApplication stays null until init runs.
        getInstance();
        return mApplication;
    }

    /**
     * Double-checked creation takes the lock only while no instance exists yet.
     */
    public static BaseSdkManager getInstance() {
        if (instance == null) {
            synchronized (BaseSdkManager.class) {
                if (instance == null) {
                    instance = new BaseSdkManager();
                }
            }
        }
        return instance;
    }


    /**
     * application must be non-null because the callbacks are registered on it. Call init only
     * once, since each call registers another set of callbacks and every start would then be
     * counted again.
     */
    public void init(Application application, OnSdkManagerListener onSdkManagerListener) {
        mApplication = application;


        this.mOnSdkManagerListener = onSdkManagerListener;

        initRegisterActivityLifecycleCallbacks();
    }

    protected OnSdkManagerListener mOnSdkManagerListener;

    public static String getUpgradeHostUrl() {
        if (instance != null && instance.mOnSdkManagerListener != null) {
            return instance.mOnSdkManagerListener.upgradeHostUrl();
        }
        // Returns an empty string when init never supplied a listener.
        return "";
    }

    public static boolean isDebug() {
        return mIsDebug;
    }

    public static void setIsDebug(boolean isDebug) {
        mIsDebug = isDebug;
    }

    private void initRegisterActivityLifecycleCallbacks() {
        mApplication.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                MyActivityManager.getInstance().addActivity();
            }

            @Override
            public void onActivityResumed(Activity activity) {
                MyActivityManager.getInstance().setCurrentActivity(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                MyActivityManager.getInstance().deleteActivity();
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });

    }


    /**
     * Without a listener, the code is dropped with no effect.
     */
    public void expireToken(int code) {
        if (mOnSdkManagerListener != null) {
            mOnSdkManagerListener.expireToken(code);
        }
    }
}
