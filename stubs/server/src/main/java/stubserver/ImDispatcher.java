// Part of the stand-in server (school server, chat server with MQTT broker, storage, SMS gateway).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubserver.Model.Account;
import stubserver.Model.Group;

/**
 * The chat server's side of the MQTT channel. Requests arrive on OBVETEC/chat/send/{imid} or
 * OBVETEC/user/send/{imid} as AES Base64 text of {action, req_id, qos, ...args, extra:{...}};
 * each action has a handler. Answers are SocketResponse JSON {code, time, req_id, action, qos,
 * extra, data (a string), msg}: the bind answer goes to OBVETEC/user/receive/{imid} (the only
 * topic the app listens on while binding), answers of actions 2000 and up (offline messages,
 * group lists, asked for while binding and later) to both receive topics, all others to
 * OBVETEC/chat/receive/{imid}.
 * Server pushes carry req_id 200000000-299999999 with qos 1 and stay pending until the app acks
 * them (it echoes the req_id). A bind starts a new session: pushes then wait until the user
 * subscribes to its chat receive topic again (the app does once its offline messages are in,
 * so its listeners are set up), and all pending pushes are sent again at that moment.
 */
public final class ImDispatcher {

    public static final String SEND_TOPIC = "OBVETEC/chat/send/";
    public static final String BIND_SEND_TOPIC = "OBVETEC/user/send/";
    public static final String RECEIVE_TOPIC = "OBVETEC/chat/receive/";
    public static final String BIND_RECEIVE_TOPIC = "OBVETEC/user/receive/";
    public static final int ACTION_BIND = 1000;
    static final int PUSH_FIRST_ID = 200000000;
    static final int PUSH_LAST_ID = 299999999;

    /** Sends the plain JSON text to a topic (the broker encrypts it). */
    interface Outbox {
        void publish(String topic, String json);
    }

    /** Handles one action; answers through the call (an unanswered call is answered 200). */
    public interface Action {
        void handle(Call call);
    }

    /** One request from a signed-in user. */
    public final class Call {
        public final Account user;
        public final int action;
        public final String reqId;
        public final JsonObject request;
        public final String topic;
        private boolean answered;

        Call(Account user, int action, String reqId, JsonObject request, String topic) {
            this.user = user;
            this.action = action;
            this.reqId = reqId;
            this.request = request;
            this.topic = topic;
        }

        /** The request's "extra" object (empty when absent). */
        public JsonObject extra() {
            JsonElement e = request.get("extra");
            return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }

        /** An argument from the top level or, failing that, from extra; null when absent. */
        public String arg(String name) {
            JsonElement e = request.has(name) ? request.get(name) : extra().get(name);
            if (e == null || e.isJsonNull()) {
                return null;
            }
            return e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }

        public void ok(JsonObject extra, String data) {
            answer(200, "success", extra, data);
        }

        public void fail(int code, String msg) {
            answer(code, msg, new JsonObject(), "");
        }

        private void answer(int code, String msg, JsonObject extra, String data) {
            if (answered) {
                return;
            }
            answered = true;
            String json = Router.GSON.toJson(response(code, msg, reqId, action, 0, extra, data));
            if (action == ACTION_BIND) {
                outbox.publish(BIND_RECEIVE_TOPIC + user.imid, json);
            } else {
                send(user.imid, action, json);
            }
        }
    }

    private static final class Pending {
        final String imid;
        final int action;
        final String json;
        /** The chat messages this push delivers (empty for other pushes). */
        final Set<String> msgIds;

        Pending(String imid, int action, String json, Set<String> msgIds) {
            this.imid = imid;
            this.action = action;
            this.json = json;
            this.msgIds = msgIds;
        }
    }

    private final Store store;
    private final Map<Integer, Action> actions = new HashMap<>();
    private final Map<Integer, Pending> pending = new LinkedHashMap<>();
    private final Map<String, Integer> boundPlatforms = new HashMap<>();
    /** Users whose app listens on its chat receive topic since its last bind. */
    private final Set<String> ready = new HashSet<>();
    private final boolean log;
    private Outbox outbox = (topic, json) -> { };
    private int nextPushId = PUSH_FIRST_ID;

    ImDispatcher(Store store, boolean log) {
        this.store = store;
        this.log = log;
        register(ACTION_BIND, this::bind);
    }

    void setOutbox(Outbox outbox) {
        this.outbox = outbox;
    }

    /** Adds (or replaces) the handler of an action. */
    public void register(int action, Action handler) {
        actions.put(action, handler);
    }

    /** The platform a user bound with (1 = app), or null while not bound. */
    public Integer boundPlatform(String imid) {
        synchronized (store) {
            return boundPlatforms.get(imid);
        }
    }

    /** One publish of a client whose MQTT user name is mqttToken. */
    void onPublish(String mqttToken, String topic, byte[] payload) {
        String text = Crypto.decryptBase64(payload);
        if (text == null) {
            logLine("IM drop (not decryptable) on " + topic);
            return;
        }
        JsonObject request;
        try {
            request = JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            logLine("IM drop (not JSON) on " + topic + ": " + text);
            return;
        }
        logLine("IM <- " + topic + " " + text);
        synchronized (store) {
            Account user = store.accountByMqttToken(mqttToken);
            if (user == null || !(topic.equals(SEND_TOPIC + user.imid) || topic.equals(BIND_SEND_TOPIC + user.imid))) {
                return;
            }
            int action = intOf(request.get("action"), -1);
            String reqId = request.has("req_id") && !request.get("req_id").isJsonNull()
                    ? request.get("req_id").getAsString() : "0";
            long ri;
            try {
                ri = Long.parseLong(reqId);
            } catch (NumberFormatException e) {
                ri = -1;
            }
            if (ri >= PUSH_FIRST_ID && ri <= PUSH_LAST_ID) {
                Pending p = pending.get((int) ri);
                if (p != null && p.imid.equals(user.imid)) {
                    pending.remove((int) ri);
                    for (String msgId : p.msgIds) {
                        store.markDelivered(user.imid, msgId);
                    }
                }
                return;
            }
            Call call = new Call(user, action, reqId, request, topic);
            Action handler = actions.get(action);
            if (handler == null) {
                call.fail(404, "不支持的操作: " + action);
                return;
            }
            try {
                handler.handle(call);
                call.ok(new JsonObject(), "");
            } catch (ApiException e) {
                call.fail(e.code, e.getMessage());
            } catch (RuntimeException e) {
                e.printStackTrace();
                call.fail(500, "server error: " + e);
            }
        }
    }

    /**
     * Pushes a message to a user (qos 1): it stays pending until acked, goes out at once while
     * the user's app listens and is sent again when it listens anew. Returns its req_id.
     */
    public int push(String imid, int action, JsonObject extra, String data) {
        return push(imid, action, extra, data, new HashSet<>());
    }

    /** A push that delivers chat messages: its ack counts as the user having them. */
    int push(String imid, int action, JsonObject extra, String data, Set<String> msgIds) {
        synchronized (store) {
            int id = nextPushId;
            nextPushId = nextPushId >= PUSH_LAST_ID ? PUSH_FIRST_ID : nextPushId + 1;
            String json = Router.GSON.toJson(response(200, "", String.valueOf(id), action, 1, extra, data));
            pending.put(id, new Pending(imid, action, json, msgIds));
            if (action >= 2000 || ready.contains(imid)) {
                send(imid, action, json);
            }
            return id;
        }
    }

    /** Forgets the pending pushes of these messages to the user (it got them another way). */
    void dropPending(String imid, Set<String> msgIds) {
        synchronized (store) {
            for (Iterator<Pending> it = pending.values().iterator(); it.hasNext(); ) {
                Pending p = it.next();
                if (p.imid.equals(imid) && !p.msgIds.isEmpty() && msgIds.containsAll(p.msgIds)) {
                    it.remove();
                }
            }
        }
    }

    /** Forgets the pending pushes of an action to the user (a newer one replaces them). */
    void dropPending(String imid, int action) {
        synchronized (store) {
            pending.values().removeIf(p -> p.imid.equals(imid) && p.action == action);
        }
    }

    /**
     * Action 200: a custom broadcast, the app's BroadcastCustomContent as JSON text in data:
     * {sub_type, data (JSON text of the content), receiveIdList}.
     */
    public int pushCustom(String imid, int subType, JsonObject content) {
        JsonObject o = new JsonObject();
        o.addProperty("sub_type", subType);
        o.addProperty("data", Router.GSON.toJson(content));
        JsonArray to = new JsonArray();
        to.add(imid);
        o.add("receiveIdList", to);
        return push(imid, 200, new JsonObject(), Router.GSON.toJson(o));
    }

    /** Actions 2000 and up go to both receive topics: the app asks for them while binding and later. */
    private void send(String imid, int action, String json) {
        if (action >= 2000) {
            outbox.publish(BIND_RECEIVE_TOPIC + imid, json);
        }
        outbox.publish(RECEIVE_TOPIC + imid, json);
    }

    /** The req_ids of pushes to the user not acked yet. */
    public List<Integer> pendingPushes(String imid) {
        synchronized (store) {
            List<Integer> out = new ArrayList<>();
            for (Map.Entry<Integer, Pending> e : pending.entrySet()) {
                if (e.getValue().imid.equals(imid)) {
                    out.add(e.getKey());
                }
            }
            return out;
        }
    }

    /**
     * 1000 bind {imid, avatar, nickname, platform}: the imid must be the signed-in user's. The
     * answer's extra is the app's QIMReadyResult: group_hash over the user's groups and a
     * member_hash per group, for the app to see which lists to sync.
     */
    private void bind(Call call) {
        JsonObject extra = call.extra();
        String imid = extra.has("imid") && !extra.get("imid").isJsonNull() ? extra.get("imid").getAsString() : null;
        if (imid == null || !imid.equals(call.user.imid)) {
            call.fail(403, "imid 与登录用户不符");
            return;
        }
        boundPlatforms.put(imid, intOf(extra.get("platform"), 1));
        ready.remove(imid);
        JsonObject result = new JsonObject();
        result.addProperty("group_hash", store.groupHash(imid));
        JsonArray list = new JsonArray();
        for (Group g : store.groupsOf(imid)) {
            JsonObject item = new JsonObject();
            item.addProperty("group_id", g.groupId);
            item.addProperty("member_hash", store.memberHash(g));
            list.add(item);
        }
        result.add("list", list);
        call.ok(result, "");
    }

    /** Ends the user's binding (log out). */
    void unbind(String imid) {
        synchronized (store) {
            boundPlatforms.remove(imid);
            ready.remove(imid);
        }
    }

    /**
     * A client of the user subscribed to a topic: its chat receive topic means the app listens
     * now, so every pending push goes out again.
     */
    void onSubscribed(String mqttToken, String topic) {
        synchronized (store) {
            Account user = store.accountByMqttToken(mqttToken);
            if (user == null || !topic.equals(RECEIVE_TOPIC + user.imid)) {
                return;
            }
            ready.add(user.imid);
            for (Pending p : pending.values()) {
                if (p.imid.equals(user.imid)) {
                    send(user.imid, p.action, p.json);
                }
            }
        }
    }

    /** Forgets a user's binding when its connection goes away. */
    void onDisconnected(String imid) {
        synchronized (store) {
            boundPlatforms.remove(imid);
            ready.remove(imid);
        }
    }

    private JsonObject response(int code, String msg, String reqId, int action, int qos, JsonObject extra, String data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.addProperty("time", store.now());
        long ri;
        try {
            ri = Long.parseLong(reqId);
        } catch (NumberFormatException e) {
            ri = 0;
        }
        o.addProperty("req_id", ri);
        o.addProperty("action", action);
        o.addProperty("qos", qos);
        o.add("extra", extra == null ? new JsonObject() : extra);
        o.addProperty("data", data == null ? "" : data);
        return o;
    }

    private static int intOf(JsonElement e, int defaultValue) {
        try {
            return e == null || e.isJsonNull() ? defaultValue : (int) e.getAsDouble();
        } catch (RuntimeException ex) {
            return defaultValue;
        }
    }

    private void logLine(String line) {
        if (log) {
            System.out.println(line);
        }
    }
}
