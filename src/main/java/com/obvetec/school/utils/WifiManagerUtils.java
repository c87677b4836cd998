/*
 * Wraps WifiManager calls so that most helpers accept a null context or manager and return null,
 * false or an unknown state instead of throwing. The manager is taken from the application
 * context. A scan is started in one call and its results are read back in a separate call.
 */
package com.obvetec.school.utils;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.List;

public class WifiManagerUtils {


    public static WifiManager getWifiManager(Context context) {

        if (context == null) {
            return null;
        }
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }


    public static boolean setWifiEnabled(WifiManager wifiManager, boolean enabled) {
        if (wifiManager != null) {
            return wifiManager.setWifiEnabled(enabled);
        }
        return false;
    }


    public static int getWifiState(WifiManager wifiManager) {
        if (wifiManager == null) {
            // A missing manager reads as an unknown state.
            return WifiManager.WIFI_STATE_UNKNOWN;
        }
        return wifiManager.getWifiState();
    }

    public static void startScanWifi(WifiManager wifiManager) {

        if (wifiManager != null) {
            // startScan only requests a scan, and its results are read later through
            // getScanResult.
            wifiManager.startScan();
        }

    }

    public static List<ScanResult> getScanResult(WifiManager wifiManager) {
        if (wifiManager == null) {
            return null;
        }

        return wifiManager.getScanResults();
    }

    /**
     * Unlike the helpers above, this uses the given context directly and has no null checks, so a
     * null context throws NullPointerException.
     */
    public static String getConnectWifiSsid (Context context){
        WifiManager wifiManager = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE));
        WifiInfo wifiinfo = wifiManager.getConnectionInfo();
        return wifiinfo.getSSID();
    }

    /**
     * Does the same lookup as getConnectWifiSsid but returns the BSSID, and it is private to this
     * class.
     */
    private static String getConnectWifiBSsid (Context context){
        WifiManager wifiManager = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE));
        WifiInfo wifiinfo = wifiManager.getConnectionInfo();
        return wifiinfo.getBSSID();
    }



}
