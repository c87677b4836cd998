// Part of the stand-in server (school server, chat server with MQTT broker, storage, SMS gateway).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import stubserver.Model.CourseDispatch;
import stubserver.Model.DispatchItem;
import stubserver.Model.SchoolClass;
import stubserver.Model.Section;
import stubserver.Model.Teacher;
import stubserver.Model.Term;
import stubserver.Model.Timetable;

/**
 * A class's courses in a given week of its school's term: the weekly timetable with the course
 * changes of that week applied (a changed subject shows as to_subject_name, taught by that
 * subject's teacher of the class), and the change records as the app lists them
 * (ScheduleRepRecordModel). Week days run 1 (Monday) to 7.
 */
final class Timetables {

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    /** One course in a week. */
    static final class Slot {
        int sectionId;
        int sectionNum;
        int subjectId;
        int teacherId;
        int toSubjectId;

        Slot copy(int newSectionNum) {
            Slot s = new Slot();
            s.sectionId = sectionId;
            s.sectionNum = newSectionNum;
            s.subjectId = subjectId;
            s.teacherId = teacherId;
            return s;
        }
    }

    private Timetables() {
    }

    private static ZoneId zone() {
        return ZoneId.systemDefault();
    }

    private static LocalDate startDate(Term t) {
        return Instant.ofEpochMilli(t.start).atZone(zone()).toLocalDate();
    }

    static LocalDate date(Term t, int weekNum, int weekDay) {
        return startDate(t).plusDays((weekNum - 1) * 7L + (weekDay - 1));
    }

    static long dayStart(Term t, int weekNum, int weekDay) {
        return date(t, weekNum, weekDay).atStartOfDay(zone()).toInstant().toEpochMilli();
    }

    /** The term week (1-based) of a time; below 1 before the term, above weeks after it. */
    static int weekNumOf(Term t, long time) {
        long days = ChronoUnit.DAYS.between(startDate(t), Instant.ofEpochMilli(time).atZone(zone()).toLocalDate());
        return (int) Math.floorDiv(days, 7) + 1;
    }

    static long termStart(Term t) {
        return dayStart(t, 1, 1);
    }

    static long termEnd(Term t) {
        return dayStart(t, t.weeks, 7) + 24L * 3600 * 1000 - 1;
    }

    static Section section(Term t, int sectionNum) {
        for (Section s : t.sections) {
            if (s.sectionNum == sectionNum) {
                return s;
            }
        }
        return null;
    }

    private static long at(Term t, int weekNum, int weekDay, String hhmm) {
        LocalTime time = hhmm == null || hhmm.isEmpty() ? LocalTime.MIDNIGHT : LocalTime.parse(hhmm);
        return date(t, weekNum, weekDay).atTime(time).atZone(zone()).toInstant().toEpochMilli();
    }

    static long slotStart(Term t, int weekNum, int weekDay, int sectionNum) {
        Section s = section(t, sectionNum);
        return at(t, weekNum, weekDay, s == null ? null : s.start);
    }

    static long slotEnd(Term t, int weekNum, int weekDay, int sectionNum) {
        Section s = section(t, sectionNum);
        return s == null ? dayStart(t, weekNum, weekDay) + 24L * 3600 * 1000 - 1 : at(t, weekNum, weekDay, s.end);
    }

    // ---- a week's courses ----

    /** The timetable's subject in a slot, 0 for none. */
    static int baseSubject(Timetable tt, int weekDay, int sectionNum) {
        if (tt == null || weekDay < 1 || weekDay > tt.days.size()) {
            return 0;
        }
        List<Integer> day = tt.days.get(weekDay - 1);
        if (day == null || sectionNum < 1 || sectionNum > day.size()) {
            return 0;
        }
        Integer s = day.get(sectionNum - 1);
        return s == null ? 0 : s;
    }

    private static TreeMap<Integer, Slot> baseDay(Store store, Timetable tt, int weekDay) {
        TreeMap<Integer, Slot> day = new TreeMap<>();
        if (tt == null || weekDay > tt.days.size()) {
            return day;
        }
        List<Integer> subjects = tt.days.get(weekDay - 1);
        for (int i = 0; i < subjects.size(); i++) {
            int subjectId = subjects.get(i) == null ? 0 : subjects.get(i);
            if (subjectId == 0) {
                continue;
            }
            Slot s = new Slot();
            s.sectionNum = i + 1;
            s.sectionId = tt.classId * 1000 + weekDay * 100 + s.sectionNum;
            s.subjectId = subjectId;
            Teacher t = Work.subjectTeacher(store, tt.classId, subjectId);
            s.teacherId = t == null ? 0 : t.teacherId;
            day.put(s.sectionNum, s);
        }
        return day;
    }

    /** The class's courses of a term week, day 1..7, with that week's course changes applied. */
    static Map<Integer, TreeMap<Integer, Slot>> week(Store store, SchoolClass c, int weekNum) {
        Timetable tt = store.timetable(c.classId);
        Map<Integer, TreeMap<Integer, Slot>> days = new HashMap<>();
        for (int d = 1; d <= 7; d++) {
            days.put(d, baseDay(store, tt, d));
        }
        List<CourseDispatch> changes = new ArrayList<>();
        for (CourseDispatch d : store.courseDispatches()) {
            if (d.classId == c.classId && !d.items.isEmpty()) {
                changes.add(d);
            }
        }
        changes.sort(Comparator.comparingLong(d -> d.createTime));
        for (CourseDispatch d : changes) {
            apply(store, tt, d, weekNum, days);
        }
        return days;
    }

    private static void apply(Store store, Timetable tt, CourseDispatch d, int w,
                              Map<Integer, TreeMap<Integer, Slot>> days) {
        DispatchItem a = d.items.get(0);
        DispatchItem b = d.items.size() > 1 ? d.items.get(1) : null;
        switch (d.type) {
            case 0: {
                Slot s = a.weekNum == w ? days.get(a.weekDay).get(a.sectionNum) : null;
                if (s != null) {
                    s.toSubjectId = a.toSubjectId;
                    s.teacherId = teacherIdOf(store, tt.classId, a.toSubjectId);
                }
                break;
            }
            case 1: {
                if (b == null) {
                    break;
                }
                Slot sa = a.weekNum == w ? days.get(a.weekDay).get(a.sectionNum) : null;
                Slot sb = b.weekNum == w ? days.get(b.weekDay).get(b.sectionNum) : null;
                if (sa != null) {
                    sa.toSubjectId = baseSubject(tt, b.weekDay, b.sectionNum);
                    sa.teacherId = teacherIdOf(store, tt.classId, sa.toSubjectId);
                }
                if (sb != null) {
                    sb.toSubjectId = baseSubject(tt, a.weekDay, a.sectionNum);
                    sb.teacherId = teacherIdOf(store, tt.classId, sb.toSubjectId);
                }
                break;
            }
            case 2: {
                if (b == null) {
                    break;
                }
                Slot moved = baseDay(store, tt, a.weekDay).get(a.sectionNum);
                if (moved == null) {
                    break;
                }
                if (a.weekNum == w) {
                    days.get(a.weekDay).remove(a.sectionNum);
                }
                if (b.weekNum == w) {
                    days.get(b.weekDay).put(b.sectionNum, moved.copy(b.sectionNum));
                }
                break;
            }
            case 3:
                for (DispatchItem it : d.items) {
                    boolean restore = it.toWeekNum == it.weekNum && it.toWeekDay == it.weekDay;
                    if (it.weekNum == w) {
                        days.put(it.weekDay, restore ? baseDay(store, tt, it.weekDay) : new TreeMap<>());
                    }
                    if (it.toWeekNum != 0 && !restore && it.toWeekNum == w) {
                        TreeMap<Integer, Slot> movedDay = new TreeMap<>();
                        for (Slot s : baseDay(store, tt, it.weekDay).values()) {
                            movedDay.put(s.sectionNum, s.copy(s.sectionNum));
                        }
                        days.put(it.toWeekDay, movedDay);
                    }
                }
                break;
            default:
                break;
        }
    }

    /** The teacher of a subject in the class (who takes a changed course over), 0 for none. */
    private static int teacherIdOf(Store store, int classId, int subjectId) {
        Teacher t = subjectId == 0 ? null : Work.subjectTeacher(store, classId, subjectId);
        return t == null ? 0 : t.teacherId;
    }

    /**
     * ClassScheduleModel of the class for a term week. With onlyTeacherId > 0 only that
     * teacher's courses are listed.
     */
    static JsonObject scheduleModel(Store store, SchoolClass c, Term t, int weekNum, int onlyTeacherId) {
        JsonObject o = new JsonObject();
        o.addProperty("class_id", c.classId);
        o.addProperty("class_num", c.classNum);
        o.addProperty("grade_num", c.gradeNum);
        o.addProperty("grade_name", c.gradeName == null ? "" : c.gradeName);
        o.addProperty("week_total", t.weeks);
        o.addProperty("week_num", weekNum);
        o.addProperty("course_start_time", termStart(t));
        o.addProperty("course_end_time", termEnd(t));
        JsonArray times = new JsonArray();
        for (Section s : t.sections) {
            JsonObject x = new JsonObject();
            x.addProperty("section_num", s.sectionNum);
            x.addProperty("section_start_time", s.start);
            x.addProperty("section_end_time", s.end);
            times.add(x);
        }
        o.add("course_time_list", times);
        Map<Integer, TreeMap<Integer, Slot>> days = week(store, c, weekNum);
        JsonArray list = new JsonArray();
        for (int d = 1; d <= 7; d++) {
            JsonObject day = new JsonObject();
            day.addProperty("week_day", d);
            day.addProperty("day", date(t, weekNum, d).format(DAY));
            JsonArray courses = new JsonArray();
            for (Slot s : days.get(d).values()) {
                if (onlyTeacherId > 0 && s.teacherId != onlyTeacherId) {
                    continue;
                }
                JsonObject x = new JsonObject();
                x.addProperty("section_id", s.sectionId);
                x.addProperty("section_num", s.sectionNum);
                x.addProperty("subject_name", Work.subjectName(store, s.subjectId));
                x.addProperty("to_subject_name", s.toSubjectId == 0 ? "" : Work.subjectName(store, s.toSubjectId));
                x.addProperty("teacher_id", s.teacherId);
                x.addProperty("subject_id", s.subjectId);
                courses.add(x);
            }
            day.add("course_list", courses);
            list.add(day);
        }
        o.add("list", list);
        return o;
    }

    /** True when the teacher has a course in the class's timetable. */
    static boolean teachesIn(Store store, SchoolClass c, int teacherId) {
        Timetable tt = store.timetable(c.classId);
        if (tt == null) {
            return false;
        }
        for (int d = 1; d <= 7; d++) {
            for (Slot s : baseDay(store, tt, d).values()) {
                if (s.teacherId == teacherId) {
                    return true;
                }
            }
        }
        return false;
    }

    // ---- course change records ----

    /** ScheduleRepRecordModel of a course change, or null when the class has no term. */
    static JsonObject dispatchRecord(Store store, CourseDispatch d) {
        SchoolClass c = store.schoolClass(d.classId);
        Term t = c == null ? null : store.term(c.schoolId);
        if (t == null) {
            return null;
        }
        Timetable tt = store.timetable(d.classId);
        long now = store.now();
        JsonObject o = new JsonObject();
        o.addProperty("task_id", d.taskId);
        o.addProperty("type", d.type);
        o.addProperty("status", 1);
        o.addProperty("creator_name", Work.creatorName(store, d.creatorUserId));
        o.addProperty("create_time", d.createTime);
        JsonArray list = new JsonArray();
        for (int i = 0; i < d.items.size(); i++) {
            DispatchItem it = d.items.get(i);
            JsonObject x = new JsonObject();
            x.addProperty("week_num", it.weekNum);
            x.addProperty("week_day", it.weekDay);
            if (d.type == 3) {
                boolean none = it.toWeekNum == 0;
                long time = dayStart(t, it.weekNum, it.weekDay);
                long toTime = none ? 0 : dayStart(t, it.toWeekNum, it.toWeekDay);
                x.addProperty("section_num", 0);
                x.addProperty("section_start_time", "");
                x.addProperty("section_end_time", "");
                x.addProperty("time", time);
                x.addProperty("subject_name", "");
                x.addProperty("to_subject_name", "");
                x.addProperty("to_time", toTime);
                x.addProperty("to_week_day", none ? 0 : it.toWeekDay);
                x.addProperty("to_week_num", none ? 0 : it.toWeekNum);
                long over = Math.max(time, toTime) + 24L * 3600 * 1000;
                x.addProperty("status", over <= now ? 1 : 0);
            } else {
                Section s = section(t, it.sectionNum);
                x.addProperty("section_num", it.sectionNum);
                x.addProperty("section_start_time", s == null ? "" : s.start);
                x.addProperty("section_end_time", s == null ? "" : s.end);
                x.addProperty("time", slotStart(t, it.weekNum, it.weekDay, it.sectionNum));
                int subject;
                int toSubject;
                if (d.type == 2) {
                    DispatchItem from = d.items.get(0);
                    subject = baseSubject(tt, from.weekDay, from.sectionNum);
                    toSubject = 0;
                } else if (d.type == 1 && d.items.size() > 1) {
                    DispatchItem other = d.items.get(1 - Math.min(i, 1));
                    subject = baseSubject(tt, it.weekDay, it.sectionNum);
                    toSubject = baseSubject(tt, other.weekDay, other.sectionNum);
                } else {
                    subject = baseSubject(tt, it.weekDay, it.sectionNum);
                    toSubject = it.toSubjectId;
                }
                x.addProperty("subject_name", Work.subjectName(store, subject));
                x.addProperty("to_subject_name", toSubject == 0 ? "" : Work.subjectName(store, toSubject));
                x.addProperty("to_time", 0);
                x.addProperty("to_week_day", 0);
                x.addProperty("to_week_num", 0);
                long end = slotEnd(t, it.weekNum, it.weekDay, it.sectionNum);
                x.addProperty("status", end <= now ? 1 : 0);
            }
            list.add(x);
        }
        o.add("list", list);
        return o;
    }
}
