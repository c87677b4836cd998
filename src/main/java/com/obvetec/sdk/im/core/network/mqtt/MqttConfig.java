/*
 * Builds MQTT topic names by appending an IM id to fixed prefix strings. The prefixes and the
 * server URL are public, mutable static fields.
 */
package com.obvetec.sdk.im.core.network.mqtt;

import com.obvetec.sdk.im.IMSdkManager;

public class MqttConfig {
    public static String RECEIVE_BIND_TOPIC = "OBVETEC/user/receive/";
    public static String RECEIVE_TOPIC = "OBVETEC/chat/receive/";
    @Deprecated
    public static String SEND_BIND_TOPIC = "OBVETEC/user/send/";
    public static String SEND_TOPIC = "OBVETEC/chat/send/";
    public static String ServerUrl = "tcp://192.168.3.205:1883";

    /**
     * For example, imId "42" gives "OBVETEC/user/receive/42".
     */
    public static String getBindReceiveTopic(String imId) {
        return RECEIVE_BIND_TOPIC + imId;
    }

    public static String getReceiveTopic(String imid) {
        return RECEIVE_TOPIC + imid;
    }

    /**
     * Takes the id from the SDK manager's current IM id rather than from a parameter.
     */
    public static String getSendTopic() {
        return SEND_TOPIC + IMSdkManager.getInstance().getIMId();
    }

    @Deprecated
    public static String getBindTopic() {
        return SEND_BIND_TOPIC + IMSdkManager.getInstance().getIMId();
    }
}
