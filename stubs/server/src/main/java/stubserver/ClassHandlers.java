// Part of the stand-in server (school server, chat server with MQTT broker, storage, SMS gateway).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import stubserver.Model.Account;
import stubserver.Model.Application;
import stubserver.Model.ClassMember;
import stubserver.Model.Grade;
import stubserver.Model.Guardian;
import stubserver.Model.Position;
import stubserver.Model.SchoolClass;
import stubserver.Model.Student;
import stubserver.Model.Teacher;

/**
 * Class detail (api_school/classes/getClassDetail) and self-built classes
 * (api_school/self_build_class/*, api_school/self_build_class_apply/*). A self-built class is
 * made by a teacher, who becomes its leader; others find it by its 8-digit join command, apply
 * under a name, and become members when the leader approves. The class has a chat group with its
 * members. Memberships show in each login's user/info position_list.
 */
final class ClassHandlers {

    private final Store store;

    ClassHandlers(Store store) {
        this.store = store;
    }

    void register(Router r) {
        r.post("api_school/classes/getClassDetail", this::detail);
        r.post("api_school/self_build_class/getGradeList", this::grades);
        r.post("api_school/self_build_class/add", this::create);
        r.post("api_school/self_build_class/search", this::search);
        r.post("api_school/self_build_class/apply", this::apply);
        r.post("api_school/self_build_class/cancelApply", this::cancelApply);
        r.post("api_school/self_build_class/edit", this::rename);
        r.post("api_school/self_build_class/dissolveClass", this::dissolve);
        r.post("api_school/self_build_class/quitClass", this::quit);
        r.post("api_school/self_build_class/changeClassLeader", this::changeLeader);
        r.post("api_school/self_build_class_apply/getList", this::applications);
        r.post("api_school/self_build_class_apply/operate", this::operate);
    }

    // ---- class detail ----

    /** Teachers of a school class on the roster: those with a position in it. */
    static List<Teacher> rosterTeachers(Store store, SchoolClass c) {
        List<Teacher> out = new ArrayList<>();
        for (Teacher t : store.teachers()) {
            for (Position p : t.positions) {
                if (p.classId == c.classId) {
                    out.add(t);
                    break;
                }
            }
        }
        return out;
    }

    /** Member counts: all and "bound" (with an app login / a family chat account). */
    static JsonObject counts(Store store, SchoolClass c) {
        int students = 0;
        int studentsBound = 0;
        int teachers;
        int teachersBound = 0;
        if (Work.isSelfBuilt(c)) {
            teachers = c.members.size();
            teachersBound = teachers;
        } else {
            for (Student s : Work.students(store, c.classId)) {
                students++;
                for (Guardian g : Work.guardians(store, s.studentId)) {
                    if (g.imid != null && !g.imid.isEmpty()) {
                        studentsBound++;
                        break;
                    }
                }
            }
            List<Teacher> list = rosterTeachers(store, c);
            teachers = list.size();
            for (Teacher t : list) {
                if (store.accountBoundTo(t.teacherId) != null) {
                    teachersBound++;
                }
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("student_total_num", students);
        o.addProperty("student_bind_num", studentsBound);
        o.addProperty("teacher_total_num", teachers);
        o.addProperty("teacher_bind_num", teachersBound);
        return o;
    }

    /** ClassDetailModel with its teacher_list and student_list. */
    private JsonElement detail(ApiRequest req) {
        Account a = req.user();
        SchoolClass c = Work.requireMyClass(store, a, req.requiredId("class_id", "请选择班级"));
        JsonObject o = counts(store, c);
        o.addProperty("class_id", c.classId);
        o.addProperty("class_num", c.classNum);
        o.addProperty("grade_num", c.gradeNum);
        o.addProperty("grade_name", c.gradeName == null ? "" : c.gradeName);
        o.addProperty("class_name", c.className);
        o.addProperty("is_headmaster", Work.isHeadmaster(store, a, c) ? 1 : 0);
        JsonArray teachers = new JsonArray();
        JsonArray students = new JsonArray();
        if (Work.isSelfBuilt(c)) {
            int pending = 0;
            for (Application x : c.applications) {
                if (x.status == 0) {
                    pending++;
                }
            }
            o.addProperty("apply_num", pending);
            o.addProperty("headmaster_name", Work.leaderName(store, c));
            o.addProperty("command", c.command);
            List<ClassMember> members = new ArrayList<>(c.members);
            members.sort(Comparator.comparingInt((ClassMember m) -> m.userId == c.leaderUserId ? 0 : 1)
                    .thenComparingLong(m -> m.joinTime).thenComparingInt(m -> m.userId));
            for (ClassMember m : members) {
                Account acc = store.account(m.userId);
                JsonObject t = new JsonObject();
                t.addProperty("user_id", m.userId);
                t.addProperty("name", m.name);
                t.addProperty("is_leader", m.userId == c.leaderUserId ? 1 : 0);
                t.addProperty("subject", "");
                t.addProperty("imid", acc == null || acc.imid == null ? "" : acc.imid);
                t.addProperty("mobile", acc == null || acc.mobile == null ? "" : acc.mobile);
                teachers.add(t);
            }
        } else {
            Teacher head = store.teacher(c.headmasterTeacherId);
            o.addProperty("apply_num", 0);
            o.addProperty("headmaster_name", head == null ? "" : head.name);
            o.addProperty("command", "");
            List<Teacher> list = rosterTeachers(store, c);
            list.sort(Comparator.comparingInt((Teacher t) -> t.teacherId == c.headmasterTeacherId ? 0 : 1)
                    .thenComparingInt(t -> t.teacherId));
            for (Teacher t : list) {
                Account acc = store.accountBoundTo(t.teacherId);
                Set<String> subjects = new LinkedHashSet<>();
                boolean leader = t.teacherId == c.headmasterTeacherId;
                for (Position p : t.positions) {
                    if (p.classId == c.classId) {
                        leader |= p.type == 2;
                        String name = Work.subjectName(store, p.subjectId);
                        if (!name.isEmpty()) {
                            subjects.add(name);
                        }
                    }
                }
                JsonObject x = new JsonObject();
                x.addProperty("user_id", acc == null ? 0 : acc.userId);
                x.addProperty("name", t.name);
                x.addProperty("is_leader", leader ? 1 : 0);
                x.addProperty("subject", subjects.isEmpty() ? (leader ? "班主任" : "") : String.join("、", subjects));
                x.addProperty("imid", acc == null || acc.imid == null ? "" : acc.imid);
                x.addProperty("mobile", t.mobile == null ? "" : t.mobile);
                teachers.add(x);
            }
            List<Student> classStudents = Work.students(store, c.classId);
            classStudents.sort(Comparator.comparingInt((Student s) -> s.seatNum == 0 ? Integer.MAX_VALUE : s.seatNum)
                    .thenComparingInt(s -> s.studentId));
            for (Student s : classStudents) {
                JsonObject x = new JsonObject();
                x.addProperty("user_id", s.studentId);
                x.addProperty("name", s.name);
                x.addProperty("imid", "");
                x.addProperty("mobile", "");
                x.addProperty("position", s.position == null ? "" : s.position);
                JsonArray guardians = new JsonArray();
                boolean first = true;
                for (Guardian g : Work.guardians(store, s.studentId)) {
                    JsonObject y = new JsonObject();
                    y.addProperty("name", g.name);
                    y.addProperty("is_main", first ? 1 : 0);
                    y.addProperty("type", g.relation == null ? "" : g.relation);
                    y.addProperty("imid", g.imid == null ? "" : g.imid);
                    guardians.add(y);
                    first = false;
                }
                x.add("guardian_list", guardians);
                students.add(x);
            }
        }
        o.add("teacher_list", teachers);
        o.add("student_list", students);
        return o;
    }

    // ---- self-built classes ----

    /** GradeListModel list. */
    private JsonElement grades(ApiRequest req) {
        req.user();
        JsonArray out = new JsonArray();
        for (Grade g : store.grades()) {
            JsonObject o = new JsonObject();
            o.addProperty("grade_id", g.gradeId);
            o.addProperty("grade_name", g.gradeName);
            out.add(o);
        }
        return out;
    }

    private static String className(ApiRequest req) {
        String name = req.required("class_name", "请输入班级名称");
        if (name.codePointCount(0, name.length()) > 20) {
            throw ApiException.bad("班级名称不能超过20个字");
        }
        return name;
    }

    /** Makes a class led by the caller; ClassCreateCommandModel {command}. */
    private JsonElement create(ApiRequest req) {
        Account a = req.user();
        Grade g = store.grade(req.intParam("grade_id", 0));
        if (g == null) {
            throw ApiException.bad("请选择年级");
        }
        String name = className(req);
        Teacher t = Work.teacherOf(store, a);
        SchoolClass c = store.createSelfBuildClass(a, Work.nameOf(store, a), g, name, t == null ? "" : t.schoolId);
        JsonObject o = new JsonObject();
        o.addProperty("command", c.command);
        return o;
    }

    /** A self-built class, when it exists. */
    private SchoolClass selfBuilt(int classId) {
        SchoolClass c = Work.requireClass(store, classId);
        if (!Work.isSelfBuilt(c)) {
            throw ApiException.bad("该班级不是自建班级");
        }
        return c;
    }

    private SchoolClass ledBy(Account a, int classId) {
        SchoolClass c = selfBuilt(classId);
        if (c.leaderUserId != a.userId) {
            throw ApiException.bad("只有班主任可以进行此操作");
        }
        return c;
    }

    /** SelfClassModel of the class with this join command. */
    private JsonElement search(ApiRequest req) {
        req.user();
        String command = req.required("command", "请输入班级口令");
        SchoolClass c = store.classByCommand(command);
        if (c == null) {
            throw ApiException.bad("班级不存在，请检查班级口令");
        }
        JsonObject o = new JsonObject();
        o.addProperty("class_id", c.classId);
        o.addProperty("class_name", c.className);
        o.addProperty("headmaster_name", Work.leaderName(store, c));
        return o;
    }

    /** A pending application under the name the applicant gives. */
    private JsonElement apply(ApiRequest req) {
        Account a = req.user();
        SchoolClass c = selfBuilt(req.requiredId("class_id", "请选择班级"));
        String name = req.required("teacher_name", "请输入你的姓名");
        if (name.codePointCount(0, name.length()) > 16) {
            throw ApiException.bad("姓名不能超过16个字");
        }
        int status = Work.membership(c, a.userId);
        if (status == Work.MEMBER) {
            throw ApiException.bad("你已经是该班级成员");
        }
        if (status == Work.APPLYING) {
            throw ApiException.bad("你已提交过申请，请等待审核");
        }
        store.newApplication(c, a, name);
        store.classEvent(502, c.classId, c.leaderUserId, Work.MEMBER);
        return null;
    }

    /** Withdraws the caller's pending (or refused) application; the position goes away. */
    private JsonElement cancelApply(ApiRequest req) {
        Account a = req.user();
        SchoolClass c = selfBuilt(req.requiredId("class_id", "请选择班级"));
        int status = Work.membership(c, a.userId);
        if (status != Work.APPLYING && status != Work.REFUSED) {
            throw ApiException.bad("没有可以取消的申请");
        }
        c.applications.removeIf(x -> x.userId == a.userId && x.status != 1);
        store.classEvent(502, c.classId, c.leaderUserId, Work.MEMBER);
        return null;
    }

    private JsonElement rename(ApiRequest req) {
        Account a = req.user();
        SchoolClass c = ledBy(a, req.requiredId("class_id", "请选择班级"));
        c.className = className(req);
        store.syncClassGroup(c);
        return null;
    }

    private JsonElement dissolve(ApiRequest req) {
        Account a = req.user();
        SchoolClass c = ledBy(a, req.requiredId("class_id", "请选择班级"));
        for (ClassMember m : c.members) {
            if (m.userId != a.userId) {
                store.classEvent(505, c.classId, m.userId, 0);
            }
        }
        store.removeClass(c.classId);
        return null;
    }

    private JsonElement quit(ApiRequest req) {
        Account a = req.user();
        SchoolClass c = selfBuilt(req.requiredId("class_id", "请选择班级"));
        if (Work.member(c, a.userId) == null) {
            throw ApiException.bad("你不是该班级成员");
        }
        if (c.leaderUserId == a.userId) {
            throw ApiException.bad(c.members.size() > 1 ? "请先转让班主任权限再退出班级" : "你是班级唯一成员，请解散班级");
        }
        c.members.removeIf(m -> m.userId == a.userId);
        store.syncClassGroup(c);
        return null;
    }

    private JsonElement changeLeader(ApiRequest req) {
        Account a = req.user();
        SchoolClass c = ledBy(a, req.requiredId("class_id", "请选择班级"));
        int to = req.requiredId("to_user_id", "请选择新的班主任");
        if (to == a.userId) {
            throw ApiException.bad("你已经是班主任");
        }
        if (Work.member(c, to) == null) {
            throw ApiException.bad("该老师不是班级成员");
        }
        c.leaderUserId = to;
        store.syncClassGroup(c);
        return null;
    }

    /** ApplyInfoModel list of the class, newest first (leader only). */
    private JsonElement applications(ApiRequest req) {
        Account a = req.user();
        SchoolClass c = ledBy(a, req.requiredId("class_id", "请选择班级"));
        List<Application> all = new ArrayList<>(c.applications);
        all.sort(Comparator.comparingLong((Application x) -> -x.applyTime).thenComparingInt(x -> -x.applyId));
        JsonArray out = new JsonArray();
        for (Application x : Work.page(all, req.intParam("page", 1), req.intParam("page_size", 20))) {
            JsonObject o = new JsonObject();
            o.addProperty("apply_id", x.applyId);
            o.addProperty("nick_name", x.name);
            o.addProperty("apply_time", x.applyTime);
            o.addProperty("status", x.status);
            out.add(o);
        }
        return out;
    }

    /** status 1 approves (the applicant joins under the given name), 2 refuses. */
    private JsonElement operate(ApiRequest req) {
        Account a = req.user();
        int applyId = req.requiredId("apply_id", "申请不存在");
        SchoolClass c = null;
        Application app = null;
        for (SchoolClass k : store.classes()) {
            for (Application x : k.applications) {
                if (x.applyId == applyId) {
                    c = k;
                    app = x;
                }
            }
        }
        if (app == null) {
            throw ApiException.bad("申请不存在");
        }
        ledBy(a, c.classId);
        int status = req.intParam("status", 0);
        if (status != 1 && status != 2) {
            throw ApiException.bad("审核状态错误");
        }
        if (app.status != 0) {
            throw ApiException.bad("该申请已处理");
        }
        app.status = status;
        if (status == 1 && Work.member(c, app.userId) == null) {
            ClassMember m = new ClassMember();
            m.userId = app.userId;
            m.name = app.name;
            m.joinTime = store.now();
            c.members.add(m);
            store.syncClassGroup(c);
        }
        store.classEvent(status == 1 ? 503 : 504, c.classId, app.userId, Work.membership(c, app.userId));
        return null;
    }
}
