/*
 * Dispatches outgoing requests and routes incoming responses. newCall wraps a copy of the request,
 * with a stored fresh id and qos 1, in an MqttRequestCall. enqueue queues the call, and
 * promoteAndExecute moves queued calls into a running map keyed by reqId while fewer than 32 are
 * running, then executes them outside LOCK. A finished call is removed and waiting calls are
 * promoted. Incoming ids below 200000000 answer local calls, and ids from 200000000 to 299999999
 * are server pushes that go to the filter manager, acknowledged first when their qos is 1.
 */
package com.obvetec.sdk.im.core.network.mqtt.request;

import com.obvetec.sdk.im.core.filter.SocketFilterManager;
import com.obvetec.sdk.im.core.network.mqtt.IMSocketService;
import com.obvetec.sdk.im.core.network.mqtt.MqttConfig;
import com.obvetec.sdk.im.core.network.mqtt.model.CommonRequest;
import com.obvetec.sdk.im.core.network.mqtt.reponse.SocketResponse;
import com.obvetec.sdk.im.core.utils.InternalLog;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SocketRequestFactory {
    //消息发送对象
    private final IMSocketService mSocketService;
    //消息消费代理对象
    private final SocketFilterManager mSocketFilterManager;
    //状态同步锁
    private static final Object LOCK = new Object();
    //最大队列
    private static final int MAX_REQUEST_COUNT = 32;
    //等待执行的请求
    private final ArrayDeque<MqttRequestCall> readyAsyncCalls = new ArrayDeque<>();
    //运行中的请求
    private final Map<String, MqttRequestCall> runningAsyncCalls = new ConcurrentHashMap<>(MAX_REQUEST_COUNT);

    private final RemoteRICache remoteRICache = new RemoteRICache();

    public SocketRequestFactory(final IMSocketService socketService,
                                final SocketFilterManager socketFilterManager) {
        this.mSocketService = socketService;
        this.mSocketFilterManager = socketFilterManager;
    }

    /**
     * 创建请求调用
     */
    public IRequestCall newCall(CommonRequest request, int retry_count, int interval_time, int time_out) {
        return new MqttRequestCall(this, request
                .resetBuilder()
                .setReqId(String.valueOf(RIGeneration.generateByStore()))
                .setQos(1)
                .build(),
                retry_count, interval_time, time_out);
    }

    boolean sendMessage(CommonRequest commonRequest) {
        return mSocketService.send(commonRequest);
    }

    /**
     * 响应回调
     */
    public void onReceiveResponse(SocketResponse resp) {
        int ri = resp.getReqId();

        // Example: ri 150000000 looks up the running call under the key "150000000"; a response
        // arriving after the call finished finds nothing and is dropped.
        if (ri < 200000000) {
            MqttRequestCall call = runningAsyncCalls.get(String.valueOf(ri));
            if (call != null) {
                RIGeneration.releaseStoreId(ri);
                call.onReceiveResponse(resp);
            } else {
                InternalLog.sInfo("数据被丢弃 RI=:" + resp.getReqId());
            }
        } else if (ri < 300000000) {
            // A push with qos other than 1 is passed on without an ack or a duplicate check.
            if (resp.getQos() != 1) {
                mSocketFilterManager.doFilter(resp);
            } else {
                // The ack echoes the ri and action with qos 0; actions of 2000 and above are
                // answered on the bind topic, lower ones on the send topic.
                if (resp.getAction() >= 2000) {
                    sendMessage(CommonRequest.ack(ri, resp.getAction(), MqttConfig.getBindTopic(), 0));
                } else {
                    sendMessage(CommonRequest.ack(ri, resp.getAction(), MqttConfig.getSendTopic(), 0));
                }
                // Every copy is acknowledged, but only the first one within the cache time reaches
                // the filters.
                if (remoteRICache.putIfAbsent(ri) == null) {
                    mSocketFilterManager.doFilter(resp);
                } else {
                    InternalLog.sInfo("数据被丢弃 RI=:" + resp.getReqId());
                }
            }
        }
    }

    public void onSendFinish(SocketResponse resp) {

    }

    /**
     * forceFinish runs under LOCK, so failure callbacks run while the factory is locked. Clearing
     * remoteRICache means remote ids seen before are accepted again.
     */
    public void cancelAll() {
        synchronized (LOCK) {
            for (Map.Entry<String, MqttRequestCall> call : runningAsyncCalls.entrySet()) {
                call.getValue().forceFinish();
            }
            for (MqttRequestCall call : readyAsyncCalls) {
                call.forceFinish();
            }
            remoteRICache.clearAll();
            runningAsyncCalls.clear();
            readyAsyncCalls.clear();
        }
    }

    void enqueue(MqttRequestCall call) {
        synchronized (LOCK) {
            if (call.isExecutable())
                readyAsyncCalls.add(call);
        }
        promoteAndExecute();
    }

    /**
     * Promotes eligible calls from {@link #readyAsyncCalls} to {@link #runningAsyncCalls} and
     * executes them. Must not be called with synchronization because executing
     * calls can call into user code.
     *
     * @return true if the dispatcher is currently running calls.
     */
    private boolean promoteAndExecute() {
        List<MqttRequestCall> executableCalls = new ArrayList<>();
        boolean isRunning;
        synchronized (LOCK) {
            for (Iterator<MqttRequestCall> i = readyAsyncCalls.iterator(); i.hasNext(); ) {
                MqttRequestCall asyncCall = i.next();

                // The break keeps the remaining calls queued in order, and a call cancelled while
                // waiting is removed here without running.
                if (runningAsyncCalls.size() >= MAX_REQUEST_COUNT) break;
                i.remove();
                if (asyncCall.isExecutable()) {
                    executableCalls.add(asyncCall);
                    runningAsyncCalls.put(asyncCall.request().getReqId(), asyncCall);
                }
            }
            isRunning = runningAsyncCalls.size() > 0;
        }

        // Executed outside LOCK because execute sends at once and can fail straight into finish,
        // which takes LOCK again.
        for (MqttRequestCall call : executableCalls) {
            call.execute();
        }
        return isRunning;
    }

    void finished(MqttRequestCall requestCall) {
        synchronized (LOCK) {
            // The key is the reqId, so an unknown or already removed call changes nothing;
            // promoting afterwards fills the freed slot.
            MqttRequestCall remove = runningAsyncCalls.remove(requestCall.request().getReqId());
        }
        promoteAndExecute();
    }


}
