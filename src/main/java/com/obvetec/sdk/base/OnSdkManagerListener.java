/*
 * Host callbacks that BaseSdkManager uses for token expiry and for the upgrade host URL.
 */
package com.obvetec.sdk.base;

public interface OnSdkManagerListener {
    void expireToken(int errorCode);
    String upgradeHostUrl();
}
