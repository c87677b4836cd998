// Part of the stand-in server (school server, chat server with MQTT broker, storage, SMS gateway).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import stubserver.ImDispatcher.Call;
import stubserver.Model.Account;
import stubserver.Model.ClassMember;
import stubserver.Model.Group;
import stubserver.Model.ImUser;
import stubserver.Model.Member;
import stubserver.Model.SchoolClass;
import stubserver.Model.Teacher;

/**
 * Chat groups: create (9 {group_name, cover, member_ids}), invite (10) and kick (11) {group_id,
 * member_ids}, quit (7) and dismiss (8) {group_id}, the user's groups (2001 {page, limit}) and a
 * group's members (2002 {group_id, page, limit}); lists come as JSON text in data. A class's
 * group (create_type 1) follows its class and takes none of 7, 8, 10, 11.
 * <p>
 * Every change is pushed to the members concerned as action 4 with extra {sub_type, group_id,
 * seq_id, group_info, member_list, current_operator} (the app's GroupBroadcastMessageHandler):
 * 80 made (member_list: the invited), 2 invited, 4 kicked, 7 quit (operator: who left),
 * 5 dismissed, 3 renamed, 1 new owner (member_list: the owner; operator: the former owner).
 * Class groups change with their classes (Store.Events); so do the class pushes (action 200):
 * 101-104 new items in a class's feed for its other teachers (the Work tab's new-notice dots),
 * 502-505 self-built class events.
 */
final class GroupHandlers implements Store.Events {

    static final int CREATED = 80;
    static final int INVITED = 2;
    static final int KICKED = 4;
    static final int QUIT = 7;
    static final int DISMISSED = 5;
    static final int RENAMED = 3;
    static final int NEW_OWNER = 1;

    private final Store store;
    private final ImDispatcher im;
    private long nextSeq = 1;

    GroupHandlers(Store store, ImDispatcher im) {
        this.store = store;
        this.im = im;
    }

    void register() {
        im.register(9, this::create);
        im.register(10, this::invite);
        im.register(11, this::kick);
        im.register(7, this::quit);
        im.register(8, this::dismiss);
        im.register(2001, this::groupList);
        im.register(2002, this::memberList);
    }

    // ---- JSON ----

    /** GroupInfoModel as the member forImid sees it (its role); status 0 once the group is gone. */
    JsonObject groupInfo(Group g, String forImid, boolean gone) {
        Member mine = g.member(forImid);
        JsonObject o = new JsonObject();
        o.addProperty("group_id", g.groupId);
        o.addProperty("imid", g.ownerImid);
        o.addProperty("group_name", g.name);
        o.addProperty("cover", store.fileUrl(g.avatar));
        o.addProperty("create_time", g.createTime);
        o.addProperty("update_time", g.updateTime);
        o.addProperty("role", mine == null ? 0 : mine.role);
        o.addProperty("member_count", g.members.size());
        o.addProperty("msg_setting", 0);
        o.addProperty("status", gone ? 0 : 1);
        o.addProperty("group_rename", "");
        o.addProperty("nickname_in_group", "");
        o.addProperty("notice", g.notice == null ? "" : g.notice);
        o.addProperty("version", String.valueOf(g.updateTime));
        o.addProperty("banned_to_post", 0);
        o.addProperty("invite_mode", 0);
        o.addProperty("create_type", g.createType);
        return o;
    }

    /** GroupMemberInfoModel. */
    JsonObject memberJson(Group g, Member m) {
        ImUser u = store.imUser(m.imid);
        JsonObject o = new JsonObject();
        o.addProperty("groupId", g.groupId);
        o.addProperty("imid", m.imid);
        o.addProperty("create_time", m.createTime);
        o.addProperty("role", m.role);
        o.addProperty("nickname", u == null ? "" : u.nickname);
        o.addProperty("avatar", u == null ? "" : u.avatar);
        o.addProperty("status", 1);
        o.addProperty("update_time", m.updateTime);
        o.addProperty("nickname_in_group", "");
        return o;
    }

    private JsonArray members(Group g, Collection<Member> list) {
        JsonArray a = new JsonArray();
        for (Member m : list) {
            a.add(memberJson(g, m));
        }
        return a;
    }

    /** QIMGroupChangedResult {group_info, member_list, msg_id} as the answer's data text. */
    private String changed(Group g, String forImid, Collection<Member> list, String seqId) {
        JsonObject o = new JsonObject();
        o.add("group_info", groupInfo(g, forImid, false));
        o.add("member_list", members(g, list));
        o.addProperty("msg_id", seqId);
        return Router.GSON.toJson(o);
    }

    private String newSeqId() {
        return String.valueOf(nextSeq++);
    }

    /** Pushes action 4 of one change to each recipient. */
    private void broadcast(int subType, Group g, boolean gone, Collection<Member> list, Member operator,
                           Collection<String> recipients) {
        broadcast(newSeqId(), subType, g, gone, list, operator, recipients);
    }

    private void broadcast(String seqId, int subType, Group g, boolean gone, Collection<Member> list, Member operator,
                           Collection<String> recipients) {
        for (String imid : recipients) {
            JsonObject o = new JsonObject();
            o.addProperty("sub_type", subType);
            o.addProperty("group_id", g.groupId);
            o.addProperty("seq_id", seqId);
            o.add("group_info", groupInfo(g, imid, gone));
            o.add("member_list", members(g, list));
            o.add("current_operator", operator == null ? JsonNull.INSTANCE : memberJson(g, operator));
            im.push(imid, 4, o, "");
        }
    }

    private static List<String> imids(Collection<Member> members) {
        List<String> out = new ArrayList<>();
        for (Member m : members) {
            out.add(m.imid);
        }
        return out;
    }

    private Member newMember(String imid, int role, long now) {
        Member m = new Member();
        m.imid = imid;
        m.role = role;
        m.createTime = now;
        m.updateTime = now;
        return m;
    }

    // ---- actions ----

    private void create(Call call) {
        JsonObject x = call.extra();
        String me = call.user.imid;
        String name = ChatHandlers.str(x, "group_name");
        if (name == null || name.trim().isEmpty()) {
            name = store.imUser(me).nickname + "的群";
        }
        long now = store.now();
        Group g = new Group();
        g.groupId = store.newGroupId();
        g.name = name.trim();
        g.ownerImid = me;
        String cover = ChatHandlers.str(x, "cover");
        g.avatar = cover == null ? "" : cover;
        g.createTime = now;
        g.updateTime = now;
        Member owner = newMember(me, Member.OWNER, now);
        g.members.add(owner);
        List<Member> invited = new ArrayList<>();
        for (String imid : ChatHandlers.ids(x, "member_ids")) {
            if (store.imUser(imid) == null) {
                throw ApiException.bad("用户不存在: " + imid);
            }
            if (!imid.equals(me)) {
                Member m = newMember(imid, Member.NORMAL, now);
                g.members.add(m);
                invited.add(m);
            }
        }
        store.putGroup(g);
        String seqId = newSeqId();
        call.ok(new JsonObject(), changed(g, me, g.members, seqId));
        broadcast(seqId, CREATED, g, false, invited, owner, imids(g.members));
    }

    /** The chat-made group the user manages (owner or manager), else 403 / 400. */
    private Group managed(Call call) {
        Group g = member(call);
        if (g.createType != 0) {
            throw new ApiException(403, "班级群的成员随班级变动");
        }
        if (g.member(call.user.imid).role == Member.NORMAL) {
            throw new ApiException(403, "只有群主或管理员可以操作");
        }
        return g;
    }

    private Group member(Call call) {
        Group g = store.group(ChatHandlers.str(call.extra(), "group_id"));
        if (g == null || g.member(call.user.imid) == null) {
            throw new ApiException(403, "你已不在群里");
        }
        return g;
    }

    private void invite(Call call) {
        Group g = managed(call);
        String me = call.user.imid;
        long now = store.now();
        List<Member> added = new ArrayList<>();
        for (String imid : ChatHandlers.ids(call.extra(), "member_ids")) {
            if (store.imUser(imid) == null) {
                throw ApiException.bad("用户不存在: " + imid);
            }
            if (g.member(imid) == null) {
                added.add(newMember(imid, Member.NORMAL, now));
            }
        }
        if (added.isEmpty()) {
            throw ApiException.bad("所选用户已在群里");
        }
        g.members.addAll(added);
        g.updateTime = now;
        String seqId = newSeqId();
        call.ok(new JsonObject(), changed(g, me, added, seqId));
        broadcast(seqId, INVITED, g, false, added, g.member(me), imids(g.members));
    }

    private void kick(Call call) {
        Group g = managed(call);
        String me = call.user.imid;
        Member operator = g.member(me);
        List<Member> kicked = new ArrayList<>();
        for (String imid : ChatHandlers.ids(call.extra(), "member_ids")) {
            Member m = g.member(imid);
            if (m == null) {
                continue;
            }
            if (imid.equals(me) || m.role == Member.OWNER || (m.role == Member.MANAGER && operator.role != Member.OWNER)) {
                throw new ApiException(403, "不能移出该成员");
            }
            kicked.add(m);
        }
        if (kicked.isEmpty()) {
            throw ApiException.bad("所选用户不在群里");
        }
        List<String> recipients = imids(g.members);
        g.members.removeAll(kicked);
        g.updateTime = store.now();
        String seqId = newSeqId();
        call.ok(new JsonObject(), changed(g, me, kicked, seqId));
        broadcast(seqId, KICKED, g, false, kicked, operator, recipients);
    }

    private void quit(Call call) {
        Group g = member(call);
        Member m = g.member(call.user.imid);
        if (g.createType != 0) {
            throw new ApiException(403, "班级群的成员随班级变动");
        }
        if (m.role == Member.OWNER) {
            throw ApiException.bad("群主不能退出，请解散群聊");
        }
        g.members.remove(m);
        g.updateTime = store.now();
        List<Member> left = new ArrayList<>();
        left.add(m);
        call.ok(new JsonObject(), "");
        broadcast(QUIT, g, false, left, m, imids(g.members));
    }

    private void dismiss(Call call) {
        Group g = member(call);
        Member m = g.member(call.user.imid);
        if (g.createType != 0) {
            throw new ApiException(403, "班级群随班级解散");
        }
        if (m.role != Member.OWNER) {
            throw new ApiException(403, "只有群主可以解散群聊");
        }
        store.removeGroup(g.groupId);
        call.ok(new JsonObject(), "");
        broadcast(DISMISSED, g, true, new ArrayList<>(), m, imids(g.members));
    }

    /** 2001 {page, limit}: the user's groups by id, as a JSON array of GroupInfoModel in data. */
    private void groupList(Call call) {
        String me = call.user.imid;
        JsonArray out = new JsonArray();
        for (Group g : page(store.groupsOf(me), call)) {
            out.add(groupInfo(g, me, false));
        }
        call.ok(new JsonObject(), Router.GSON.toJson(out));
    }

    /** 2002 {group_id, page, limit}: {list: [GroupMemberInfoModel]} in data, owner first. */
    private void memberList(Call call) {
        Group g = member(call);
        List<Member> all = new ArrayList<>(g.members);
        all.sort((a, b) -> a.role != b.role ? b.role - a.role : Long.compare(a.createTime, b.createTime));
        JsonObject out = new JsonObject();
        out.add("list", members(g, page(all, call)));
        call.ok(new JsonObject(), Router.GSON.toJson(out));
    }

    /** page from 1; no limit: everything. */
    private static <T> List<T> page(List<T> all, Call call) {
        JsonObject x = call.extra();
        int limit = (int) ChatHandlers.num(x, "limit", 0);
        if (limit <= 0) {
            return all;
        }
        int page = (int) Math.max(1, ChatHandlers.num(x, "page", 1));
        return Work.page(all, page, limit);
    }

    // ---- changes made outside the chat (Store.Events) ----

    @Override
    public void groupChanged(Group before, Group after) {
        if (after == null) {
            Member owner = before.member(before.ownerImid);
            broadcast(DISMISSED, before, true, new ArrayList<>(), owner, imids(before.members));
            return;
        }
        Member owner = after.member(after.ownerImid);
        if (before == null) {
            List<Member> invited = new ArrayList<>(after.members);
            invited.remove(owner);
            broadcast(CREATED, after, false, invited, owner, imids(after.members));
            return;
        }
        for (Member m : before.members) {
            if (after.member(m.imid) == null) {
                List<Member> left = new ArrayList<>();
                left.add(m);
                List<String> recipients = imids(after.members);
                recipients.add(m.imid);
                broadcast(QUIT, after, false, left, m, recipients);
            }
        }
        List<Member> added = new ArrayList<>();
        for (Member m : after.members) {
            if (before.member(m.imid) == null) {
                added.add(m);
            }
        }
        if (!added.isEmpty()) {
            broadcast(INVITED, after, false, added, owner, imids(after.members));
        }
        if (!after.name.equals(before.name)) {
            broadcast(RENAMED, after, false, new ArrayList<>(), owner, imids(after.members));
        }
        if (owner != null && !after.ownerImid.equals(before.ownerImid)) {
            List<Member> list = new ArrayList<>();
            list.add(owner);
            Member former = after.member(before.ownerImid);
            broadcast(NEW_OWNER, after, false, list, former, imids(after.members));
        }
    }

    @Override
    public void classNotice(int classId, int subType, int creatorUserId) {
        SchoolClass c = store.schoolClass(classId);
        if (c == null) {
            return;
        }
        JsonObject data = new JsonObject();
        data.addProperty("class_id", c.classId);
        data.addProperty("class_name", Work.isSelfBuilt(c) ? c.className : c.gradeName + c.className);
        Teacher head = Work.isSelfBuilt(c) ? null : store.teacher(c.headmasterTeacherId);
        data.addProperty("headmaster_name", Work.isSelfBuilt(c) ? Work.leaderName(store, c) : head == null ? "" : head.name);
        for (Account a : teachers(c)) {
            if (a.userId != creatorUserId && a.imid != null) {
                im.pushCustom(a.imid, subType, data);
            }
        }
    }

    /** The logins teaching in the class (school class) or its members (self-built). */
    private Set<Account> teachers(SchoolClass c) {
        Set<Account> out = new LinkedHashSet<>();
        if (Work.isSelfBuilt(c)) {
            for (ClassMember m : c.members) {
                Account a = store.account(m.userId);
                if (a != null) {
                    out.add(a);
                }
            }
            return out;
        }
        for (Teacher t : ClassHandlers.rosterTeachers(store, c)) {
            Account a = store.accountBoundTo(t.teacherId);
            if (a != null) {
                out.add(a);
            }
        }
        return out;
    }

    @Override
    public void classEvent(int subType, int classId, int userId, int status) {
        Account a = store.account(userId);
        if (a == null || a.imid == null) {
            return;
        }
        JsonObject data = new JsonObject();
        data.addProperty("class_id", classId);
        data.addProperty("status", status);
        im.pushCustom(a.imid, subType, data);
    }
}
