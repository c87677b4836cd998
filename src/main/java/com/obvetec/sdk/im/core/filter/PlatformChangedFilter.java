package com.obvetec.sdk.im.core.filter;

import com.obvetec.sdk.im.core.code.MsgActionType;
import com.obvetec.sdk.im.core.network.mqtt.reponse.SocketResponse;

/**
 * @Description: 监听 action 为 20 的消息, 该 action 的消息为平台属性变动
 */

public abstract class PlatformChangedFilter implements ISocketFilter {

    @Override
    public boolean doFilter(SocketResponse response) {
        // Every action-20 response is claimed here, so filters after this one never receive it.
        return MsgActionType.TYPE_WEB_Online == response.getAction();
    }

    /**
     * @param platform 平台属性
     * @param status   平台在线状态
     */
    public abstract void onPlatformOnlineChanged(String platform, int status);

    private static class PlatformOnline {
        public String platform;
        public Integer status;
    }

}
