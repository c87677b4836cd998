// Part of the stand-in server (school server, chat server with MQTT broker, storage, SMS gateway).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import stubserver.Model.Account;
import stubserver.Model.CourseDispatch;
import stubserver.Model.SchoolClass;
import stubserver.Model.Teacher;
import stubserver.Model.Term;

/**
 * Timetables (api_school/course/getList) and course change history
 * (api_school/course/getDispatchList), built by {@link Timetables} from the seeded terms,
 * timetables and course changes.
 */
final class CourseHandlers {

    private final Store store;

    CourseHandlers(Store store) {
        this.store = store;
    }

    void register(Router r) {
        r.post("api_school/course/getList", this::schedule);
        r.post("api_school/course/getDispatchList", this::dispatchList);
    }

    /**
     * ClassScheduleModel list for the term week holding "time" (ms; before the term: week 1).
     * With a class_id: that class's whole timetable. With class_id 0 (type 2, "mine"): one model
     * per class the teacher has courses in, with only the teacher's courses. A class without a
     * timetable, or a time after the term, gives an empty list (no timetable yet).
     */
    private JsonElement schedule(ApiRequest req) {
        Account a = req.user();
        int classId = req.intParam("class_id", 0);
        int type = req.intParam("type", 2);
        long time = req.longParam("time", 0);
        if (time <= 0) {
            time = store.now();
        }
        JsonArray out = new JsonArray();
        if (classId > 0) {
            SchoolClass c = Work.requireMyClass(store, a, classId);
            Term t = store.term(c.schoolId);
            Integer week = t == null || store.timetable(c.classId) == null ? null : week(t, time);
            if (week != null) {
                out.add(Timetables.scheduleModel(store, c, t, week, 0));
            }
            return out;
        }
        if (type == 1) {
            throw ApiException.bad("请选择班级");
        }
        Teacher me = Work.teacherOf(store, a);
        if (me == null) {
            return out;
        }
        Term t = store.term(me.schoolId);
        Integer week = t == null ? null : week(t, time);
        if (week == null) {
            return out;
        }
        for (SchoolClass c : store.classes()) {
            if (!Work.isSelfBuilt(c) && me.schoolId.equals(c.schoolId) && Work.inClass(store, a, c)
                    && Timetables.teachesIn(store, c, me.teacherId)) {
                out.add(Timetables.scheduleModel(store, c, t, week, me.teacherId));
            }
        }
        return out;
    }

    private static Integer week(Term t, long time) {
        int w = Timetables.weekNumOf(t, time);
        if (w > t.weeks) {
            return null;
        }
        return Math.max(1, w);
    }

    /** ScheduleRepRecordModel list of the class, newest first. */
    private JsonElement dispatchList(ApiRequest req) {
        Account a = req.user();
        SchoolClass c = Work.requireMyClass(store, a, req.requiredId("class_id", "请选择班级"));
        List<CourseDispatch> all = new ArrayList<>();
        for (CourseDispatch d : store.courseDispatches()) {
            if (d.classId == c.classId && d.createTime <= store.now()) {
                all.add(d);
            }
        }
        all.sort(Comparator.comparingLong((CourseDispatch d) -> -d.createTime).thenComparingInt(d -> -d.dispatchId));
        JsonArray out = new JsonArray();
        for (CourseDispatch d : Work.page(all, req.intParam("page", 1), req.intParam("page_size", 10))) {
            JsonObject o = Timetables.dispatchRecord(store, d);
            if (o != null) {
                out.add(o);
            }
        }
        return out;
    }
}
