// Part of the stand-in server (school server, chat server with MQTT broker, storage, SMS gateway).
package stubserver;

import io.moquette.broker.Server;
import io.moquette.broker.config.IConfig;
import io.moquette.broker.config.MemoryConfig;
import io.moquette.broker.security.IAuthorizatorPolicy;
import io.moquette.broker.subscriptions.Topic;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptConnectMessage;
import io.moquette.interception.messages.InterceptConnectionLostMessage;
import io.moquette.interception.messages.InterceptDisconnectMessage;
import io.moquette.interception.messages.InterceptPublishMessage;
import io.moquette.interception.messages.InterceptSubscribeMessage;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttPublishMessage;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import stubserver.Model.Account;

/**
 * The embedded MQTT broker (Moquette) on 127.0.0.1. A client's user name must be an MQTT token
 * of an active login (else CONNACK "bad user name or password", which the app takes as an
 * expired token); the app sends no password. Each user may publish only to its own send topics
 * and subscribe only to its own receive topics. Client publishes go to the {@link ImDispatcher};
 * its answers are encrypted and published from one outbox thread, in order. They go out at MQTT
 * qos 0: the chat protocol's own acks make pushes reliable, and the broker must not queue copies
 * for the app's persistent session that would arrive before the app listens.
 */
final class ImBroker implements ImDispatcher.Outbox {

    private static final String SERVER_CLIENT_ID = "stub-im-server";

    private final Store store;
    private final ImDispatcher dispatcher;
    private final Server server = new Server();
    private final ExecutorService outbox = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "stub-im-outbox");
        t.setDaemon(true);
        return t;
    });
    /** clientId -> MQTT token (the user name it connected with). */
    private final Map<String, String> clientTokens = new ConcurrentHashMap<>();

    ImBroker(Store store, ImDispatcher dispatcher) {
        this.store = store;
        this.dispatcher = dispatcher;
    }

    void start(int port) throws IOException {
        Properties p = new Properties();
        p.setProperty(IConfig.HOST_PROPERTY_NAME, "127.0.0.1");
        p.setProperty(IConfig.PORT_PROPERTY_NAME, String.valueOf(port));
        // The app connects with a user name and no password; anonymous clients get no topic.
        p.setProperty(IConfig.ALLOW_ANONYMOUS_PROPERTY_NAME, "true");
        p.setProperty(IConfig.PERSISTENCE_ENABLED_PROPERTY_NAME, "false");
        p.setProperty(IConfig.ENABLE_TELEMETRY_NAME, "false");
        p.setProperty(IConfig.NETTY_MAX_BYTES_PROPERTY_NAME, String.valueOf(4 * 1024 * 1024));
        server.startServer(new MemoryConfig(p), Collections.singletonList(new Interceptor()), null,
                (clientId, userName, password) -> userName != null && store.accountByMqttToken(userName) != null,
                new Policy());
    }

    int port() {
        return server.getPort();
    }

    void stop() {
        outbox.shutdownNow();
        server.stopServer();
    }

    @Override
    public void publish(String topic, String json) {
        final byte[] payload = Crypto.encryptToBase64(json).getBytes(StandardCharsets.US_ASCII);
        outbox.execute(() -> {
            MqttPublishMessage msg = MqttMessageBuilders.publish()
                    .topicName(topic)
                    .retained(false)
                    .qos(MqttQoS.AT_MOST_ONCE)
                    .payload(Unpooled.wrappedBuffer(payload))
                    .build();
            try {
                server.internalPublish(msg, SERVER_CLIENT_ID);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        });
    }

    /** Closes the connections made with any token of an ended login. */
    void disconnect(Store.Login login) {
        for (Map.Entry<String, String> e : clientTokens.entrySet()) {
            if (login.allMqttTokens().contains(e.getValue())) {
                String clientId = e.getKey();
                outbox.execute(() -> server.disconnectClient(clientId));
            }
        }
    }

    private final class Interceptor extends AbstractInterceptHandler {
        @Override
        public String getID() {
            return "stub-im-dispatcher";
        }

        @Override
        public void onConnect(InterceptConnectMessage msg) {
            if (msg.getUsername() != null) {
                clientTokens.put(msg.getClientID(), msg.getUsername());
            }
        }

        @Override
        public void onDisconnect(InterceptDisconnectMessage msg) {
            gone(msg.getClientID());
        }

        @Override
        public void onConnectionLost(InterceptConnectionLostMessage msg) {
            gone(msg.getClientID());
        }

        private void gone(String clientId) {
            String token = clientTokens.remove(clientId);
            Account a = token == null ? null : store.accountByMqttToken(token);
            if (a != null) {
                dispatcher.onDisconnected(a.imid);
            }
        }

        @Override
        public void onSubscribe(InterceptSubscribeMessage msg) {
            try {
                dispatcher.onSubscribed(msg.getUsername(), msg.getTopicFilter());
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onPublish(InterceptPublishMessage msg) {
            try {
                byte[] payload = ByteBufUtil.getBytes(msg.getPayload());
                dispatcher.onPublish(msg.getUsername(), msg.getTopicName(), payload);
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                msg.getPayload().release();
            }
        }

        @Override
        public void onSessionLoopError(Throwable error) {
            error.printStackTrace();
        }
    }

    /** Own send topics to write, own receive topics to read. */
    private final class Policy implements IAuthorizatorPolicy {
        @Override
        public boolean canWrite(Topic topic, String user, String client) {
            Account a = store.accountByMqttToken(user);
            String t = topic.toString();
            return a != null && (t.equals(ImDispatcher.SEND_TOPIC + a.imid) || t.equals(ImDispatcher.BIND_SEND_TOPIC + a.imid));
        }

        @Override
        public boolean canRead(Topic topic, String user, String client) {
            Account a = store.accountByMqttToken(user);
            String t = topic.toString();
            return a != null && (t.equals(ImDispatcher.RECEIVE_TOPIC + a.imid) || t.equals(ImDispatcher.BIND_RECEIVE_TOPIC + a.imid));
        }
    }
}
