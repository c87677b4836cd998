// Part of the stand-in server (school server, chat server with MQTT broker, storage, SMS gateway).
package stubserver;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import stubserver.Model.Account;
import stubserver.Model.Application;
import stubserver.Model.ClassMember;
import stubserver.Model.Exam;
import stubserver.Model.ExamSubject;
import stubserver.Model.Guardian;
import stubserver.Model.Homework;
import stubserver.Model.HomeworkJob;
import stubserver.Model.Position;
import stubserver.Model.SchoolClass;
import stubserver.Model.Student;
import stubserver.Model.Subject;
import stubserver.Model.Teacher;

/**
 * The rules shared by the school-work handlers: who belongs to a class, who gets a task, and the
 * states of homework and exams at the server's current time. Callers hold the store's lock.
 */
final class Work {

    /** Homework: 0 waiting for its release time, 1 published, 2 past the deadline, 3 all done. */
    static final int HW_PENDING = 0;
    static final int HW_PUBLISHED = 1;
    static final int HW_CLOSED = 2;
    static final int HW_FINISHED = 3;

    /** A login's membership of a self-built class (user/info self_build_status). */
    static final int MEMBER = 1;
    static final int APPLYING = 2;
    static final int REFUSED = 3;

    private Work() {
    }

    // ---- people ----

    static Teacher teacherOf(Store store, Account a) {
        return a == null || a.teacherId == 0 ? null : store.teacher(a.teacherId);
    }

    /** The name a login goes by: its roster name when bound to a school, else its nickname. */
    static String nameOf(Store store, Account a) {
        Teacher t = teacherOf(store, a);
        if (t != null && t.name != null && !t.name.isEmpty()) {
            return t.name;
        }
        return a.nickname == null ? "" : a.nickname;
    }

    /** Who published a task: "" for the school office (the app shows its own label). */
    static String creatorName(Store store, int userId) {
        if (userId == 0) {
            return "";
        }
        Account a = store.account(userId);
        return a == null ? "" : nameOf(store, a);
    }

    static String subjectName(Store store, int subjectId) {
        Subject s = subjectId == 0 ? null : store.subject(subjectId);
        return s == null ? "" : s.subjectName;
    }

    static List<Student> students(Store store, int classId) {
        List<Student> out = new ArrayList<>();
        for (Student s : store.students()) {
            if (s.classId == classId) {
                out.add(s);
            }
        }
        return out;
    }

    static Student student(Store store, int studentId) {
        for (Student s : store.students()) {
            if (s.studentId == studentId) {
                return s;
            }
        }
        return null;
    }

    static List<Guardian> guardians(Store store, int studentId) {
        List<Guardian> out = new ArrayList<>();
        for (Guardian g : store.guardians()) {
            if (g.studentId == studentId) {
                out.add(g);
            }
        }
        return out;
    }

    // ---- classes ----

    static SchoolClass requireClass(Store store, int classId) {
        SchoolClass c = classId <= 0 ? null : store.schoolClass(classId);
        if (c == null) {
            throw ApiException.bad("班级不存在");
        }
        return c;
    }

    static boolean isSelfBuilt(SchoolClass c) {
        return c.selfBuildStatus == 1;
    }

    /** True when the login teaches in the school class or is a member of the self-built class. */
    static boolean inClass(Store store, Account a, SchoolClass c) {
        if (isSelfBuilt(c)) {
            return member(c, a.userId) != null;
        }
        Teacher t = teacherOf(store, a);
        if (t == null) {
            return false;
        }
        for (Position p : t.positions) {
            if (p.classId == c.classId) {
                return true;
            }
        }
        return false;
    }

    /** The class, when it exists and the login belongs to it; else 400. */
    static SchoolClass requireMyClass(Store store, Account a, int classId) {
        SchoolClass c = requireClass(store, classId);
        if (!inClass(store, a, c)) {
            throw ApiException.bad("你不是该班级的老师");
        }
        return c;
    }

    /** True when the login is the class's head teacher (school class) or leader (self-built). */
    static boolean isHeadmaster(Store store, Account a, SchoolClass c) {
        if (isSelfBuilt(c)) {
            return c.leaderUserId == a.userId;
        }
        Teacher t = teacherOf(store, a);
        if (t == null) {
            return false;
        }
        if (c.headmasterTeacherId == t.teacherId) {
            return true;
        }
        for (Position p : t.positions) {
            if (p.classId == c.classId && p.type == 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the login may set work of the subject in the class: a position there with that
     * subject (school class), or membership with subject 0 (self-built class).
     */
    static boolean teaches(Store store, Account a, SchoolClass c, int subjectId) {
        if (isSelfBuilt(c)) {
            return subjectId == 0 && member(c, a.userId) != null;
        }
        Teacher t = teacherOf(store, a);
        if (t == null) {
            return false;
        }
        for (Position p : t.positions) {
            if (p.classId == c.classId && p.subjectId == subjectId && (p.type == 2 || p.type == 3)) {
                return true;
            }
        }
        return false;
    }

    /** The teacher on the roster whose position teaches the subject in the class, or null. */
    static Teacher subjectTeacher(Store store, int classId, int subjectId) {
        Teacher fallback = null;
        for (Teacher t : store.teachers()) {
            for (Position p : t.positions) {
                if (p.classId == classId && p.subjectId == subjectId) {
                    if (p.type == 3) {
                        return t;
                    }
                    fallback = t;
                }
            }
        }
        return fallback;
    }

    static ClassMember member(SchoolClass c, int userId) {
        for (ClassMember m : c.members) {
            if (m.userId == userId) {
                return m;
            }
        }
        return null;
    }

    /** The login's latest application to the class, or null. */
    static Application lastApplication(SchoolClass c, int userId) {
        Application last = null;
        for (Application a : c.applications) {
            if (a.userId == userId) {
                last = a;
            }
        }
        return last;
    }

    /** 1 member, 2 application pending, 3 last application refused, 0 none. */
    static int membership(SchoolClass c, int userId) {
        if (member(c, userId) != null) {
            return MEMBER;
        }
        Application a = lastApplication(c, userId);
        if (a == null) {
            return 0;
        }
        if (a.status == 0) {
            return APPLYING;
        }
        return a.status == 2 ? REFUSED : 0;
    }

    static String leaderName(Store store, SchoolClass c) {
        ClassMember m = member(c, c.leaderUserId);
        if (m != null) {
            return m.name;
        }
        Account a = store.account(c.leaderUserId);
        return a == null ? "" : nameOf(store, a);
    }

    /**
     * Students that the chat ids name: the students of those guardians, within the class. An id
     * that names none answers 400.
     */
    static Set<Integer> studentsOfImids(Store store, int classId, String imids) {
        return studentsOfImids(store, classId, imids, true);
    }

    /** As above; when not strict, ids that name no student of the class are skipped. */
    static Set<Integer> studentsOfImids(Store store, int classId, String imids, boolean strict) {
        Set<Integer> out = new LinkedHashSet<>();
        if (imids == null) {
            return out;
        }
        for (String raw : imids.split(",")) {
            String imid = raw.trim();
            if (imid.isEmpty()) {
                continue;
            }
            boolean found = false;
            for (Guardian g : store.guardians()) {
                if (imid.equals(g.imid)) {
                    Student s = student(store, g.studentId);
                    if (s != null && s.classId == classId) {
                        out.add(s.studentId);
                        found = true;
                    }
                }
            }
            if (!found && strict) {
                throw ApiException.bad("接收人不在该班级: " + imid);
            }
        }
        return out;
    }

    // ---- homework ----

    static boolean isPublished(Store store, Homework h) {
        return h.releaseTime <= store.now();
    }

    /** The students the homework goes to. */
    static Set<Integer> recipients(Store store, Homework h) {
        if (h.isGroup == 1) {
            Set<Integer> out = new LinkedHashSet<>();
            for (Student s : students(store, h.classId)) {
                out.add(s.studentId);
            }
            return out;
        }
        return studentsOfImids(store, h.classId, h.friendIds, false);
    }

    /** Gives each recipient a job and drops the jobs of students no longer chosen. */
    static void syncJobs(Store store, Homework h) {
        Set<Integer> wanted = recipients(store, h);
        for (Iterator<HomeworkJob> it = h.jobs.iterator(); it.hasNext(); ) {
            if (!wanted.contains(it.next().studentId)) {
                it.remove();
            }
        }
        for (int id : wanted) {
            boolean has = false;
            for (HomeworkJob j : h.jobs) {
                has |= j.studentId == id;
            }
            if (!has) {
                HomeworkJob j = new HomeworkJob();
                j.jobId = store.newJobId();
                j.studentId = id;
                h.jobs.add(j);
            }
        }
    }

    static int homeworkStatus(Store store, Homework h) {
        if (!isPublished(store, h)) {
            return HW_PENDING;
        }
        if (!h.jobs.isEmpty() && finishedCount(h) == h.jobs.size()) {
            return HW_FINISHED;
        }
        return store.now() > h.deadlineTime ? HW_CLOSED : HW_PUBLISHED;
    }

    static int finishedCount(Homework h) {
        int n = 0;
        for (HomeworkJob j : h.jobs) {
            if (j.status == 2) {
                n++;
            }
        }
        return n;
    }

    static int seenCount(Homework h) {
        int n = 0;
        for (HomeworkJob j : h.jobs) {
            if (j.status >= 1) {
                n++;
            }
        }
        return n;
    }

    /** Pending homework is seen only by the one who set it. */
    static boolean visible(Store store, Account a, Homework h) {
        return isPublished(store, h) || h.creatorUserId == a.userId;
    }

    // ---- exams ----

    static boolean isPublished(Store store, Exam e) {
        return e.releaseTime <= store.now();
    }

    /** 0 waiting for its release time, 1 published (until the last subject ends), 2 over. */
    static int examStatus(Store store, Exam e) {
        if (!isPublished(store, e)) {
            return 0;
        }
        return store.now() > lastEnd(e) ? 2 : 1;
    }

    static boolean scoresOut(Store store, Exam e) {
        return e.scoreReleaseTime > 0 && e.scoreReleaseTime <= store.now();
    }

    static boolean visible(Store store, Account a, Exam e) {
        return isPublished(store, e) || e.creatorUserId == a.userId;
    }

    static long firstStart(Exam e) {
        long t = Long.MAX_VALUE;
        for (ExamSubject s : e.subjects) {
            t = Math.min(t, s.startTime);
        }
        return t == Long.MAX_VALUE ? 0 : t;
    }

    static long lastEnd(Exam e) {
        long t = 0;
        for (ExamSubject s : e.subjects) {
            t = Math.max(t, s.endTime);
        }
        return t;
    }

    /** The students of the class the exam goes to. */
    static List<Student> examStudents(Store store, Exam e, int classId) {
        List<Student> out = new ArrayList<>();
        if (!e.classIds.contains(classId)) {
            return out;
        }
        Set<Integer> chosen = e.isGroup == 1 ? null : studentsOfImids(store, classId, e.receiverIds, false);
        for (Student s : students(store, classId)) {
            if (chosen == null || chosen.contains(s.studentId)) {
                out.add(s);
            }
        }
        return out;
    }

    static Model.ExamSign sign(Exam e, int studentId) {
        for (Model.ExamSign s : e.signs) {
            if (s.studentId == studentId) {
                return s;
            }
        }
        return null;
    }

    /** The first of the exam's classes that the login belongs to, or null. */
    static SchoolClass myExamClass(Store store, Account a, Exam e) {
        for (int id : e.classIds) {
            SchoolClass c = store.schoolClass(id);
            if (c != null && inClass(store, a, c)) {
                return c;
            }
        }
        return null;
    }

    // ---- paging ----

    static <T> List<T> page(List<T> all, int page, int pageSize) {
        int p = Math.max(1, page);
        int size = pageSize <= 0 ? 10 : pageSize;
        int from = (p - 1) * size;
        if (from >= all.size()) {
            return new ArrayList<>();
        }
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }
}
