/*
 * Holds an ordered chain of ISocketFilter instances and offers each incoming response to them in
 * turn until one claims it. Every insertion and every dispatch locks on the manager itself, so the
 * chain cannot change mid-dispatch.
 */
package com.obvetec.sdk.im.core.filter;

import com.obvetec.sdk.im.core.network.mqtt.reponse.SocketResponse;
import com.obvetec.sdk.im.core.utils.InternalLog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * @Description: Socket消息Filter管理器，有Action的消息类型的信令专用.
 */
public class SocketFilterManager {

    private List<ISocketFilter> filters = new ArrayList<>();

    /**
     * Index of the last filter placed by addFirst or addAfter, so addAfter inserts behind those
     * but ahead of addLast ones: addLast(A), addAfter(B), addFirst(C), addAfter(D) gives C, B, D,
     * A.
     */
    private int afterIndex = -1;

    public void addAfter(ISocketFilter filter) {
        synchronized (this) {
            filters.add(++afterIndex, filter);
        }
    }

    public void addLast(ISocketFilter filter) {
        synchronized (this) {
            filters.add(filters.size(), filter);
        }
    }

    public void addFirst(ISocketFilter filter) {
        synchronized (this) {
            ++afterIndex;
            filters.add(0, filter);
        }
    }

    /**
     * 依次交给各个filter处理，第一个处理成功的filter之后不再继续分发
     *
     * @param response
     */
    public void doFilter(SocketResponse response) {
        synchronized (this) {
            // An exception from any filter ends the whole pass after logging, so filters later in
            // the chain never see that response.
            try {
                for (ISocketFilter filter : filters) {
                    if (filter.doFilter(response)) {
                        break;
                    }
                }
            } catch (Exception e) {
                InternalLog.warn(e, "filter处理异常: " + e.getMessage());
            }
        }
    }

}
