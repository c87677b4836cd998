package com.obvetec.sdk.im.module.chat;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obvetec.school.base.utils.Md5Utils;
import com.obvetec.school.host.server.TestServer;
import com.obvetec.sdk.im.common.utils.AESUtils;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Predicate;

/**
 * The other user of a chat, driven by the test: logs in over HTTP like the app does, then talks to
 * the chat server over MQTT with the app's own payload encoding (AESUtils) and request JSON
 * {action, req_id, qos, extra}. It binds, listens on its receive topic, acks the server's pushes and
 * keeps every message it got.
 */
public final class ImPeer implements AutoCloseable {

    private static final String SEND = "OBVETEC/chat/send/";
    private static final String BIND_SEND = "OBVETEC/user/send/";
    private static final String RECEIVE = "OBVETEC/chat/receive/";
    private static final String BIND_RECEIVE = "OBVETEC/user/receive/";

    private final String imid;
    private final MqttClient client;
    private final AtomicInteger nextReqId = new AtomicInteger(100000);
    private final Map<String, JsonObject> answers = new ConcurrentHashMap<>();
    private final Map<String, CountDownLatch> waiting = new ConcurrentHashMap<>();
    private final List<JsonObject> pushes = new CopyOnWriteArrayList<>();
    private final ExecutorService acks = Executors.newSingleThreadExecutor();

    private ImPeer(String imid, String token, String hostPort) throws Exception {
        this.imid = imid;
        client = new MqttClient("tcp://" + hostPort, "peer-" + imid + "-" + UUID.randomUUID(), new MemoryPersistence());
        client.setCallback(new MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) {
                onMessage(AESUtils.decryptBase64ToStr(message.getPayload()));
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });
        MqttConnectOptions options = new MqttConnectOptions();
        options.setUserName(token);
        options.setCleanSession(true);
        options.setConnectionTimeout(10);
        client.connect(options);
    }

    /** Logs the account in (account + password) and binds it to the chat server. */
    public static ImPeer login(String account, String password) {
        try {
            JsonObject body = new JsonObject();
            body.addProperty("account", account);
            body.addProperty("password", Md5Utils.md5String(password));
            JsonObject data = post("api_school/login/accountLogin", body.toString()).getAsJsonObject("data");
            JsonObject mqtt = data.getAsJsonObject("mqtt_info");
            String imid = data.getAsJsonObject("user_info").get("imid").getAsString();
            // Moquette 0.17 drops a fresh connection now and then whose SUBSCRIBE comes in before the
            // broker has marked it connected (seen: "SUBSCRIBE received on already closed
            // connection"); the app reconnects on its own, the peer connects again.
            for (int attempt = 1; ; attempt++) {
                ImPeer peer = new ImPeer(imid, mqtt.get("token").getAsString(), mqtt.get("url").getAsString());
                try {
                    peer.bind();
                    return peer;
                } catch (Exception e) {
                    peer.close();
                    if (attempt == 3) {
                        throw e;
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("peer login failed", e);
        }
    }

    private static JsonObject post(String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(TestServer.get().baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    private void bind() throws Exception {
        client.subscribe(BIND_RECEIVE + imid, 1);
        JsonObject extra = new JsonObject();
        extra.addProperty("imid", imid);
        extra.addProperty("platform", 1);
        extra.addProperty("nickname", "");
        extra.addProperty("avatar", "");
        JsonObject answer = request(BIND_SEND, 1000, extra);
        if (answer.get("code").getAsInt() != 200) {
            throw new IllegalStateException("bind failed: " + answer);
        }
        client.subscribe(RECEIVE + imid, 1);
    }

    public String imid() {
        return imid;
    }

    /** Sends a request of the chat channel and waits for its answer (code, msg, extra, data). */
    public JsonObject request(int action, JsonObject extra) {
        return request(action >= 2000 ? BIND_SEND : SEND, action, extra);
    }

    private JsonObject request(String topicPrefix, int action, JsonObject extra) {
        String reqId = String.valueOf(nextReqId.incrementAndGet());
        JsonObject o = new JsonObject();
        o.addProperty("action", action);
        o.addProperty("req_id", reqId);
        o.addProperty("qos", 1);
        o.add("extra", extra);
        CountDownLatch latch = new CountDownLatch(1);
        waiting.put(reqId, latch);
        try {
            publish(topicPrefix + imid, o.toString());
            if (!latch.await(10, TimeUnit.SECONDS)) {
                throw new IllegalStateException("no answer to action " + action);
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return answers.remove(reqId);
    }

    /** Sends a chat message (action 1 to a user, 2 to a group) and returns the stored message. */
    public JsonObject sendMessage(boolean group, String chatId, int type, String content, JsonObject msgExtra) {
        JsonObject extra = new JsonObject();
        extra.addProperty("msg_id", UUID.randomUUID().toString().replace("-", ""));
        extra.addProperty(group ? "group_id" : "to_imid", chatId);
        extra.addProperty("imid", imid);
        extra.addProperty("type", type);
        extra.addProperty("content", content);
        extra.add("msg_extra", msgExtra == null ? new JsonObject() : msgExtra);
        JsonObject answer = request(group ? 2 : 1, extra);
        if (answer.get("code").getAsInt() != 200) {
            throw new IllegalStateException("send failed: " + answer);
        }
        return answer.getAsJsonObject("extra");
    }

    public JsonObject sendText(String toImid, String text) {
        return sendMessage(false, toImid, 1, text, null);
    }

    /** A group message of type 7 that mentions the given users. */
    public JsonObject sendMention(String groupId, String text, String... userIds) {
        JsonObject msgExtra = new JsonObject();
        JsonArray ids = new JsonArray();
        for (String id : userIds) {
            ids.add(id);
        }
        msgExtra.add("userIds", ids);
        return sendMessage(true, groupId, 7, text, msgExtra);
    }

    /** Marks a message read (action 106), as the app does when it shows it. */
    public void read(String msgId) {
        JsonObject extra = new JsonObject();
        extra.addProperty("msg_id", msgId);
        request(106, extra);
    }

    /** The first pushed message (the push's extra) that matches, or null. */
    public JsonObject received(Predicate<JsonObject> test) {
        for (JsonObject push : pushes) {
            JsonElement extra = push.get("extra");
            if (extra != null && extra.isJsonObject() && test.test(extra.getAsJsonObject())) {
                return extra.getAsJsonObject();
            }
        }
        return null;
    }

    /** The pushed chat message with this content, or null. */
    public JsonObject receivedText(String content) {
        return received(m -> m.has("content") && content.equals(m.get("content").getAsString()));
    }

    public List<JsonObject> pushes() {
        return new ArrayList<>(pushes);
    }

    /** The custom broadcasts (action 200) pushed so far: their BroadcastCustomContent. */
    public List<JsonObject> customBroadcasts() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject push : pushes) {
            if (push.get("action").getAsInt() == 200) {
                out.add(JsonParser.parseString(push.get("data").getAsString()).getAsJsonObject());
            }
        }
        return out;
    }

    private void onMessage(String text) {
        if (text.isEmpty()) {
            return;
        }
        JsonObject o = JsonParser.parseString(text).getAsJsonObject();
        String reqId = o.get("req_id").getAsString();
        int qos = o.has("qos") ? o.get("qos").getAsInt() : 0;
        CountDownLatch latch = waiting.remove(reqId);
        if (latch != null) {
            answers.put(reqId, o);
            latch.countDown();
            return;
        }
        if (qos == 1) {
            pushes.add(o);
            // The app acks a push by echoing its req_id. Not from Paho's callback thread: a
            // publish there waits for that same thread.
            JsonObject ack = new JsonObject();
            ack.addProperty("action", o.get("action").getAsInt());
            ack.addProperty("req_id", reqId);
            ack.addProperty("qos", 0);
            acks.execute(() -> {
                try {
                    publish(SEND + imid, ack.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }

    private void publish(String topic, String json) throws Exception {
        MqttMessage m = new MqttMessage(AESUtils.encryptToBase64(json).getBytes(StandardCharsets.US_ASCII));
        m.setQos(0);
        client.publish(topic, m);
    }

    @Override
    public void close() {
        acks.shutdownNow();
        try {
            client.disconnect();
            client.close();
        } catch (Exception ignored) {
            // the broker is gone with the test JVM
        }
    }
}
