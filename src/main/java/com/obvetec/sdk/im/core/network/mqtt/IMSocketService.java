/*
 * Keeps one MQTT chat connection in one of three states (idle, connecting, connected), changes
 * them under a single lock, and tells registered listeners of each change. connect() moves idle to
 * connecting and calls _connect. _connect tears down any earlier socket, takes the shared
 * MqttSocket, installs a callback and starts connecting. On success the callback subscribes the
 * bind topic. Non-authentication MQTT failures keep the state connecting, and reconnect() retries
 * on a timer with a doubling delay; every other failure goes through connectFail, which
 * disconnects to idle. A network listener reconnects on recovery only when the last failure was an
 * unavailable network.
 */
package com.obvetec.sdk.im.core.network.mqtt;

import android.text.TextUtils;

import com.obvetec.sdk.im.common.SocketCode;
import com.obvetec.sdk.im.core.caught.SocketException;
import com.obvetec.sdk.im.core.client.NetworkManager;
import com.obvetec.sdk.im.core.entity.QIMLoginInfo;
import com.obvetec.sdk.im.core.filter.SocketFilterManager;
import com.obvetec.sdk.im.core.inter.ISocketListener;
import com.obvetec.sdk.im.core.msg.SocketDataFactory;
import com.obvetec.sdk.im.core.network.mqtt.model.CommonRequest;
import com.obvetec.sdk.im.core.network.mqtt.reponse.SocketResponse;
import com.obvetec.sdk.im.core.network.mqtt.request.IRequestCall;
import com.obvetec.sdk.im.core.network.mqtt.request.SocketRequestFactory;
import com.obvetec.sdk.im.core.utils.InternalLog;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttSecurityException;

public final class IMSocketService {
    private static final int MIN_RECONNECT_DELAY_TIME = 1; // 最小延迟秒数
    private static final int MAX_RECONNECT_DELAY_TIME = 32; // 最大延迟秒数
    public static final int STATUS_IDLE = 0;
    public static final int STATUS_CONNECTING = 1;
    public static final int STATUS_CONNECTED = 2;

    /**
     * A Vector makes add and remove synchronized. Listeners are called in the order they were
     * added.
     */
    private final List<ISocketListener> listeners;
    private int retryTotalTime = 0;         //  总计已重试的时间 单位 s. 重连成功后要重置该值
    private int reconnectDelayTime = MIN_RECONNECT_DELAY_TIME;       //  当前重试延迟时间 单位 s
    private final Object lock = new Object();  //  并发锁
    /**
     * Volatile so that send() can read the state without taking the lock.
     */
    private volatile int mStatus = STATUS_IDLE;
    /**
     * Set in _connect and cleared in _disconnect. It is volatile because send() reads it without
     * the lock.
     */
    private volatile MqttSocket mMqttSocket;
    /**
     * A new Timer is made for each scheduled retry. The old one is cancelled before that, and also
     * in _disconnect.
     */
    private Timer reconnectTimer;
    /**
     * Holds the last non-null credentials given to _connect. Timer retries and reconnects after
     * network recovery reuse them.
     */
    private QIMLoginInfo loginInfo;

    private final SocketFilterManager mSocketFilterManager;
    private final SocketRequestFactory mSocketRequestFactory;
    /**
     * 是否网络断开导致的连接断开，true 表示需要在网络恢复时进行重连, false 不需要网络恢复时重连
     */
    private boolean disconnectByNetwork;

    public IMSocketService() {
        this.listeners = new Vector<>();
        mSocketFilterManager = new SocketFilterManager();
        mSocketRequestFactory = new SocketRequestFactory(this, mSocketFilterManager);
        disconnectByNetwork = false;
        // Stays registered for the whole life of the service. Recovery reconnects only when
        // disconnectByNetwork is set, the service is idle and credentials exist.
        NetworkManager.getInstance().addOnNetworkChangedListener(new NetworkManager.OnNetworkChangedListener() {

            @Override
            public void onNetworkChanged(boolean isLost) {
                // Losing the network while running only logs; the state is left unchanged here.
                if (isLost && isRunning()) {
                    InternalLog.sDebug("socketClient->network lost");
                } else if (disconnectByNetwork && !isLost && !isRunning() && loginInfo != null) {
                    connect(loginInfo);
                }
            }

            @Override
            public void onAirModeChanged(boolean isAirModeOpen) {
                if (isAirModeOpen && isRunning()) {
                    InternalLog.sDebug("socketClient->air open");
                } else if (disconnectByNetwork && !isAirModeOpen && !isRunning() && loginInfo != null) {
                    connect(loginInfo);
                }
            }
        });
    }

    public SocketFilterManager getSocketFilterManager() {
        return mSocketFilterManager;
    }

    public IRequestCall newCall(final CommonRequest request, int retryCount, int intervalTime, int timeOut) {
        return mSocketRequestFactory.newCall(request, retryCount, intervalTime, timeOut);
    }

    public void addListener(ISocketListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ISocketListener listener) {
        listeners.remove(listener);
    }

    public SocketRequestFactory callClient() {
        return mSocketRequestFactory;
    }

    public int getConnectStatus() {
        synchronized (lock) {
            return mStatus;
        }
    }

    public boolean isRunning() {
        synchronized (lock) {
            return mStatus == STATUS_CONNECTING || mStatus == STATUS_CONNECTED;
        }
    }

    public boolean send(CommonRequest request) {
        // Not under lock: a call sends while holding its own lock, and connect() cancels the calls
        // while holding this one.
        MqttSocket socket = mMqttSocket;
        // Returns false without sending unless the state is connected and a socket exists.
        return mStatus == STATUS_CONNECTED && socket != null && socket.sendMsg(request.getSendTopic(), request.toSourceSocketText());
    }

    public void connect(QIMLoginInfo loginInfo) {
        // 启动连接后，总是重置延时和重试时间
        resetRetryTime();
        synchronized (lock) {
            // Does nothing while connecting or connected, so a caller must disconnect() before
            // connecting with other credentials.
            if (mStatus == STATUS_IDLE) {
                mStatus = STATUS_CONNECTING;
                InternalLog.sDebug("socketClient->聊天服务器： 空闲状态->连接中");
                for (ISocketListener listener : listeners) {
                    listener.onConnecting();
                }
                // Runs while holding the lock. A failure inside reaches disconnect(), which takes
                // the same lock again; this works because synchronized locks are reentrant.
                _connect(loginInfo);
            }
        }
    }

    /**
     * 订阅主题
     */
    public void registerReceiveTopic() {
        // Needs mMqttSocket and loginInfo set by an earlier _connect. It swaps the bind-topic
        // subscription for the receive-topic subscription.
        mMqttSocket.unRegisterTopic(MqttConfig.getBindReceiveTopic(loginInfo.getImid()));
        mMqttSocket.registerTopic(MqttConfig.getReceiveTopic(loginInfo.getImid()));
    }

    private void _connect(final QIMLoginInfo loginInfo) {
        // Cleared for each attempt so that only a failure in this attempt, through connectFail,
        // can set it again.
        disconnectByNetwork = false;
        // Cancels pending calls and the retry timer and drops the previous socket before a new
        // attempt starts.
        _disconnect();
        if (!NetworkManager.getInstance().isAvailable()) {
            connectFail(SocketException.valueOf(SocketCode.ERROR_NETWORK_UNAVAILABLE));
            return;
        }

        // 登录TokenInfo为null
        if (loginInfo == null) {
            connectFail(SocketException.valueOf(SocketCode.ERROR_COMMON));
            return;
        }
        // Stored only after the null check, so a failed attempt never replaces the saved
        // credentials with null.
        this.loginInfo = loginInfo;
        // The socket is a shared singleton, and setting the listener replaces whatever callback it
        // had before.
        mMqttSocket = MqttSocket.getInstance();
        mMqttSocket.setMyMqttClientListener(new MqttSocket.MyMqttClientListener() {
            @Override
            public void onReceiveMsg(String topic, String homeMsg) {
                if (TextUtils.isEmpty(homeMsg)) {
                    return;
                }
                // Matches on the imid of the loginInfo passed to this attempt, as a substring of
                // the topic rather than an exact topic name.
                if (topic.contains(loginInfo.getImid())) {
                    SocketResponse response = SocketDataFactory.decodeSocketResponse(homeMsg);
                    mSocketRequestFactory.onReceiveResponse(response);
                } else {
                    InternalLog.sDebug("非自己订阅主题，忽略" + topic);
                }
            }

            @Override
            public void onRegisterTopic(boolean isSuccess, String topic) {
                if (isSuccess) {
                    // The bind prefix and the receive prefix differ, so at most one branch
                    // matches. Bind success reports onCompare and receive success reports
                    // onConnected.
                    if (topic.startsWith(MqttConfig.RECEIVE_BIND_TOPIC)) {
                        for (ISocketListener listener : listeners) {
                            listener.onCompare();
                        }
                    } else if (topic.startsWith(MqttConfig.RECEIVE_TOPIC)) {
                        for (ISocketListener listener : listeners) {
                            listener.onConnected(null);
                        }
                    }
                } else {
                    // A failed receive subscription is requested again at once. A failed bind
                    // subscription is not retried.
                    if (topic.startsWith(MqttConfig.RECEIVE_TOPIC)) {
                        mMqttSocket.registerTopic(MqttConfig.getReceiveTopic(loginInfo.getImid()));
                    }
                }
            }

            @Override
            public void onConnected() {
                synchronized (lock) {
                    // Acts only while connecting, so a late callback after disconnect() has set
                    // idle does not revive the connection.
                    if (mStatus == STATUS_CONNECTING) {
                        mStatus = STATUS_CONNECTED;
                        InternalLog.sDebug("socketClient->聊天服务器: 连接中->连接成功");
                        resetRetryTime();
                        mMqttSocket.registerTopic(MqttConfig.getBindReceiveTopic(loginInfo.getImid()));
                    }
                }
            }

            @Override
            public void onConnectFail(Exception exception) {
                InternalLog.sDebug("socketClient->onConnectFailure");
                // In Paho, MqttSecurityException extends MqttException, so it is excluded here to
                // reach its own branch below.
                if (exception instanceof MqttException && !(exception instanceof MqttSecurityException)) {
                    MqttException mqttException = (MqttException) exception;
                    processMqttException(mqttException);
                } else if (exception instanceof MqttSecurityException) {
                    connectFail(new SocketException(13, "登录验证失败", null, exception));
                } else if (exception.getCause() instanceof MqttException) {
                    MqttException mqttException = (MqttException) exception.getCause();
                    processMqttException(mqttException);
                } else {
                    connectFail(new SocketException(SocketCode.ERROR_COMMON, "未知错误", null, exception));
                }
            }

            private void processMqttException(MqttException mqttException) {
                // 4: 认证失败
                if (mqttException.getReasonCode() == 4) {
                    connectFail(new SocketException(13, "token过期", null, mqttException));
                    return;
                }

                // Any other MQTT error forces CONNECTING so that reconnect() schedules a retry,
                // unless the service is IDLE after disconnect().
                // Listeners hear onConnecting only on the CONNECTED-to-CONNECTING edge.
                synchronized (lock) {
                    if (mStatus == STATUS_IDLE) {
                        return;
                    }
                    if (mStatus == STATUS_CONNECTED) {
                        mStatus = STATUS_CONNECTING;
                        InternalLog.sDebug("socketClient->聊天服务器: 连接成功->连接中");
                        for (ISocketListener listener : listeners) {
                            listener.onConnecting();
                        }
                    }
                    mStatus = STATUS_CONNECTING;
                }
                InternalLog.sDebug("socketClient->或许要重连");
                reconnect();
            }

            @Override
            public void onComplete(String reason) {

            }
        });
        // If the state was still connected, it steps back to connecting and notifies listeners
        // before the socket restarts.
        synchronized (lock) {
            if (mStatus == STATUS_CONNECTED) {
                mStatus = STATUS_CONNECTING;
                InternalLog.sDebug("socketClient->聊天服务器: 连接成功->连接中");
                for (ISocketListener listener : listeners) {
                    listener.onConnecting();
                }
            }
        }
        mMqttSocket.resetConnect(loginInfo.getHostUrl(), loginInfo.getAccessKey(), null);
    }

    /**
     * From idle it still clears the network flag and resets the delays, but changes no state and
     * sends no onDisconnect.
     */
    public void disconnect() {
        disconnectByNetwork = false;
        resetRetryTime();
        synchronized (lock) {
            boolean needEvent = false;
            if (mStatus == STATUS_CONNECTING) {
                needEvent = true;
                InternalLog.sDebug("socketClient->聊天服务器: 连接中->空闲状态");
            } else if (mStatus == STATUS_CONNECTED) {
                needEvent = true;
                InternalLog.sDebug("socketClient->聊天服务器: 连接成功->空闲状态");
            }

            if (needEvent) {
                // Idle is set before teardown, so later socket callbacks and timer tasks that
                // check the state under the lock do nothing.
                mStatus = STATUS_IDLE;
                _disconnect();
                for (ISocketListener listener : listeners) {
                    listener.onDisconnect();
                }
            }
        }
    }

    private void _disconnect() {
        // 停止所有正在连接或者已经连接的请求
        stopAllRunning();

        if (this.reconnectTimer != null) {
            this.reconnectTimer.cancel();
        }

        if (mMqttSocket != null) {
            mMqttSocket.disconnectMqtt();
            mMqttSocket = null;
        }
        InternalLog.sDebug("socketClient->聊天服务器: 已断开");
    }

    /**
     * When the state is not connecting, it only cancels pending calls and the timer and schedules
     * nothing.
     */
    public void reconnect() {
        synchronized (lock) {
            // 重连前，停掉所有的正在进行的网络请求，防止重复请求，以及变成 zombie
            stopAllRunning();
            if (this.reconnectTimer != null) {
                this.reconnectTimer.cancel();
            }

            if (this.mStatus == STATUS_CONNECTING) {
                // Traced from the reset delay of 1, successive failures wait 2, 4, 8, 16 and 32
                // seconds, with totals 2, 6, 14, 30 and 62. After that 64 exceeds 32, so the delay
                // stays at 32 and the total stops growing.
                if (this.reconnectDelayTime * 2 <= MAX_RECONNECT_DELAY_TIME) {
                    this.reconnectDelayTime = this.reconnectDelayTime * 2;
                    this.retryTotalTime += this.reconnectDelayTime;  // 统计总时间
                }
                InternalLog.sDebug("socketClient->webSocket start reconnect delay " + this.reconnectDelayTime + "s total retry time: " + this.retryTotalTime + "s");

                this.reconnectTimer = new Timer();
                this.reconnectTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        synchronized (lock) {
                            // Checks the state again under the lock when the timer fires, because
                            // a disconnect during the wait leaves it idle. _connect then runs on
                            // the Timer thread.
                            if (mStatus == STATUS_CONNECTING) {
                                _connect(loginInfo);
                            }
                        }
                    }
                }, this.reconnectDelayTime * 1000);
            }
        }
    }

    /**
     * Listeners are notified first, then disconnect() clears disconnectByNetwork. The flag is
     * assigned after that, so only an unavailable-network failure leaves it set for the recovery
     * listener.
     */
    private void connectFail(SocketException socketException) {
        InternalLog.sDebug("socketClient->连接失败，或许要断开");
        final int expCode = socketException.code();
        for (ISocketListener listener : listeners) {
            listener.onConnectFailure(socketException);
        }
        disconnect();
        disconnectByNetwork = expCode == SocketCode.ERROR_NETWORK_UNAVAILABLE;
    }

    private void stopAllRunning() {
        // Cancels every pending call held by the request factory.
        callClient().cancelAll();
    }

    /**
     * Called both inside and outside the lock.
     */
    private void resetRetryTime() {
        retryTotalTime = 0;
        reconnectDelayTime = MIN_RECONNECT_DELAY_TIME;
    }
}
