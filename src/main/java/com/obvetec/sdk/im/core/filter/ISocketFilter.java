/*
 * One step in a socket dispatch chain; returning true claims the response and stops further
 * dispatch.
 */
package com.obvetec.sdk.im.core.filter;

import com.obvetec.sdk.im.core.network.mqtt.reponse.SocketResponse;

/**
 * @Description: Socket信令分发使用的拦截器
 */
public interface ISocketFilter {

    boolean doFilter(SocketResponse response);

}
