/*
 * Callbacks an SDK user can receive about connection, login and binding state; every method has an
 * empty default body, so a subclass overrides only the events it needs.
 */
package com.obvetec.sdk.im.core.inter;

import com.obvetec.sdk.im.core.caught.ErrorInfo;
import com.obvetec.sdk.im.core.entity.QIMLoginInfo;
import com.obvetec.sdk.im.module.group.entity.QIMReadyResult;

/**
 * @Description: 初始化SDK时可配置的SDK层监听回调方法
 */
public	abstract class ISDKListener {
    public	void	onConnecting() {

    }

    public	void	onConnectSuccess() {

    }

    public	void	onConnectFailed(ErrorInfo error) {

    }

    public	void	onUserSigExpired() {

    }

    public	void onEnterFail(QIMLoginInfo info, String er){

    }

    public  void  onBindSuccess(QIMReadyResult qiReadyResult) {

    }

    public  void onPlatformOnlineChanged (String platform, boolean isOnline) {

    }
}
