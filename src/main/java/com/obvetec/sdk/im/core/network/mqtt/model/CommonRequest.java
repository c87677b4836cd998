/*
 * Describes one request sent over MQTT: an action code, a request id, a QoS level, an optional
 * argument map and the topic it goes to. Requests come from the nested Builder, or from ack for
 * acknowledgements. toSourceSocketText flattens action, req_id, qos and the arguments into one
 * JSON object. Two requests are equal when they share a non-null reqId, so the id alone decides
 * identity in hashed collections. build fills a null id from RIGeneration.generate and an empty
 * topic from MqttConfig.getSendTopic.
 */
package com.obvetec.sdk.im.core.network.mqtt.model;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.obvetec.sdk.base.utils.ConvertGson;
import com.obvetec.sdk.im.core.network.mqtt.MqttConfig;
import com.obvetec.sdk.im.core.network.mqtt.request.RIGeneration;

import java.util.HashMap;
import java.util.Map;

public class CommonRequest {
    //数据请求请求动作码
    private final int action;
    //消息服务质量等级
    private int qos;
    //数据请求请求数据主体
    private final Map<String, Object> arguments;
    //请求标记
    private final String reqId;
    //数据发送的主题
    private String sendTopic;

    private CommonRequest(int action, String reqId, String sendTopic, int qos, Map<String, Object> arguments) {
        this.qos = qos;
        this.action = action;
        this.reqId = reqId;
        this.arguments = arguments;
        this.sendTopic = sendTopic;
    }

    /**
     * Leaves qos at its default of 0.
     */
    private CommonRequest(int action, String req_id, String sendTopic, Map<String, Object> arguments) {
        this.action = action;
        this.reqId = req_id;
        this.sendTopic = sendTopic;
        this.arguments = arguments;
    }

    /**
     * The received RI becomes the reqId as text, and there are no arguments, so the JSON holds
     * only action, req_id and qos. This path skips build, so the topic is used exactly as given,
     * even when empty.
     */
    public static CommonRequest ack(int RI, int action, String sendTopic, int qos) {
        return new CommonRequest(action, String.valueOf(RI), sendTopic, qos, null);
    }

    /**
     * A null reqId falls back to identity hashing. Otherwise the hash is that of reqId alone,
     * matching equals.
     */
    @Override
    public int hashCode() {
        if (reqId == null) {
            return super.hashCode();
        }

        return reqId.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // A request with a null reqId equals nothing, not even itself, while hashCode falls back
        // to identity for it.
        return obj instanceof CommonRequest &&
                reqId != null &&
                TextUtils.equals(reqId, ((CommonRequest) obj).reqId);
    }

    public int getAction() {
        return action;
    }

    public String getReqId() {
        return reqId;
    }

    public String getSendTopic() {
        return sendTopic;
    }

    public void setSendTopic(String sendTopic) {
        this.sendTopic = sendTopic;
    }

    /**
     * Arguments are merged at the top level after the fixed keys, so an argument named req_id or
     * qos replaces them; putArgument refuses only action and extra. Example: action 1001, reqId
     * "100000042", qos 1 and arguments {uid=5} give one flat JSON object with four keys.
     */
    public String toSourceSocketText() {
        Map<String, Object> data = new HashMap<>();
        data.put("action", action);
        data.put("req_id", reqId);
        data.put("qos", qos);
        if (arguments != null) {
            data.putAll(arguments);
        }
        return ConvertGson.toJson(data);
    }

    @Override
    public String toString() {
        return "SocketRequest{" +
                ", action='" + action + '\'' +
                ", req_id='" + reqId + '\'' +
                ", qos='" + qos + '\'' +
                ", arguments=" + arguments +
                '}';
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    /**
     * Copies every field into a new Builder. The argument map is copied shallowly, so a nested
     * extra map stays shared with this request.
     */
    public Builder resetBuilder() {
        return new Builder(this);
    }

    /**
     * Yields a request with only an action, qos 1, a fresh random id and the default send topic.
     */
    public static CommonRequest valueOf(int action) {
        return new Builder()
                .setAction(action)
                .build();
    }

    public static class Builder {
        private String reqId;
        private int action;
        /**
         * New requests default to qos 1 unless setQos changes it.
         */
        private int qos = 1;
        private String sendTopic;
        private Map<String, Object> arguments;

        private Builder() {
        }

        private Builder(CommonRequest request) {
            this.reqId = request.reqId;
            this.action = request.action;
            this.qos = request.qos;
            this.sendTopic = request.sendTopic;
            if (request.arguments != null) {
                this.arguments = new HashMap<>(request.arguments);
            }
        }

        public Builder setAction(int action) {
            this.action = action;
            return this;
        }

        public String getSendTopic() {
            return sendTopic;
        }

        public Builder setQos(int qos) {
            this.qos = qos;
            return this;
        }

        public Builder setReqId(String reqId) {
            this.reqId = reqId;
            return this;
        }

        public Builder setSendTopic(String sendTopic) {
            this.sendTopic = sendTopic;
            return this;
        }

        /**
         * Both reserved keys are refused: action is written by toSourceSocketText, and extra holds
         * the nested map kept by the extra methods.
         */
        public Builder putArgument(String key, Object value) {
            if ("action".equals(key) || "extra".equals(key)) {
                throw new IllegalStateException("key=action or key=extra is not support");
            }
            ensureData();
            arguments.put(key, value);
            return this;
        }

        /**
         * Merges a Gson JsonObject into the nested extra map, creating that map on first use; keys
         * already present are overwritten.
         */
        public Builder putAllExtraArgument(JsonObject extra) {
            ensureData();
            Map<String, Object> map = (Map<String, Object>) arguments.get("extra");
            if (map == null) {
                map = new HashMap<>();
                arguments.put("extra", map);
            }
            map.putAll(ConvertGson.fromJson(extra, Map.class));
            return this;
        }

        public Builder putExtraArgument(String key, Object value) {
            ensureData();
            Map<String, Object> map = (Map<String, Object>) arguments.get("extra");
            if (map == null) {
                map = new HashMap<>();
                arguments.put("extra", map);
            }
            map.put(key, value);
            return this;
        }

        private void ensureData() {
            if (arguments == null) {
                arguments = new HashMap<>();
            }
        }

        /**
         * Only a null reqId draws a new random id, so an empty string is kept, while the topic
         * check treats null and empty alike. The argument map is handed over, not copied, so put
         * calls made after build also change the built request.
         */
        public CommonRequest build() {
            String req_id = this.reqId;
            if (req_id == null) {
                req_id = String.valueOf(RIGeneration.generate());
            }
            if(TextUtils.isEmpty(sendTopic)){
                sendTopic = MqttConfig.getSendTopic();
            }
            return new CommonRequest(action, req_id, sendTopic, qos, arguments);
        }
    }
}
