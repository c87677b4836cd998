/*
 * Reports whether any network known to ConnectivityManager is currently connected, returning at
 * the first connected one. With no networks it returns false, and if the service cannot be
 * obtained it returns true.
 */
package com.obvetec.sdk.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

import com.obvetec.sdk.base.BaseSdkManager;

/**
 * 网络工具
 */
public class NetworkUtils {
    public static boolean isAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) BaseSdkManager.getApp().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null == connectivityManager) {
            return true;
        }
        Network[] allNetworks = connectivityManager.getAllNetworks();
        for (Network allNetwork : allNetworks) {
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(allNetwork);
            if (null != networkInfo) {
                if (networkInfo.isConnected()) {
                    return true;
                }
            }
        }
        return false;
    }
}
