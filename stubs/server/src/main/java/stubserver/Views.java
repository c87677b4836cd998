// Part of the stand-in server (school server, chat server with MQTT broker, storage, SMS gateway).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import stubserver.Model.Account;
import stubserver.Model.Position;
import stubserver.Model.School;
import stubserver.Model.SchoolClass;
import stubserver.Model.Subject;
import stubserver.Model.Teacher;

/**
 * The JSON shapes the app reads, with exactly the keys of its model classes (MyUserModel,
 * MyLoginInfoModel, MqttInfo, SchoolModel).
 */
final class Views {

    private Views() {
    }

    /** MyUserModel: UserModel keys plus the school binding and position_list. */
    static JsonObject userInfo(Store store, Account a) {
        JsonObject o = new JsonObject();
        o.addProperty("account", a.account);
        o.addProperty("imid", a.imid);
        o.addProperty("nickname", a.nickname);
        o.addProperty("avatar", store.fileUrl(a.avatar));
        o.addProperty("mobile", a.mobile);
        Teacher t = a.teacherId == 0 ? null : store.teacher(a.teacherId);
        School school = t == null ? null : store.school(t.schoolId);
        o.addProperty("teacher_id", t == null ? 0 : t.teacherId);
        o.addProperty("teacher_name", t == null ? "" : t.name);
        o.addProperty("school_name", school == null ? "" : school.schoolName);
        o.addProperty("job_num", t == null ? "" : t.jobNum);
        o.addProperty("is_bind", t == null ? 0 : 1);
        JsonArray positions = new JsonArray();
        if (t != null) {
            for (Position p : t.positions) {
                positions.add(position(store, p));
            }
        }
        for (SchoolClass c : store.classes()) {
            int status = Work.isSelfBuilt(c) ? Work.membership(c, a.userId) : 0;
            if (status != 0) {
                positions.add(selfBuiltPosition(store, c, status));
            }
        }
        o.add("position_list", positions);
        return o;
    }

    /**
     * MyUserModel.PositionModel of a self-built class: a teaching position (type 3, no subject)
     * whose self_build_status is the login's membership (1 member, 2 applying, 3 refused).
     */
    static JsonObject selfBuiltPosition(Store store, SchoolClass c, int status) {
        JsonObject o = new JsonObject();
        o.addProperty("type", 3);
        o.addProperty("class_id", c.classId);
        o.addProperty("class_name", c.className);
        o.addProperty("class_num", c.classNum);
        o.addProperty("grade_num", c.gradeNum);
        o.addProperty("grade_total_name", c.gradeName == null ? "" : c.gradeName);
        o.addProperty("subject_id", 0);
        o.addProperty("subject_name", "");
        o.addProperty("group_id", status == Work.MEMBER && c.groupId != null ? c.groupId : "");
        o.addProperty("headmaster_name", Work.leaderName(store, c));
        o.addProperty("self_build_status", status);
        return o;
    }

    /** MyUserModel.PositionModel. */
    static JsonObject position(Store store, Position p) {
        JsonObject o = new JsonObject();
        o.addProperty("type", p.type);
        SchoolClass c = p.classId == 0 ? null : store.schoolClass(p.classId);
        o.addProperty("class_id", c == null ? 0 : c.classId);
        o.addProperty("class_name", c == null ? "" : c.className);
        o.addProperty("class_num", c == null ? 0 : c.classNum);
        o.addProperty("grade_num", c == null ? 0 : c.gradeNum);
        o.addProperty("grade_total_name", c == null ? "" : c.gradeName);
        Subject s = p.subjectId == 0 ? null : store.subject(p.subjectId);
        o.addProperty("subject_id", s == null ? 0 : s.subjectId);
        o.addProperty("subject_name", s == null ? "" : s.subjectName);
        o.addProperty("group_id", c == null || c.groupId == null ? "" : c.groupId);
        Teacher head = c == null ? null : store.teacher(c.headmasterTeacherId);
        o.addProperty("headmaster_name", head == null ? "" : head.name);
        o.addProperty("self_build_status", c == null ? 0 : c.selfBuildStatus);
        return o;
    }

    /** MyLoginInfoModel. */
    static JsonObject loginInfo(Store store, Account a, Store.Login login, String mqttHostPort) {
        JsonObject o = new JsonObject();
        o.addProperty("access_token", login.accessToken);
        o.addProperty("refresh_token", login.refreshToken);
        o.add("user_info", userInfo(store, a));
        JsonObject mqtt = new JsonObject();
        mqtt.addProperty("url", mqttHostPort);
        mqtt.addProperty("token", login.mqttToken);
        mqtt.addProperty("api_url", store.baseUrl());
        o.add("mqtt_info", mqtt);
        School school = schoolOf(store, a);
        o.add("school_info", school == null ? JsonNull.INSTANCE : school(school));
        o.addProperty("web_site", webSite(store, school));
        return o;
    }

    /** SchoolModel. */
    static JsonObject school(School s) {
        JsonObject o = new JsonObject();
        o.addProperty("school_id", s.schoolId);
        o.addProperty("school_name", s.schoolName);
        return o;
    }

    static School schoolOf(Store store, Account a) {
        Teacher t = a.teacherId == 0 ? null : store.teacher(a.teacherId);
        return t == null ? null : store.school(t.schoolId);
    }

    /** The school's own information site, else the page this server makes from its news. */
    static String webSite(Store store, School school) {
        if (school != null && school.webSite != null && !school.webSite.isEmpty()) {
            return school.webSite;
        }
        return store.baseUrl() + "site/information" + (school == null ? "" : "?school_id=" + school.schoolId);
    }
}
