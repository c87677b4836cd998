package com.obvetec.sdk.im.steps;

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
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.StubServer;

/**
 * Another user of the chat, driven by the test: logs in over HTTP like the app, then talks to the
 * chat server over MQTT with the app's own payload encoding (AESUtils) and request JSON.
 */
public final class OtherUser implements AutoCloseable {
    public final String imid;
    private final MqttClient client;
    private final List<byte[]> received = new CopyOnWriteArrayList<>();
    private int nextReqId = 1;

    private OtherUser(String imid, MqttClient client) {
        this.imid = imid;
        this.client = client;
    }

    /** Logs the account in (password as the app sends it) and listens on its chat topic. */
    public static OtherUser login(String account, String password) throws Exception {
        StubServer server = TestServer.get();
        JsonObject body = new JsonObject();
        body.addProperty("account", account);
        body.addProperty("password", Md5Utils.md5String(password));
        JsonObject answer = post(server.baseUrl() + "api_school/login/accountLogin", body.toString());
        JsonObject data = answer.getAsJsonObject("data");
        String imid = data.getAsJsonObject("user_info").get("imid").getAsString();
        String token = data.getAsJsonObject("mqtt_info").get("token").getAsString();
        MqttClient client = new MqttClient("tcp://" + server.mqttHostPort(), "test-" + imid + "-" + System.nanoTime(),
                new MemoryPersistence());
        OtherUser user = new OtherUser(imid, client);
        client.setCallback(new MqttCallback() {
            @Override
            public void connectionLost(Throwable cause) {
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) {
                user.received.add(message.getPayload());
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token) {
            }
        });
        MqttConnectOptions options = new MqttConnectOptions();
        options.setUserName(token);
        options.setCleanSession(true);
        client.connect(options);
        client.subscribe("OBVETEC/chat/receive/" + imid, 0);
        return user;
    }

    /** The decrypted answers and pushes received so far (SocketResponse JSON). */
    public List<JsonObject> received() {
        List<JsonObject> out = new ArrayList<>();
        for (byte[] payload : received) {
            String text = AESUtils.decryptBase64ToStr(payload);
            if (!text.isEmpty()) {
                out.add(JsonParser.parseString(text).getAsJsonObject());
            }
        }
        return out;
    }

    /** The custom broadcasts (action 200) received so far: their BroadcastCustomContent. */
    public List<JsonObject> customBroadcasts() {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : received()) {
            if (r.get("action").getAsInt() == 200) {
                out.add(JsonParser.parseString(r.get("data").getAsString()).getAsJsonObject());
            }
        }
        return out;
    }

    /** Sends a request {action, req_id, qos, extra} as the app does. */
    public void send(int action, JsonObject extra) throws Exception {
        JsonObject o = new JsonObject();
        o.addProperty("action", action);
        o.addProperty("req_id", nextReqId++);
        o.addProperty("qos", 0);
        o.add("extra", extra);
        byte[] payload = AESUtils.encryptToBase64(o.toString()).getBytes(StandardCharsets.US_ASCII);
        client.publish("OBVETEC/chat/send/" + imid, payload, 0, false);
    }

    @Override
    public void close() throws Exception {
        if (client.isConnected()) {
            client.disconnect();
        }
        client.close();
    }

    private static JsonObject post(String url, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
