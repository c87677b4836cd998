/*
 * Shared request codes, preference keys and HTML text templates. Each key is prefixed with the
 * app's package name, which is read once when the class first loads, so BaseSdkManager must
 * already hold the application by then.
 */
package com.obvetec.sdk.base.common;

import com.obvetec.sdk.base.BaseSdkManager;

public class BaseConstant {
    public final static int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 5501;
    public final static int PERMISSIONS_REQUEST_READ_PHONE_STATE = 5502;
    public final static int CODE_OPEN_INSTALL_ACTIVITY = 5601;
    public final static int CODE_OPEN_SETTING_ACTIVITY = 5602;
    public static String APP_PACKAGE_NAME = BaseSdkManager.getApp().getPackageName();
    public static String SP_LoginTime = APP_PACKAGE_NAME + "_LoginTime";
    public static String SP_ACCESS_TOKEN = APP_PACKAGE_NAME + "_ACCESS_TOKEN";
    public static String SP_REFRESH_TOKEN = APP_PACKAGE_NAME + "_REFRESH_TOKEN";
    public static String SP_USER_INFO = APP_PACKAGE_NAME + "SP_USER_INFO";
    public static String SP_MQTT_INFO = APP_PACKAGE_NAME + "SP_MQTT_INFO";
    /**
     * Format templates for HTML text: the first %s is a colour and the second is the text; nested
     * small tags shrink it two steps, and small_1 shrinks an integer one step.
     */
    public static String small_2_s = "<font color='%s'><small><small>%s</small></small></font>";
    public static String small_1 = "<font color='%s'><small>%d</small></font>";
}
