// Part of the stand-in server (school server, chat server with MQTT broker, storage, SMS gateway).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import stubserver.ImDispatcher.Call;
import stubserver.Model.ChatMessage;
import stubserver.Model.Group;
import stubserver.Model.ImUser;
import stubserver.Model.Member;
import stubserver.Model.StoredFile;

/**
 * The chat server's message actions: send to a user (1, extra.to_imid) or a group (2,
 * extra.group_id), history (6), read (106), recall (102), clear one chat (103) or all (109),
 * offline messages (2000), custom broadcasts (201) and log out (100 app, 101 web).
 * <p>
 * A message is the JSON the app's MessageConverter reads: {id (seq within its chat), msg_id,
 * time, type, imid (sender), to_imid or group_id, nickname, avatar, content, msg_extra, status
 * (1 sent, 2 read by the receiver), service_msg}. The send answer's extra is the stored message;
 * each receiver gets a push of the same action with it. A recall pushes the message again as
 * type 6 to the other side; a one-to-one read pushes it to the sender with status 2; a group
 * read pushes action 2 {type 100, msg_id, group_id} to the sender once, at the first reader.
 */
final class ChatHandlers {

    static final int RECALLED = 6;
    /** Types a client may send: text, voice, image, video, file, mention, card, sticker, location, merged. */
    private static final Set<Integer> SENDABLE = new HashSet<>(Arrays.asList(1, 2, 3, 4, 5, 7, 8, 9, 10, 11));
    private static final int OFFLINE_PER_CHAT = 100;

    private final Store store;
    private final ImDispatcher im;

    ChatHandlers(Store store, ImDispatcher im) {
        this.store = store;
        this.im = im;
    }

    void register() {
        im.register(1, this::send);
        im.register(2, this::send);
        im.register(6, this::history);
        im.register(106, this::read);
        im.register(102, this::recall);
        im.register(103, this::clear);
        im.register(109, this::clearAll);
        im.register(2000, this::offline);
        im.register(201, this::custom);
        im.register(100, call -> im.unbind(call.user.imid));
        // No web session is kept: logging the web out has nothing to end.
        im.register(101, call -> { });
    }

    // ---- JSON ----

    /** The message as the app's RemoteC2CChatMessage / RemoteGroupChatMessage reads it. */
    JsonObject messageJson(ChatMessage m) {
        JsonObject o = new JsonObject();
        o.addProperty("id", m.seq);
        o.addProperty("msg_id", m.msgId);
        o.addProperty("time", m.time);
        o.addProperty("type", m.type);
        o.addProperty("imid", m.fromImid);
        if (m.isGroup()) {
            o.addProperty("group_id", m.groupId);
            o.addProperty("service_msg", false);
        } else {
            o.addProperty("to_imid", m.toImid);
        }
        ImUser sender = m.nickname == null || m.avatar == null ? store.imUser(m.fromImid) : null;
        o.addProperty("nickname", m.nickname != null ? m.nickname : sender == null ? "" : sender.nickname);
        o.addProperty("avatar", m.avatar != null ? store.fileUrl(m.avatar) : sender == null ? "" : sender.avatar);
        o.addProperty("content", m.content == null ? "" : m.content);
        o.add("msg_extra", m.msgExtra == null ? new JsonObject() : m.msgExtra.deepCopy());
        o.addProperty("status", !m.isGroup() && m.read ? 2 : 1);
        return o;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) {
            return null;
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static long num(JsonObject o, String key, long defaultValue) {
        try {
            String v = str(o, key);
            return v == null || v.trim().isEmpty() ? defaultValue : (long) Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            throw ApiException.bad("参数格式错误: " + key);
        }
    }

    /** A list argument: a JSON array of ids (or one id). */
    static List<String> ids(JsonObject o, String key) {
        List<String> out = new ArrayList<>();
        JsonElement e = o.get(key);
        if (e != null && e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                if (!x.isJsonNull() && !x.getAsString().trim().isEmpty() && !out.contains(x.getAsString().trim())) {
                    out.add(x.getAsString().trim());
                }
            }
        } else if (e != null && e.isJsonPrimitive() && !e.getAsString().trim().isEmpty()) {
            out.add(e.getAsString().trim());
        }
        return out;
    }

    // ---- sending ----

    private void send(Call call) {
        JsonObject x = call.extra();
        String me = call.user.imid;
        String msgId = str(x, "msg_id");
        if (msgId == null || msgId.trim().isEmpty()) {
            throw ApiException.bad("msg_id 不能为空");
        }
        ChatMessage old = store.message(msgId);
        if (old != null) {
            // The app sends again when an answer is late: answer with the stored message.
            if (!me.equals(old.fromImid)) {
                throw ApiException.bad("msg_id 重复");
            }
            call.ok(messageJson(old), "");
            return;
        }
        int type = (int) num(x, "type", 0);
        if (!SENDABLE.contains(type)) {
            throw ApiException.bad("不支持的消息类型: " + type);
        }
        ChatMessage m = new ChatMessage();
        m.msgId = msgId;
        m.fromImid = me;
        m.type = type;
        String content = str(x, "content");
        m.content = content == null ? "" : content;
        JsonElement extra = x.get("msg_extra");
        m.msgExtra = extra != null && extra.isJsonObject() ? extra.getAsJsonObject().deepCopy() : new JsonObject();
        ImUser profile = store.imUser(me);
        m.nickname = profile.nickname;
        m.avatar = profile.avatar;
        if (call.action == 1) {
            String to = str(x, "to_imid");
            if (to == null || store.imUser(to) == null) {
                throw ApiException.bad("用户不存在");
            }
            m.toImid = to;
        } else {
            String groupId = str(x, "group_id");
            Group g = store.group(groupId);
            if (g == null || g.member(me) == null) {
                throw new ApiException(403, "你已不在群里");
            }
            m.groupId = groupId;
        }
        fillFileUrls(m);
        store.addMessage(m);
        call.ok(messageJson(m), "");
        for (String to : store.receivers(m)) {
            im.push(to, call.action, messageJson(m), "", setOf(m.msgId));
        }
    }

    /**
     * Voice, image, video and file messages name their upload by its etag (the storage key): the
     * message gets that file's URL where the sender left it empty. No stored file: 400.
     */
    private void fillFileUrls(ChatMessage m) {
        JsonObject e = m.msgExtra;
        switch (m.type) {
            case 2:
                fill(e, "voice_url", fileUrl(str(e, "etag")));
                break;
            case 3:
                fill(e, "url", fileUrl(str(e, "etag")));
                fill(e, "thumb_url", str(e, "url"));
                break;
            case 4:
                fill(e, "video_url", fileUrl(str(e, "etag")));
                fill(e, "cover_url", str(e, "video_url"));
                break;
            case 5:
                fill(e, "download_url", fileUrl(str(e, "etag")));
                break;
            default:
                return;
        }
        String url = str(e, m.type == 2 ? "voice_url" : m.type == 3 ? "url" : m.type == 4 ? "video_url" : "download_url");
        if (url == null || url.isEmpty()) {
            throw ApiException.bad("文件未上传");
        }
    }

    private static void fill(JsonObject o, String key, String value) {
        String now = str(o, key);
        if ((now == null || now.isEmpty()) && value != null && !value.isEmpty()) {
            o.addProperty(key, value);
        }
    }

    /** The URL of an uploaded file by etag; an etag that is itself a URL stays as it is. */
    private String fileUrl(String etag) {
        if (etag == null || etag.isEmpty()) {
            return null;
        }
        if (etag.startsWith("http://") || etag.startsWith("https://")) {
            return etag;
        }
        StoredFile f = store.fileByEtag(etag);
        return f == null ? null : store.fileUrl(f.key);
    }

    // ---- history, read, recall, clear ----

    /**
     * 6 history {msg_id: before this seq (none: the latest), type 1 user / 2 group, send_id: the
     * other user or the group, limit}: extra {msg_list} oldest first, without what the user
     * cleared or what a group had before the user joined.
     */
    private void history(Call call) {
        JsonObject x = call.extra();
        String me = call.user.imid;
        String chatId = str(x, "send_id");
        if (chatId == null || chatId.isEmpty()) {
            throw ApiException.bad("send_id 不能为空");
        }
        boolean group = num(x, "type", 1) == 2;
        long before = num(x, "msg_id", 0);
        int limit = (int) Math.max(1, Math.min(100, num(x, "limit", 20)));
        String key = group ? Store.groupChatKey(chatId) : Store.userChatKey(me, chatId);
        long joined = 0;
        if (group) {
            Group g = store.group(chatId);
            Member member = g == null ? null : g.member(me);
            if (member == null) {
                throw new ApiException(403, "你已不在群里");
            }
            joined = member.createTime;
        }
        long clearedSeq = store.clearedSeq(me, key);
        List<ChatMessage> found = new ArrayList<>();
        for (ChatMessage m : store.chatMessages(key)) {
            if (m.seq > clearedSeq && (before <= 0 || m.seq < before) && m.time >= joined) {
                found.add(m);
            }
        }
        JsonArray list = new JsonArray();
        for (ChatMessage m : found.subList(Math.max(0, found.size() - limit), found.size())) {
            list.add(messageJson(m));
        }
        JsonObject out = new JsonObject();
        out.add("msg_list", list);
        call.ok(out, "");
    }

    /** 106 read {msg_id}: by a receiver; the sender gets its read receipt. */
    private void read(Call call) {
        String me = call.user.imid;
        ChatMessage m = store.message(str(call.extra(), "msg_id"));
        if (m == null) {
            throw ApiException.bad("消息不存在");
        }
        if (me.equals(m.fromImid)) {
            return;
        }
        if (!store.receivers(m).contains(me)) {
            throw new ApiException(403, "不是你的消息");
        }
        store.markDelivered(me, m.msgId);
        if (m.type == RECALLED || m.seq <= store.clearedSeq(m.fromImid, Store.chatKey(m))) {
            m.readBy.add(me);
            return;
        }
        if (!m.isGroup()) {
            if (!m.read) {
                m.read = true;
                im.push(m.fromImid, 1, messageJson(m), "");
            }
        } else if (m.readBy.add(me) && m.readBy.size() == 1) {
            JsonObject receipt = new JsonObject();
            receipt.addProperty("type", 100);
            receipt.addProperty("msg_id", m.msgId);
            receipt.addProperty("group_id", m.groupId);
            receipt.addProperty("imid", me);
            receipt.addProperty("time", store.now());
            im.push(m.fromImid, 2, receipt, "");
        }
    }

    /** 102 recall {msg_id, chat_type}: by the sender; the other side gets it again as type 6. */
    private void recall(Call call) {
        ChatMessage m = store.message(str(call.extra(), "msg_id"));
        if (m == null) {
            throw ApiException.bad("消息不存在");
        }
        if (!call.user.imid.equals(m.fromImid)) {
            throw new ApiException(403, "只能撤回自己的消息");
        }
        if (m.type == RECALLED) {
            return;
        }
        m.type = RECALLED;
        m.content = "";
        m.msgExtra = new JsonObject();
        for (String to : store.receivers(m)) {
            im.push(to, m.isGroup() ? 2 : 1, messageJson(m), "", setOf(m.msgId));
        }
    }

    /** 103 clear {chat_id, chat_type 1 user / 2 group}: for this user only. */
    private void clear(Call call) {
        JsonObject x = call.extra();
        String chatId = str(x, "chat_id");
        if (chatId == null || chatId.isEmpty()) {
            throw ApiException.bad("chat_id 不能为空");
        }
        String me = call.user.imid;
        clearChat(me, num(x, "chat_type", 1) == 2 ? Store.groupChatKey(chatId) : Store.userChatKey(me, chatId));
    }

    /** 109 clear all {msg_type}: every chat of the user. */
    private void clearAll(Call call) {
        String me = call.user.imid;
        for (String key : store.chatKeysOf(me)) {
            clearChat(me, key);
        }
    }

    private void clearChat(String imid, String key) {
        Set<String> ids = new HashSet<>();
        for (ChatMessage m : store.chatMessages(key)) {
            ids.add(m.msgId);
        }
        store.clearChat(imid, key);
        im.dropPending(imid, ids);
    }

    // ---- offline messages, custom broadcasts ----

    /**
     * 2000 offline messages: answered 200, then pushed as action 2000 (on both receive topics)
     * with extra {friend_list: [{imid, count, msg_list}], group_list: [{group_id, count,
     * msg_list}], is_over: 1}: every message the user has not got yet, by chat, oldest first,
     * the last 100 of a chat listed, count all of them. They count as got once the push is acked.
     */
    private void offline(Call call) {
        String me = call.user.imid;
        Map<String, List<ChatMessage>> byChat = new LinkedHashMap<>();
        Set<String> ids = new HashSet<>();
        for (ChatMessage m : store.undeliveredMessages(me)) {
            String key = Store.chatKey(m);
            Group g = m.isGroup() ? store.group(m.groupId) : null;
            if (m.seq <= store.clearedSeq(me, key) || (m.isGroup() && (g == null || g.member(me) == null))) {
                store.markDelivered(me, m.msgId);
                continue;
            }
            byChat.computeIfAbsent(key, k -> new ArrayList<>()).add(m);
            ids.add(m.msgId);
        }
        JsonArray friends = new JsonArray();
        JsonArray groups = new JsonArray();
        for (List<ChatMessage> list : byChat.values()) {
            ChatMessage first = list.get(0);
            JsonObject item = new JsonObject();
            if (first.isGroup()) {
                item.addProperty("group_id", first.groupId);
            } else {
                item.addProperty("imid", me.equals(first.fromImid) ? first.toImid : first.fromImid);
            }
            item.addProperty("count", list.size());
            JsonArray msgs = new JsonArray();
            for (ChatMessage m : list.subList(Math.max(0, list.size() - OFFLINE_PER_CHAT), list.size())) {
                msgs.add(messageJson(m));
            }
            item.add("msg_list", msgs);
            (first.isGroup() ? groups : friends).add(item);
        }
        JsonObject out = new JsonObject();
        out.add("friend_list", friends);
        out.add("group_list", groups);
        out.addProperty("is_over", 1);
        call.ok(new JsonObject(), "");
        im.dropPending(me, 2000);
        im.dropPending(me, ids);
        im.push(me, 2000, out, "", ids);
    }

    /**
     * 201 {imid: [receivers], data: the app's BroadcastCustomContent as JSON text}: each receiver
     * gets it as a custom broadcast (action 200).
     */
    private void custom(Call call) {
        JsonObject x = call.extra();
        String data = str(x, "data");
        if (data == null) {
            throw ApiException.bad("data 不能为空");
        }
        for (String to : ids(x, "imid")) {
            if (store.imUser(to) != null) {
                im.push(to, 200, new JsonObject(), data);
            }
        }
    }

    private static Set<String> setOf(String msgId) {
        Set<String> s = new HashSet<>();
        s.add(msgId);
        return s;
    }
}
