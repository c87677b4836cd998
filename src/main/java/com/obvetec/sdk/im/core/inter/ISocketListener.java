/*
 * Socket lifecycle callbacks with empty default bodies for connecting, connected, reconnect,
 * failure and disconnect events.
 */
package com.obvetec.sdk.im.core.inter;

import com.obvetec.sdk.im.core.caught.SocketException;
import com.obvetec.sdk.im.core.entity.SocketLoginResultModel;

public abstract class ISocketListener {

    /**
     * Socket连接失败.
     *
     * @param errorInfo 连接失败的异常
     */
    public void onConnectFailure(SocketException errorInfo) {

    }

    /**
     * 当次初始化启动的socket启动成功
     */
    public void onConnected(SocketLoginResultModel loginResultModel) {

    }

    /**
     * 当前socket开始连接
     */
    public void onConnecting() {

    }

    /**
     * 属于自动重连启动的连接进行阶段
     */
    public void onReconnect() {

    }

    /**
     * The only abstract method, so every subclass must implement it.
     */
    public abstract void onCompare();

    /**
     * 初始化的socket成功之后终止
     */
    public void onDisconnect() {

    }
}
