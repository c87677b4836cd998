/*
 * Wraps one process-wide Paho MqttClient to connect to a broker, publish and subscribe, and pass
 * connection and message events to one listener. initConnection and resetConnect run
 * createConnection on a cached thread pool under mConnectLock. createConnection either reuses the
 * current client or closes it and builds a new one, then calls startReconnect, which calls
 * connect. connect runs the blocking broker connect on its own thread and posts success or failure
 * to the main thread. Incoming and delivered messages are AES/Base64 decrypted on the Paho
 * callback thread and then handed to the listener on the pool.
 */
package com.obvetec.sdk.im.core.network.mqtt;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.obvetec.sdk.base.utils.DeviceUtils;
import com.obvetec.sdk.base.utils.LogUtils;
import com.obvetec.sdk.base.utils.MD5Utils;
import com.obvetec.sdk.im.IMSdkManager;
import com.obvetec.sdk.im.common.utils.AESUtils;
import com.obvetec.sdk.im.core.utils.InternalLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * mqtt 连接类
 * 主要用作消息发送和订阅消息
 */
public class MqttSocket {

    public static final String TAG = "MqttSocket";

    private MqttClient mMqttClient;

    /**
     * Created eagerly when the class loads; with the private constructor, every caller of
     * getInstance shares this one instance and its client.
     */
    private static MqttSocket mqttSocket = new MqttSocket();

    /**
     * Bound to the main looper, so connect success or failure and the client-creation failure
     * reach the listener on the UI thread.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper());

    private MqttConnectOptions mMqttConnectOptions;

    //socket连接线程
    protected Thread mConnectThread;

    //将socket的连接放入这把锁中
    protected byte[] mConnectLock = new byte[0];
    /**
     * Host and user name from the last full client build; createConnection compares the next call
     * against these to decide whether to reuse the client.
     */
    protected String mHostUrl;
    protected String mUserName;
    private String mClientId;//id规则，deviceId + imId，同一台手机同一个用户登录，多次连接的ClientId一致
    /**
     * Becomes true once a client has been built; resetConnect clears it so the next
     * createConnection always rebuilds.
     */
    private boolean initFirst;

    private MyMqttClientListener mMyMqttClientListener;

    //所有操作放在此线程池执行
    protected ExecutorService mExecutorService = Executors.newCachedThreadPool();

    private MqttSocket() {
    }

    public static MqttSocket getInstance() {
        return mqttSocket;
    }

    /**
     * 初始化mqtt socket
     *
     * @param hostUrl  连接地址，例：tcp://192.168.1.8:1883
     * @param userName 用户名
     * @param passWord 密码
     */
    public void initConnection(final String hostUrl, final String userName, final String passWord) {
        // The pool thread takes mConnectLock so concurrent init and reset calls run one at a time.
        // createConnection takes the same monitor again, which is allowed because Java monitors
        // are reentrant.
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (mConnectLock) {
                    createConnection(hostUrl, userName, passWord);
                }
            }
        });
    }

    /**
     * 重置mqtt socket，登录或者登出重新初始化mqtt连接时候使用
     *
     * @param hostUrl  连接地址，例：tcp://192.168.1.8:1883
     * @param userName 用户名
     * @param passWord 密码
     */
    public void resetConnect(final String hostUrl, final String userName, final String passWord) {
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (mConnectLock) {
                    // Clearing this first forces the rebuild branch in createConnection, even when
                    // host and user name are unchanged.
                    initFirst = false;
                    try {
                        // A disconnect failure is only printed; the rebuild below still runs.
                        if (mMqttClient != null && mMqttClient.isConnected()) {
                            mMqttClient.disconnect();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    createConnection(hostUrl, userName, passWord);
                }
            }
        });
    }


    /**
     * 创建mqtt连接
     *
     * @param hostUrl  连接地址，例：tcp://192.168.1.8:1883
     * @param userName 用户名
     * @param passWord 密码
     *                 执行线程，有频繁重连操作保证在同一个线程中执行
     */
    protected void createConnection(final String hostUrl, final String userName, final String passWord) {
        synchronized (mConnectLock) {
            // For example, a second initConnection with the same user and tcp URL after the
            // network returns only reconnects the existing client. The password is not compared,
            // so a changed password alone does not rebuild the client.
            if (initFirst && TextUtils.equals(userName, mUserName) &&
                    TextUtils.equals(mHostUrl, hostUrl)) {
                //第二次调用，并且用户和url没变
                InternalLog.debug("网络重连后调用initConnection");
                startReconnect();
            } else {
                mHostUrl = hostUrl;
                mUserName = userName;
                InternalLog.debug("第一次调用initConnection");
                try {
                    // The old client is disconnected and closed before it is replaced. Any error
                    // while closing is swallowed so that a new client is still created.
                    if (mMqttClient != null) {
                        try {
                            if (mMqttClient.isConnected()) {
                                mMqttClient.disconnect();
                            }
                            mMqttClient.close();
                        } catch (Exception closeError) {
                            closeError.printStackTrace();
                        }
                    }
                    //mClientId规则，设备id+用户id进行MD5加密，保证单个用户相同手机多次登录生成的mClientId保持一致
                    mClientId = MD5Utils.backMD5(DeviceUtils.getIMEI(IMSdkManager.getApp()) +
                            IMSdkManager.getCurrentIMId());
                    //不存储消息
                    mMqttClient = new MqttClient(hostUrl, mClientId, new MemoryPersistence());
                    //MQTT连接选项
                    mMqttConnectOptions = new MqttConnectOptions();
                    // 重新连接时会接着最后一次失败前的进度重来
                    mMqttConnectOptions.setCleanSession(false);
                    //关闭自动重连
                    mMqttConnectOptions.setAutomaticReconnect(false);
                    if (!TextUtils.isEmpty(userName)) {
                        mMqttConnectOptions.setUserName(userName);
                    }
                    if (!TextUtils.isEmpty(passWord)) {
                        mMqttConnectOptions.setPassword(passWord.toCharArray());
                    }
                    //连接超时,默认30s
                    mMqttConnectOptions.setConnectionTimeout(20);
                    //保持连接数,默认60s
                    mMqttConnectOptions.setKeepAliveInterval(20);
                    mMqttClient.setCallback(myMqttCallback);
                    InternalLog.debug(String.format("hostUrl:%s mClientId:%s ； userName: %s",
                            hostUrl, mClientId, userName));
                    // Set before the connect attempt, so a later call with the same user and host
                    // reuses this client even if this attempt fails.
                    initFirst = true;
                    startReconnect();
                } catch (final Exception e) {
                    InternalLog.debug("initConnection Exception: " + e);
                    e.printStackTrace();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mMyMqttClientListener != null) {
                                mMyMqttClientListener.onConnectFail(e);
                            }
                        }
                    });
                }
            }
        }

    }


    /**
     * 发起mqtt连接
     */
    public void startReconnect() {
        // When the client is missing or already connected, this only logs, and the listener gets
        // no callback.
        if (mMqttClient != null && !mMqttClient.isConnected()) {
            connect();
        } else {
            InternalLog.debug("mMqttClient.isConnected");
        }

    }

    /**
     * 返回网络是否已连接
     *
     * @return
     */
    public boolean isConnect() {
        return mMqttClient != null && mMqttClient.isConnected();
    }


    /**
     * 发送文本消息
     *
     * @param msg
     */
    public boolean sendMsg(String topic, final String msg) {
        // Returns false, without throwing, when there is no connection or publish throws. A true
        // result only means the client accepted the message, since QoS 0 gives no delivery
        // guarantee.
        if (mMqttClient != null && mMqttClient.isConnected()) {
            try {

                String sendContent = AESUtils.encryptToBase64(msg);
                InternalLog.debug(String.format("发送数据:\n  topic=> %s \n  内容=> " +
                        "%s \n  加密后=> %S", topic, msg, sendContent));
                byte[] pubs = sendContent.getBytes();
                // QoS 0 and not retained: the broker sends no acknowledgement.
                mMqttClient.publish(topic, pubs, 0, false);//0为不需要回执
                InternalLog.debug(String.format("发送结束:topic=> %s size=%d", topic, pubs.length));
                return true;
            } catch (MqttException e) {
                InternalLog.e("发送消息失败：" + e.getMessage());
                return false;
            }
        } else {
            InternalLog.e("发送消息失败，未连接");
            return false;
        }

    }


    /**
     * 发送带附件的消息
     *
     * @param topic
     * @param pubs  带附件的消息内容
     */
    public boolean sendMsg(String topic, byte[] pubs) {
        // The bytes go out as given, without AES encryption, at QoS 2. The log shows size in whole
        // KB by integer division, so 3000 bytes logs as 2.
        if (mMqttClient != null && mMqttClient.isConnected()) {
            try {
                mMqttClient.publish(topic, pubs, 2, false);
                InternalLog.debug("发送结束:size=" + pubs.length / 1024);
                return true;
            } catch (MqttException e) {
                InternalLog.e("发送消息失败：" + e.getMessage());
                return false;
            }
        } else {
            InternalLog.e("发送消息失败，未连接");
            return false;
        }

    }


    /**
     * 发送消息
     *
     * @param topicName
     * @param content
     */
    public void publish(String topicName, String content) {
        // Unlike sendMsg, the content is sent unencrypted at QoS 2. Nothing happens when the
        // client is not connected, and a failure is only logged.
        if (mMqttClient != null && mMqttClient.isConnected()) {
            MqttMessage message = new MqttMessage(content.getBytes());
            message.setPayload(content.getBytes());
            message.setQos(2);
            try {
                mMqttClient.publish(topicName, message);
                InternalLog.debug("publish topic: success");
            } catch (MqttException e) {
                InternalLog.e("publish topic: " + e.toString());
            }
        }

    }

    /**
     * 取消注册一个主题
     *
     * @param topicName
     */
    public void unRegisterTopic(String topicName) {
        try {
            // Does nothing, and logs nothing, when the client is not connected.
            if (mMqttClient != null && mMqttClient.isConnected()) {
                mMqttClient.unsubscribe(topicName);
                InternalLog.debug("unRegister topic success: " + topicName);
            }
        } catch (Exception e) {
            e.printStackTrace();
            InternalLog.e("取消注册主题失败：" + topicName);
        }
    }

    /**
     * 注册一个主题
     *
     * @param topicName
     */
    public void registerTopic(String topicName) {
        try {
            // Subscribes at QoS 2. The listener hears true only after subscribe returns, and hears
            // nothing at all when the client is not connected. Both callbacks run on the caller's
            // thread.
            if (mMqttClient != null && mMqttClient.isConnected()) {
                mMqttClient.subscribe(topicName, 2);
                InternalLog.debug("subscribe topic success: " + topicName);
                if (mMyMqttClientListener != null) {
                    mMyMqttClientListener.onRegisterTopic(true, topicName);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            InternalLog.e("注册监听消息失败：" + topicName);
            if (mMyMqttClientListener != null) {
                mMyMqttClientListener.onRegisterTopic(false, topicName);
            }
        }


    }


    /**
     * 在新线程中发起连接
     */
    private void connect() {
        // Interrupting the previous connect thread only signals it. Attempts that share the same
        // options object still run one after another on that object's monitor.
        if (mConnectThread != null) {
            mConnectThread.interrupt();

        }
        mConnectThread = new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (mMqttConnectOptions) {
                    // Re-checked inside the monitor because an earlier attempt may have connected
                    // meanwhile. This onConnected runs on the connect thread, not the main thread.
                    if (mMqttClient != null && mMqttClient.isConnected()) {
                        InternalLog.debug("mqtt已连接");
                        if (mMyMqttClientListener != null) {
                            mMyMqttClientListener.onConnected();
                        }
                        return;
                    }
                    try {
                        InternalLog.debug("mqtt连接中..." + mHostUrl);
                        // Blocks this thread for up to the 20 s connection timeout.
                        mMqttClient.connect(mMqttConnectOptions);
                        InternalLog.debug("mqtt连接成功" + ":" + mHostUrl);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mMyMqttClientListener != null) {
                                    mMyMqttClientListener.onConnected();
                                }
                            }
                        });
                    } catch (final Exception e) {
                        e.printStackTrace();
                        InternalLog.e("mqtt连接失败:" + mHostUrl);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (mMyMqttClientListener != null) {
                                    mMyMqttClientListener.onConnectFail(e);
                                }
                            }
                        });
                    }
                }

            }
        });

        mConnectThread.start();
    }

    /**
     * Paho runs these callbacks on its own thread.
     */
    private MqttCallback myMqttCallback = new MqttCallback() {

        @Override
        public void messageArrived(final String topic, final MqttMessage message) {
            // Every incoming payload is treated as AES/Base64 text, matching what sendMsg(String,
            // String) produces.
            final String content = AESUtils.decryptBase64ToStr(message.getPayload());
            InternalLog.debug("messageArrived topic:" + topic + " message:" + LogUtils.decode(content));
            // Each message becomes a separate task on a cached pool, so the listener can receive
            // messages concurrently and out of arrival order.
            mExecutorService.execute(new Runnable() {
                @Override
                public void run() {
                    if (mMyMqttClientListener != null) {
                        mMyMqttClientListener.onReceiveMsg(topic, content);
                    }
                }
            });
        }

        @Override
        public void connectionLost(Throwable cause) {
            // Called directly on Paho's thread, not posted to the main thread. No reconnect is
            // started here.
            InternalLog.e("mqtt连接已断开=》 " + cause);
            if (mMyMqttClientListener != null) {
                mMyMqttClientListener.onConnectFail(new Exception(cause));
            }
        }

        @Override
        public void deliveryComplete(IMqttDeliveryToken token) {
            try {
                // The delivered payload is decrypted as AES Base64 whatever it was sent as.
                // Any exception here, including a missing message, is caught below.
                final String content = AESUtils.decryptBase64ToStr(token.getMessage().getPayload());
                // onComplete runs on the pool thread, and the delivery log below may print before
                // or after it.
                mExecutorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        if (mMyMqttClientListener != null) {
                            mMyMqttClientListener.onComplete(content);
                        }
                    }
                });

                InternalLog.debug("deliveryComplete=>" + LogUtils.decode(content));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    };


    /**
     * Runs on the pool without mConnectLock and leaves the client and initFirst in place. A later
     * initConnection with the same user and host therefore reconnects this same client.
     */
    public void disconnectMqtt() {
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                if (mMqttClient != null && mMqttClient.isConnected()) {
                    try {
                        mMqttClient.disconnect();
                    } catch (MqttException e) {
                        InternalLog.e("mqtt disconnect error:" + e.getMessage());
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * Only one listener is kept, and a new one replaces the old. Passing null stops all callbacks,
     * because every call site checks for null.
     */
    public void setMyMqttClientListener(MyMqttClientListener myMqttClientListener) {
        mMyMqttClientListener = myMqttClientListener;
    }

    /**
     * Callbacks arrive on different threads: main thread, pool, Paho thread, connect thread or the
     * caller's thread, depending on the event.
     */
    public interface MyMqttClientListener {
        void onReceiveMsg(String topic, String msg);

        void onComplete(String result);

        void onConnected();

        void onConnectFail(Exception error);

        void onRegisterTopic(boolean success, String topic);
    }


}
