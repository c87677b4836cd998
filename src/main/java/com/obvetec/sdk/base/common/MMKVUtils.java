/*
 * A lazily created singleton that wraps one MMKV store named after the package name plus "config".
 * initMMKV must run before any get, put or remove, because those methods use mMmkv directly and it
 * stays null until then.
 */
package com.obvetec.sdk.base.common;

import android.app.Application;

import com.tencent.mmkv.MMKV;

/**
 * MMKV封装类
 */

public class MMKVUtils {


    private MMKV mMmkv;

    private static class LazySingletonHolder {
        private static final MMKVUtils INSTANCE = new MMKVUtils();
    }


    public static MMKVUtils instance() {
        return LazySingletonHolder.INSTANCE;
    }

    private MMKVUtils() {

    }

    public void initMMKV(Application application) {
        MMKV.initialize(application);
        mMmkv = MMKV.mmkvWithID(application.getPackageName() + "config");
    }

    public String getStringValue(String key) {
        // A missing key gives an empty string rather than null; getIntValue gives 0 and
        // getBooleanValue false in the same case.
        return mMmkv.getString(key, "");
    }

    public String getString(String key, String def) {
        return mMmkv.getString(key, def);
    }

    public void putIntValue(String key, int value) {
        mMmkv.putInt(key, value);
    }

    public int getIntValue(String key) {
        return mMmkv.getInt(key, 0);
    }


    public Boolean getBooleanValue(String key) {
        return mMmkv.getBoolean(key, false);
    }

    public void putStringValue(String key, String value) {
        mMmkv.putString(key, value);
    }

    public void putBooleanValue(String key, boolean value) {
        mMmkv.putBoolean(key, value);
    }

    public void removeValue(String key) {
        mMmkv.remove(key);
    }
}
