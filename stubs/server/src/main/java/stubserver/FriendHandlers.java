// Part of the stand-in server (school server, chat server with MQTT broker, storage, SMS gateway).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import stubserver.Model.FriendApplication;
import stubserver.Model.ImUser;

/**
 * Friends (api_chat/friend/*): search by account or mobile, apply (add), accept, refuse, the
 * friend list, the applications to the user and a user's details. The other user hears of it
 * as a custom broadcast (action 200, the app's BroadcastCustomContent) with data
 * {apply_id, from_id (the applicant), to_imid (who was asked)}: sub_type 1 a new application
 * (the app syncs its applications), 2 accepted (the applicant's app adds the friend), 3 refused.
 */
final class FriendHandlers {

    static final int WAITING = 1;
    static final int ADDED = 2;
    static final int REFUSED = 3;

    private final Store store;
    private final ImDispatcher im;

    FriendHandlers(Store store, ImDispatcher im) {
        this.store = store;
        this.im = im;
    }

    void register(Router r) {
        r.post("api_chat/friend/search", this::search);
        r.post("api_chat/friend/add", this::add);
        r.post("api_chat/friend/accept", req -> answer(req, true));
        r.post("api_chat/friend/refuse", req -> answer(req, false));
        r.post("api_chat/friend/list", this::list);
        r.post("api_chat/friend/applyList", this::applyList);
        r.post("api_chat/friend/friendDetails", this::details);
    }

    /** ContactDto of a user as the login me sees it. */
    private JsonObject contact(ImUser u, String me) {
        JsonObject o = new JsonObject();
        Long id;
        try {
            id = Long.parseLong(u.imid);
        } catch (NumberFormatException e) {
            id = u.imid.hashCode() & 0xffffffffL;
        }
        o.addProperty("id", id);
        o.addProperty("imid", u.imid);
        o.addProperty("nickname", u.nickname);
        o.addProperty("avatar", u.avatar);
        o.addProperty("remark", "");
        o.addProperty("mobile", u.mobile == null ? "" : u.mobile);
        o.addProperty("introduction", "");
        o.addProperty("show_id", u.account == null ? u.imid : u.account);
        o.addProperty("is_friend", store.areFriends(me, u.imid) ? 1 : 0);
        o.addProperty("account_status", 0);
        o.addProperty("delete_status", 0);
        o.addProperty("create_time", 0);
        o.addProperty("update_time", 0);
        return o;
    }

    /** SearchModel {list: [{imid, nickname, avatar}], source: 1 found by account, 0 by mobile}. */
    private JsonElement search(ApiRequest req) {
        String me = req.user().imid;
        String key = req.required("account", "请输入账号或手机号");
        JsonArray list = new JsonArray();
        int source = 1;
        for (String imid : store.chatUserIds()) {
            ImUser u = store.imUser(imid);
            boolean byAccount = key.equals(u.account);
            boolean byMobile = key.equals(u.mobile);
            if (!imid.equals(me) && (byAccount || byMobile)) {
                JsonObject o = new JsonObject();
                o.addProperty("imid", u.imid);
                o.addProperty("nickname", u.nickname);
                o.addProperty("avatar", u.avatar);
                list.add(o);
                source = byAccount ? 1 : 0;
            }
        }
        JsonObject o = new JsonObject();
        o.add("list", list);
        o.addProperty("source", source);
        return o;
    }

    /** add {imid, source, reason, remark}: ApplyResultModel {apply_id}; a waiting one is renewed. */
    private JsonElement add(ApiRequest req) {
        String me = req.user().imid;
        String to = req.required("imid", "请选择用户");
        if (to.equals(me)) {
            throw ApiException.bad("不能添加自己为好友");
        }
        if (store.imUser(to) == null) {
            throw ApiException.bad("用户不存在");
        }
        if (store.areFriends(me, to)) {
            throw ApiException.bad("对方已是你的好友");
        }
        String reason = req.str("reason");
        FriendApplication f = store.waitingApplication(me, to);
        if (f == null) {
            f = store.addFriendApplication(me, to, reason, req.intParam("source", 1));
        } else {
            f.reason = reason == null ? "" : reason;
            f.createTime = store.now();
            f.updateTime = f.createTime;
        }
        im.pushCustom(to, 1, applyContent(f));
        JsonObject o = new JsonObject();
        o.addProperty("apply_id", String.valueOf(f.applyId));
        return o;
    }

    /** accept / refuse {id}: an application to this login. */
    private JsonElement answer(ApiRequest req, boolean accept) {
        String me = req.user().imid;
        FriendApplication f = store.friendApplication(req.requiredId("id", "申请不存在"));
        if (f == null || !f.toImid.equals(me)) {
            throw ApiException.bad("申请不存在");
        }
        if (f.status == (accept ? ADDED : REFUSED)) {
            return null;
        }
        if (f.status != WAITING) {
            throw ApiException.bad("该申请已处理");
        }
        f.status = accept ? ADDED : REFUSED;
        f.updateTime = store.now();
        if (accept) {
            store.addFriends(f.fromImid, f.toImid);
            FriendApplication reverse = store.waitingApplication(f.toImid, f.fromImid);
            if (reverse != null) {
                reverse.status = ADDED;
                reverse.updateTime = f.updateTime;
            }
        }
        im.pushCustom(f.fromImid, accept ? 2 : 3, applyContent(f));
        return null;
    }

    private static JsonObject applyContent(FriendApplication f) {
        JsonObject o = new JsonObject();
        o.addProperty("apply_id", String.valueOf(f.applyId));
        o.addProperty("from_id", f.fromImid);
        o.addProperty("to_imid", f.toImid);
        return o;
    }

    /** list {limit, page}: ContactListModel {limit, list, page, total} of the friends by imid. */
    private JsonElement list(ApiRequest req) {
        String me = req.user().imid;
        int limit = req.intParam("limit", 20);
        int page = Math.max(1, req.intParam("page", 1));
        limit = limit <= 0 ? 20 : limit;
        List<ImUser> friends = new ArrayList<>();
        for (String imid : store.friendsOf(me)) {
            ImUser u = store.imUser(imid);
            if (u != null) {
                friends.add(u);
            }
        }
        JsonArray list = new JsonArray();
        for (ImUser u : Work.page(friends, page, limit)) {
            list.add(contact(u, me));
        }
        JsonObject o = new JsonObject();
        o.addProperty("limit", limit);
        o.add("list", list);
        o.addProperty("page", page);
        o.addProperty("total", friends.size());
        return o;
    }

    /** applyList {limit, page}: ApplyListModel {apply_count (waiting), list} newest first. */
    private JsonElement applyList(ApiRequest req) {
        String me = req.user().imid;
        int limit = req.intParam("limit", 20);
        int page = Math.max(1, req.intParam("page", 1));
        List<FriendApplication> all = store.friendApplicationsTo(me);
        int waiting = 0;
        for (FriendApplication f : all) {
            if (f.status == WAITING) {
                waiting++;
            }
        }
        JsonArray list = new JsonArray();
        for (FriendApplication f : Work.page(all, page, limit <= 0 ? 20 : limit)) {
            ImUser u = store.imUser(f.fromImid);
            JsonObject o = new JsonObject();
            o.addProperty("apply_id", String.valueOf(f.applyId));
            o.addProperty("applier_user_id", f.fromImid);
            o.addProperty("imid", f.fromImid);
            o.addProperty("nickname", u == null ? "" : u.nickname);
            o.addProperty("avatar", u == null ? "" : u.avatar);
            o.addProperty("reason", f.reason);
            o.addProperty("status", f.status);
            o.addProperty("from_type", f.fromType);
            o.addProperty("create_time", f.createTime);
            o.addProperty("update_time", f.updateTime);
            list.add(o);
        }
        JsonObject o = new JsonObject();
        o.addProperty("apply_count", waiting);
        o.add("list", list);
        return o;
    }

    /**
     * friendDetails {contact_id}: ContactDto; an unknown user gives one without id and imid and
     * account_status 1 (the app's "no such account").
     */
    private JsonElement details(ApiRequest req) {
        String me = req.user().imid;
        ImUser u = store.imUser(req.required("contact_id", "请选择用户"));
        if (u == null) {
            JsonObject o = new JsonObject();
            o.addProperty("account_status", 1);
            return o;
        }
        return contact(u, me);
    }
}
