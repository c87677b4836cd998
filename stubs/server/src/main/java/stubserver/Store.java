// Part of the stand-in server (school server, chat server with MQTT broker, storage, SMS gateway).
package stubserver;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Consumer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubserver.Model.Account;
import stubserver.Model.Application;
import stubserver.Model.Attendance;
import stubserver.Model.ChatMessage;
import stubserver.Model.ClassMember;
import stubserver.Model.CourseDispatch;
import stubserver.Model.Exam;
import stubserver.Model.FriendApplication;
import stubserver.Model.Grade;
import stubserver.Model.Group;
import stubserver.Model.Homework;
import stubserver.Model.HomeworkJob;
import stubserver.Model.ImUser;
import stubserver.Model.Member;
import stubserver.Model.School;
import stubserver.Model.SchoolClass;
import stubserver.Model.Sms;
import stubserver.Model.StoredFile;
import stubserver.Model.Subject;
import stubserver.Model.Teacher;
import stubserver.Model.Term;
import stubserver.Model.Timetable;
import stubserver.Model.Version;

/**
 * All state of the stand-in server, in memory, loaded from the seed file. Every public method
 * takes the store's lock; request handlers run whole under the same lock, so a test may read or
 * change data between requests through these methods.
 */
public final class Store {

    static final Gson SEED_GSON = new GsonBuilder()
            .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .create();

    private long accessTokenTtlMillis = 7L * 24 * 3600 * 1000;
    private long refreshTokenTtlMillis = 30L * 24 * 3600 * 1000;
    private long smsCodeTtlMillis = 5L * 60 * 1000;
    private long uploadTokenTtlMillis = 3600L * 1000;
    private long clockOffsetMillis;

    private final Path seedDir;
    private String baseUrl = "http://127.0.0.1/";
    private Model.App app;
    private Version version;
    private String versionFileKey;

    private final Map<String, School> schools = new LinkedHashMap<>();
    private final Map<Integer, SchoolClass> classes = new LinkedHashMap<>();
    private final Map<Integer, Subject> subjects = new LinkedHashMap<>();
    private final Map<Integer, Teacher> teachers = new LinkedHashMap<>();
    private final Map<Integer, Account> accounts = new LinkedHashMap<>();
    private final List<Model.Student> students = new ArrayList<>();
    private final List<Model.Guardian> guardians = new ArrayList<>();
    private final Map<String, ImUser> imUsers = new LinkedHashMap<>();
    private final Map<String, Set<String>> friends = new HashMap<>();
    private final Map<String, Group> groups = new TreeMap<>();
    private final Map<Integer, FriendApplication> friendApplications = new LinkedHashMap<>();
    /** Chat key ("u:A:B" for two users, "g:ID" for a group) -> its messages in seq order. */
    private final Map<String, List<ChatMessage>> chats = new HashMap<>();
    private final Map<String, ChatMessage> messagesById = new HashMap<>();
    /** imid -> chat key -> the seq up to which the user cleared that chat. */
    private final Map<String, Map<String, Long>> cleared = new HashMap<>();
    /** imid -> ids of messages to the user that it has not got yet (neither acked nor synced). */
    private final Map<String, Set<String>> undelivered = new HashMap<>();
    private int nextFriendApplyId = 1;
    private int nextGroupNum = 1001;
    private Events events = new Events() {
    };

    private final Map<String, Login> loginsByAccess = new HashMap<>();
    private final Map<String, Login> loginsByRefresh = new HashMap<>();
    private final Map<String, Login> loginsByMqtt = new HashMap<>();
    private final Map<Integer, Login> activeLogins = new HashMap<>();
    private final Map<Integer, Long> mobileCheckedAt = new HashMap<>();
    private Consumer<Login> loginEndedListener = login -> { };

    private final List<Sms> sms = new ArrayList<>();
    private Consumer<Sms> smsListener = s -> { };
    /** The paths of the requests handled so far, in order ("api_school/user/info"). */
    private final List<String> requests = new ArrayList<>();

    private final Map<String, StoredFile> files = new HashMap<>();
    private final Map<String, Long> uploadTokens = new HashMap<>();

    private final Map<String, Term> terms = new HashMap<>();
    private final Map<Integer, Timetable> timetables = new HashMap<>();
    private final List<CourseDispatch> dispatches = new ArrayList<>();
    private final Map<Integer, Homework> homework = new LinkedHashMap<>();
    private final Map<Integer, Exam> exams = new LinkedHashMap<>();
    private final Map<Integer, Attendance> attendanceByClass = new LinkedHashMap<>();
    private final Map<Integer, Grade> grades = new LinkedHashMap<>();
    /** Feed items each login dismissed (todo_task/read), by user id. */
    private final Map<Integer, Set<Integer>> readTasks = new HashMap<>();
    private int nextHomeworkId = 1;
    private int nextJobId = 1;
    private int nextExamId = 1;
    private int nextTaskId = 1;
    private int nextClassId = 501;
    private int nextApplyId = 1;
    private int nextAttendanceId = 1;
    private int nextDispatchId = 1;

    /**
     * One login of a user: the current token set plus every token handed out during it. A new
     * login of the same user ends the old one (its tokens then answer 104).
     */
    public static final class Login {
        final int userId;
        String accessToken;
        long accessExpiresAt;
        String refreshToken;
        long refreshExpiresAt;
        String mqttToken;
        final Set<String> mqttTokens = new LinkedHashSet<>();
        /** 0 while active, else the code its tokens answer (103 or 104). */
        int endCode;

        Login(int userId) {
            this.userId = userId;
        }

        public int userId() {
            return userId;
        }

        public String accessToken() {
            return accessToken;
        }

        public String refreshToken() {
            return refreshToken;
        }

        public String mqttToken() {
            return mqttToken;
        }

        Set<String> allMqttTokens() {
            return mqttTokens;
        }
    }

    /** Changes made outside the chat that the chat server pushes to the users concerned. */
    interface Events {
        /** A class's group changed; before is null when it was made, after when it was removed. */
        default void groupChanged(Group before, Group after) {
        }

        /**
         * A new item in a class's task feed by a login (0: the school office): 101 homework,
         * 102 notice, 103 course change, 104 exam or its scores.
         */
        default void classNotice(int classId, int subType, int creatorUserId) {
        }

        /**
         * A self-built class event for a login: 502 the class's applications changed, 503 its
         * application was approved, 504 refused (status: its membership), 505 the class is gone.
         */
        default void classEvent(int subType, int classId, int userId, int status) {
        }
    }

    Store(Path seedFile) throws IOException {
        this.seedDir = seedFile.toAbsolutePath().getParent();
        Model.Seed seed;
        try (Reader reader = Files.newBufferedReader(seedFile, StandardCharsets.UTF_8)) {
            seed = SeedTime.withBase(System.currentTimeMillis(), () -> SEED_GSON.fromJson(reader, Model.Seed.class));
        }
        if (seed == null) {
            throw new IOException("empty seed file " + seedFile);
        }
        app = seed.app != null ? seed.app : new Model.App();
        for (School s : seed.schools) {
            schools.put(s.schoolId, s);
        }
        for (SchoolClass c : seed.classes) {
            classes.put(c.classId, c);
        }
        for (Subject s : seed.subjects) {
            subjects.put(s.subjectId, s);
        }
        for (Teacher t : seed.teachers) {
            teachers.put(t.teacherId, t);
        }
        for (Account a : seed.accounts) {
            if (a.passwordMd5 == null && a.password != null) {
                a.passwordMd5 = Crypto.md5Hex(a.password);
            }
            a.password = null;
            accounts.put(a.userId, a);
        }
        students.addAll(seed.students);
        guardians.addAll(seed.guardians);
        for (ImUser u : seed.imUsers) {
            imUsers.put(u.imid, u);
        }
        for (List<String> pair : seed.friends) {
            if (pair.size() == 2) {
                addFriends(pair.get(0), pair.get(1));
            }
        }
        for (Group g : seed.groups) {
            groups.put(g.groupId, g);
        }
        for (FriendApplication f : seed.friendApplications) {
            if (f.applyId == 0) {
                f.applyId = nextFriendApplyId;
            }
            nextFriendApplyId = Math.max(nextFriendApplyId, f.applyId + 1);
            if (f.updateTime == 0) {
                f.updateTime = f.createTime;
            }
            friendApplications.put(f.applyId, f);
        }
        loadMessages(seed.chatMessages);
        if (seed.version != null) {
            setVersion(seed.version);
        }
        loadSchoolWork(seed);
    }

    private void loadSchoolWork(Model.Seed seed) {
        for (Term t : seed.terms) {
            terms.put(t.schoolId, t);
        }
        for (Timetable t : seed.timetables) {
            timetables.put(t.classId, t);
        }
        for (Grade g : seed.grades) {
            grades.put(g.gradeId, g);
        }
        for (SchoolClass c : classes.values()) {
            nextClassId = Math.max(nextClassId, c.classId + 1);
        }
        for (Model.SelfBuildClass b : seed.selfBuildClasses) {
            Grade g = grades.get(b.gradeId);
            SchoolClass c = new SchoolClass();
            c.classId = b.classId;
            c.schoolId = b.schoolId;
            c.gradeId = b.gradeId;
            c.gradeNum = g == null ? 0 : g.gradeNum;
            c.gradeName = g == null ? "" : g.gradeName;
            c.className = b.className;
            c.groupId = "g" + b.classId;
            c.selfBuildStatus = 1;
            c.command = b.command;
            c.leaderUserId = b.leaderUserId;
            c.createTime = b.createTime;
            c.members.addAll(b.members);
            c.applications.addAll(b.applications);
            for (Application a : c.applications) {
                nextApplyId = Math.max(nextApplyId, a.applyId + 1);
            }
            classes.put(c.classId, c);
            nextClassId = Math.max(nextClassId, c.classId + 1);
            if (!groups.containsKey(c.groupId)) {
                syncClassGroup(c);
            }
        }
        for (CourseDispatch d : seed.courseDispatches) {
            if (d.dispatchId == 0) {
                d.dispatchId = nextDispatchId;
            }
            nextDispatchId = Math.max(nextDispatchId, d.dispatchId + 1);
            d.taskId = nextTaskId++;
            dispatches.add(d);
        }
        for (Homework h : seed.homework) {
            if (h.homeworkId == 0) {
                h.homeworkId = nextHomeworkId;
            }
            nextHomeworkId = Math.max(nextHomeworkId, h.homeworkId + 1);
            if (h.createTime == 0) {
                h.createTime = h.releaseTime;
            }
            for (HomeworkJob j : h.jobs) {
                if (j.jobId == 0) {
                    j.jobId = nextJobId;
                }
                nextJobId = Math.max(nextJobId, j.jobId + 1);
            }
            homework.put(h.homeworkId, h);
            h.taskId = nextTaskId++;
            Work.syncJobs(this, h);
        }
        for (Exam e : seed.exams) {
            if (e.examId == 0) {
                e.examId = nextExamId;
            }
            nextExamId = Math.max(nextExamId, e.examId + 1);
            if (e.createTime == 0) {
                e.createTime = e.releaseTime;
            }
            exams.put(e.examId, e);
            e.taskId = nextTaskId++;
            if (e.scoreReleaseTime > 0) {
                e.scoreTaskId = nextTaskId++;
            }
        }
        for (Attendance a : seed.attendance) {
            if (a.id == 0) {
                a.id = nextAttendanceId;
            }
            nextAttendanceId = Math.max(nextAttendanceId, a.id + 1);
            attendanceByClass.put(a.classId, a);
        }
    }

    // ---- configuration and clock ----

    synchronized void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public synchronized String baseUrl() {
        return baseUrl;
    }

    /** Server time in milliseconds, moved on by {@link #advanceClock(long)}. */
    public synchronized long now() {
        return System.currentTimeMillis() + clockOffsetMillis;
    }

    /** Moves the server's clock forward, e.g. past a token's lifetime. */
    public synchronized void advanceClock(long millis) {
        clockOffsetMillis += millis;
    }

    public synchronized void setAccessTokenTtlMillis(long millis) {
        accessTokenTtlMillis = millis;
    }

    public synchronized void setRefreshTokenTtlMillis(long millis) {
        refreshTokenTtlMillis = millis;
    }

    public synchronized void setSmsCodeTtlMillis(long millis) {
        smsCodeTtlMillis = millis;
    }

    public synchronized Model.App app() {
        return app;
    }

    // ---- school data ----

    public synchronized School school(String schoolId) {
        return schoolId == null ? null : schools.get(schoolId);
    }

    public synchronized SchoolClass schoolClass(int classId) {
        return classes.get(classId);
    }

    public synchronized Subject subject(int subjectId) {
        return subjects.get(subjectId);
    }

    public synchronized Teacher teacher(int teacherId) {
        return teachers.get(teacherId);
    }

    public synchronized List<Teacher> teachersByNameAndJobNum(String name, String jobNum) {
        List<Teacher> out = new ArrayList<>();
        for (Teacher t : teachers.values()) {
            if (t.name != null && t.name.equals(name) && t.jobNum != null && t.jobNum.equals(jobNum)) {
                out.add(t);
            }
        }
        return out;
    }

    public synchronized List<Model.Student> students() {
        return students;
    }

    public synchronized List<Model.Guardian> guardians() {
        return guardians;
    }

    public synchronized List<SchoolClass> classes() {
        return new ArrayList<>(classes.values());
    }

    public synchronized List<Subject> subjects() {
        return new ArrayList<>(subjects.values());
    }

    public synchronized List<Teacher> teachers() {
        return new ArrayList<>(teachers.values());
    }

    public synchronized List<Account> accounts() {
        return new ArrayList<>(accounts.values());
    }

    // ---- terms, timetables and course changes ----

    public synchronized Term term(String schoolId) {
        return schoolId == null ? null : terms.get(schoolId);
    }

    public synchronized Timetable timetable(int classId) {
        return timetables.get(classId);
    }

    /** The course changes of all classes, in the order they were made. */
    public synchronized List<CourseDispatch> courseDispatches() {
        return new ArrayList<>(dispatches);
    }

    /** Records a course change made now by the school office (creator 0) or a teacher's login. */
    public synchronized CourseDispatch addCourseDispatch(CourseDispatch d) {
        d.dispatchId = nextDispatchId++;
        if (d.createTime == 0) {
            d.createTime = now();
        }
        d.taskId = nextTaskId++;
        dispatches.add(d);
        events.classNotice(d.classId, 103, d.creatorUserId);
        return d;
    }

    // ---- homework ----

    public synchronized Homework homework(int homeworkId) {
        return homework.get(homeworkId);
    }

    public synchronized List<Homework> homeworkList() {
        return new ArrayList<>(homework.values());
    }

    synchronized Homework addHomework(Homework h) {
        h.homeworkId = nextHomeworkId++;
        h.taskId = nextTaskId++;
        homework.put(h.homeworkId, h);
        return h;
    }

    synchronized void removeHomework(int homeworkId) {
        homework.remove(homeworkId);
    }

    synchronized int newJobId() {
        return nextJobId++;
    }

    /** The homework part (job) with this id, or null. */
    public synchronized HomeworkJob job(int jobId) {
        for (Homework h : homework.values()) {
            for (HomeworkJob j : h.jobs) {
                if (j.jobId == jobId) {
                    return j;
                }
            }
        }
        return null;
    }

    public synchronized Homework homeworkOfJob(int jobId) {
        for (Homework h : homework.values()) {
            for (HomeworkJob j : h.jobs) {
                if (j.jobId == jobId) {
                    return h;
                }
            }
        }
        return null;
    }

    /** A student (or the family) opened the homework: status 0 becomes 1. */
    public synchronized void seeHomework(int homeworkId, int studentId) {
        HomeworkJob j = studentJob(homeworkId, studentId);
        if (j.status == 0) {
            j.status = 1;
            j.updateTime = now();
        }
    }

    /** A student hands the homework in (text, or storage keys / URLs joined by commas). */
    public synchronized void submitHomework(int homeworkId, int studentId, String content) {
        HomeworkJob j = studentJob(homeworkId, studentId);
        j.status = 2;
        j.submitContent = content == null ? "" : content;
        j.updateTime = now();
    }

    private HomeworkJob studentJob(int homeworkId, int studentId) {
        Homework h = homework.get(homeworkId);
        if (h == null) {
            throw new IllegalArgumentException("no homework " + homeworkId);
        }
        if (!Work.isPublished(this, h)) {
            throw new IllegalStateException("homework " + homeworkId + " is not published yet");
        }
        for (HomeworkJob j : h.jobs) {
            if (j.studentId == studentId) {
                return j;
            }
        }
        throw new IllegalArgumentException("student " + studentId + " did not get homework " + homeworkId);
    }

    // ---- exams and scores ----

    public synchronized Exam exam(int examId) {
        return exams.get(examId);
    }

    public synchronized List<Exam> examList() {
        return new ArrayList<>(exams.values());
    }

    synchronized Exam addExam(Exam e) {
        e.examId = nextExamId++;
        e.taskId = nextTaskId++;
        exams.put(e.examId, e);
        return e;
    }

    synchronized void removeExam(int examId) {
        exams.remove(examId);
    }

    /** The student (guardian true: a guardian) signed the exam notice. */
    public synchronized void signExam(int examId, int studentId, boolean guardian) {
        Exam e = exams.get(examId);
        if (e == null) {
            throw new IllegalArgumentException("no exam " + examId);
        }
        Model.ExamSign sign = null;
        for (Model.ExamSign s : e.signs) {
            if (s.studentId == studentId) {
                sign = s;
            }
        }
        if (sign == null) {
            sign = new Model.ExamSign();
            sign.studentId = studentId;
            e.signs.add(sign);
        }
        if (guardian) {
            sign.guardian = true;
        } else {
            sign.student = true;
        }
        sign.updateTime = now();
    }

    /** Enters (or corrects) a student's score in one subject of the exam. */
    public synchronized void setExamScore(int examId, int studentId, int subjectId, double score) {
        Exam e = exams.get(examId);
        if (e == null) {
            throw new IllegalArgumentException("no exam " + examId);
        }
        e.scores.removeIf(s -> s.studentId == studentId && s.subjectId == subjectId);
        Model.Score s = new Model.Score();
        s.studentId = studentId;
        s.subjectId = subjectId;
        s.score = score;
        e.scores.add(s);
    }

    /** Publishes the exam's scores now: the report appears in the classes' feeds. */
    public synchronized void releaseExamScores(int examId) {
        Exam e = exams.get(examId);
        if (e == null) {
            throw new IllegalArgumentException("no exam " + examId);
        }
        e.scoreReleaseTime = now();
        if (e.scoreTaskId == 0) {
            e.scoreTaskId = nextTaskId++;
        }
        for (int classId : e.classIds) {
            events.classNotice(classId, 104, e.creatorUserId);
        }
    }

    // ---- feed ----

    synchronized boolean taskRead(int userId, int taskId) {
        Set<Integer> set = readTasks.get(userId);
        return set != null && set.contains(taskId);
    }

    synchronized void markTaskRead(int userId, int taskId) {
        readTasks.computeIfAbsent(userId, k -> new LinkedHashSet<>()).add(taskId);
    }

    // ---- attendance ----

    public synchronized Attendance attendanceOfClass(int classId) {
        return attendanceByClass.get(classId);
    }

    public synchronized Attendance attendance(int id) {
        for (Attendance a : attendanceByClass.values()) {
            if (a.id == id) {
                return a;
            }
        }
        return null;
    }

    synchronized Attendance newAttendance(int classId) {
        Attendance a = new Attendance();
        a.id = nextAttendanceId++;
        a.classId = classId;
        attendanceByClass.put(classId, a);
        return a;
    }

    // ---- self-built classes ----

    public synchronized List<Grade> grades() {
        return new ArrayList<>(grades.values());
    }

    public synchronized Grade grade(int gradeId) {
        return grades.get(gradeId);
    }

    /** The self-built class with this join command, or null. */
    public synchronized SchoolClass classByCommand(String command) {
        if (command == null) {
            return null;
        }
        for (SchoolClass c : classes.values()) {
            if (c.selfBuildStatus == 1 && command.equals(c.command)) {
                return c;
            }
        }
        return null;
    }

    /** Creates a self-built class led by the account, with a fresh 8-digit join command. */
    synchronized SchoolClass createSelfBuildClass(Account leader, String leaderName, Grade grade, String className,
                                                  String schoolId) {
        SchoolClass c = new SchoolClass();
        c.classId = nextClassId++;
        c.schoolId = schoolId == null ? "" : schoolId;
        c.gradeId = grade.gradeId;
        c.gradeNum = grade.gradeNum;
        c.gradeName = grade.gradeName;
        c.className = className;
        c.groupId = "g" + c.classId;
        c.selfBuildStatus = 1;
        String command;
        do {
            command = String.valueOf(1 + (int) (Math.random() * 9)) + Crypto.randomDigits(7);
        } while (classByCommand(command) != null);
        c.command = command;
        c.leaderUserId = leader.userId;
        c.createTime = now();
        ClassMember m = new ClassMember();
        m.userId = leader.userId;
        m.name = leaderName;
        m.joinTime = c.createTime;
        c.members.add(m);
        classes.put(c.classId, c);
        syncClassGroup(c);
        return c;
    }

    synchronized Application newApplication(SchoolClass c, Account applicant, String name) {
        Application a = new Application();
        a.applyId = nextApplyId++;
        a.userId = applicant.userId;
        a.name = name;
        a.applyTime = now();
        a.status = 0;
        c.applications.add(a);
        return a;
    }

    /** Removes a self-built class with its work, attendance, feed items and chat group. */
    synchronized void removeClass(int classId) {
        SchoolClass c = classes.remove(classId);
        if (c == null) {
            return;
        }
        homework.values().removeIf(h -> h.classId == classId);
        exams.values().removeIf(e -> e.classIds.size() == 1 && e.classIds.get(0) == classId);
        for (Exam e : exams.values()) {
            e.classIds.remove(Integer.valueOf(classId));
        }
        dispatches.removeIf(d -> d.classId == classId);
        attendanceByClass.remove(classId);
        timetables.remove(classId);
        Group g = c.groupId == null ? null : groups.remove(c.groupId);
        if (g != null) {
            events.groupChanged(g, null);
        }
    }

    /**
     * Makes the class's chat group hold exactly its members, owned by its leader; a change goes to
     * the chat side (Events.groupChanged).
     */
    synchronized void syncClassGroup(SchoolClass c) {
        Group g = groups.get(c.groupId);
        Group before = g == null ? null : g.copy();
        long now = now();
        if (g == null) {
            g = new Group();
            g.groupId = c.groupId;
            g.name = c.className;
            g.createType = 1;
            g.createTime = now;
            g.updateTime = now;
            groups.put(g.groupId, g);
        }
        Account leader = accounts.get(c.leaderUserId);
        boolean changed = false;
        if (!c.className.equals(g.name)) {
            g.name = c.className;
            changed = true;
        }
        String owner = leader == null ? null : leader.imid;
        if (owner != null && !owner.equals(g.ownerImid)) {
            g.ownerImid = owner;
            changed = true;
        }
        Set<String> wanted = new LinkedHashSet<>();
        for (ClassMember m : c.members) {
            Account a = accounts.get(m.userId);
            if (a != null && a.imid != null) {
                wanted.add(a.imid);
            }
        }
        if (g.members.removeIf(m -> !wanted.contains(m.imid))) {
            changed = true;
        }
        for (String imid : wanted) {
            Member found = null;
            for (Member m : g.members) {
                if (m.imid.equals(imid)) {
                    found = m;
                }
            }
            int role = imid.equals(owner) ? Member.OWNER : Member.NORMAL;
            if (found == null) {
                found = new Member();
                found.imid = imid;
                found.role = role;
                found.createTime = now;
                found.updateTime = now;
                g.members.add(found);
                changed = true;
            } else if (found.role != role) {
                found.role = role;
                found.updateTime = now;
                changed = true;
            }
        }
        if (changed) {
            g.updateTime = now;
        }
        if (before == null || changed) {
            events.groupChanged(before, g.copy());
        }
    }

    // ---- accounts ----

    public synchronized Account account(int userId) {
        return accounts.get(userId);
    }

    public synchronized Account accountByMobile(String mobile) {
        if (mobile == null || mobile.isEmpty()) {
            return null;
        }
        for (Account a : accounts.values()) {
            if (mobile.equals(a.mobile)) {
                return a;
            }
        }
        return null;
    }

    /** By account name first, then by mobile number. */
    public synchronized Account accountByLoginName(String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        for (Account a : accounts.values()) {
            if (name.equals(a.account)) {
                return a;
            }
        }
        return accountByMobile(name);
    }

    public synchronized Account accountByImid(String imid) {
        if (imid == null) {
            return null;
        }
        for (Account a : accounts.values()) {
            if (imid.equals(a.imid)) {
                return a;
            }
        }
        return null;
    }

    public synchronized Account accountBoundTo(int teacherId) {
        for (Account a : accounts.values()) {
            if (teacherId != 0 && a.teacherId == teacherId) {
                return a;
            }
        }
        return null;
    }

    /** Deletes the login for good: its sessions end and it leaves its friends and groups. */
    public synchronized void removeAccount(int userId) {
        Account a = accounts.remove(userId);
        if (a == null) {
            return;
        }
        endLogin(activeLogins.remove(userId), ApiException.TOKEN_EXPIRED);
        mobileCheckedAt.remove(userId);
        if (a.imid != null) {
            Set<String> mine = friends.remove(a.imid);
            if (mine != null) {
                for (String other : mine) {
                    Set<String> theirs = friends.get(other);
                    if (theirs != null) {
                        theirs.remove(a.imid);
                    }
                }
            }
            for (Group g : groups.values()) {
                if (g.members.removeIf(m -> a.imid.equals(m.imid))) {
                    g.updateTime = now();
                }
            }
        }
    }

    synchronized void markMobileChecked(int userId) {
        mobileCheckedAt.put(userId, now());
    }

    /** True when the user checked the old mobile's code within the last ten minutes. */
    synchronized boolean mobileChecked(int userId) {
        Long at = mobileCheckedAt.get(userId);
        return at != null && now() - at <= 10L * 60 * 1000;
    }

    synchronized void clearMobileChecked(int userId) {
        mobileCheckedAt.remove(userId);
    }

    // ---- logins and tokens ----

    synchronized void setLoginEndedListener(Consumer<Login> listener) {
        loginEndedListener = listener;
    }

    /** Starts a new login of the user; an older one ends and answers 104 from now on. */
    synchronized Login login(Account account) {
        endLogin(activeLogins.remove(account.userId), ApiException.LOGGED_IN_ELSEWHERE);
        Login login = new Login(account.userId);
        issueTokens(login);
        activeLogins.put(account.userId, login);
        return login;
    }

    /** Rotates all three tokens of the login the refresh token belongs to. */
    synchronized Login refresh(String refreshToken) {
        Login login = refreshToken == null ? null : loginsByRefresh.get(refreshToken);
        if (login == null || !refreshToken.equals(login.refreshToken)) {
            throw new ApiException(ApiException.TOKEN_EXPIRED, "登录已过期，请重新登录");
        }
        checkActive(login);
        if (now() > login.refreshExpiresAt) {
            throw new ApiException(ApiException.TOKEN_EXPIRED, "登录已过期，请重新登录");
        }
        issueTokens(login);
        return login;
    }

    /** The account behind an access token, or 103 / 104 as the app expects. */
    synchronized Account accountByAccessToken(String token) {
        if (token == null || token.isEmpty()) {
            throw new ApiException(ApiException.TOKEN_EXPIRED, "请先登录");
        }
        Login login = loginsByAccess.get(token);
        if (login == null) {
            throw new ApiException(ApiException.TOKEN_EXPIRED, "登录已过期，请重新登录");
        }
        checkActive(login);
        if (!token.equals(login.accessToken) || now() > login.accessExpiresAt) {
            throw new ApiException(ApiException.TOKEN_EXPIRED, "登录已过期，请重新登录");
        }
        Account account = accounts.get(login.userId);
        if (account == null) {
            throw new ApiException(ApiException.TOKEN_EXPIRED, "登录已过期，请重新登录");
        }
        return account;
    }

    /** The account whose active login handed out this MQTT token, else null. */
    public synchronized Account accountByMqttToken(String token) {
        Login login = token == null ? null : loginsByMqtt.get(token);
        if (login == null || login.endCode != 0) {
            return null;
        }
        return accounts.get(login.userId);
    }

    /** The active login of a user, or null. */
    public synchronized Login activeLogin(int userId) {
        return activeLogins.get(userId);
    }

    private void checkActive(Login login) {
        if (login.endCode == ApiException.LOGGED_IN_ELSEWHERE) {
            throw new ApiException(ApiException.LOGGED_IN_ELSEWHERE, "账号已在其他设备登录，请重新登录");
        }
        if (login.endCode != 0) {
            throw new ApiException(ApiException.TOKEN_EXPIRED, "登录已过期，请重新登录");
        }
    }

    private void issueTokens(Login login) {
        long now = now();
        login.accessToken = Crypto.randomHex(20);
        login.accessExpiresAt = now + accessTokenTtlMillis;
        login.refreshToken = Crypto.randomHex(20);
        login.refreshExpiresAt = now + refreshTokenTtlMillis;
        login.mqttToken = Crypto.randomHex(16);
        login.mqttTokens.add(login.mqttToken);
        loginsByAccess.put(login.accessToken, login);
        loginsByRefresh.put(login.refreshToken, login);
        loginsByMqtt.put(login.mqttToken, login);
    }

    private void endLogin(Login login, int code) {
        if (login == null || login.endCode != 0) {
            return;
        }
        login.endCode = code;
        loginEndedListener.accept(login);
    }

    // ---- SMS gateway ----

    synchronized void setSmsListener(Consumer<Sms> listener) {
        smsListener = listener;
    }

    /** Makes, keeps and "sends" a new 6-digit code; older codes of the same kind stop working. */
    synchronized Sms sendSms(String mobile, int type) {
        for (Sms s : sms) {
            if (s.mobile.equals(mobile) && s.type == type) {
                s.used = true;
            }
        }
        Sms s = new Sms(mobile, type, Crypto.randomDigits(6), now());
        sms.add(s);
        smsListener.accept(s);
        return s;
    }

    /** Uses up the code when it is the live one for this mobile and type. */
    synchronized boolean useSmsCode(String mobile, int type, String code) {
        if (mobile == null || code == null) {
            return false;
        }
        for (int i = sms.size() - 1; i >= 0; i--) {
            Sms s = sms.get(i);
            if (s.mobile.equals(mobile) && s.type == type) {
                if (s.used || !s.code.equals(code.trim()) || now() - s.sentAt > smsCodeTtlMillis) {
                    return false;
                }
                s.used = true;
                return true;
            }
        }
        return false;
    }

    /** The last code sent to the mobile for this type (1 login, 2 password, 3 mobile, 5 cancel), or null. */
    public synchronized String lastSmsCode(String mobile, int type) {
        for (int i = sms.size() - 1; i >= 0; i--) {
            Sms s = sms.get(i);
            if (s.mobile.equals(mobile) && s.type == type) {
                return s.code;
            }
        }
        return null;
    }

    public synchronized List<Sms> sentSms() {
        return new ArrayList<>(sms);
    }

    // ---- request journal ----

    synchronized void noteRequest(String path) {
        requests.add(path);
    }

    /** The paths of all requests handled so far, oldest first. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    // ---- storage ----

    synchronized String newUploadToken() {
        String token = Crypto.randomHex(24);
        uploadTokens.put(token, now() + uploadTokenTtlMillis);
        return token;
    }

    synchronized boolean uploadTokenValid(String token) {
        Long until = token == null ? null : uploadTokens.get(token);
        return until != null && now() <= until;
    }

    public synchronized StoredFile file(String key) {
        return files.get(key);
    }

    /** The stored file whose key or content etag this is, or null. */
    public synchronized StoredFile fileByEtag(String etag) {
        if (etag == null || etag.isEmpty()) {
            return null;
        }
        StoredFile f = files.get(etag);
        if (f != null) {
            return f;
        }
        for (StoredFile x : files.values()) {
            if (x.hash.equals(etag)) {
                return x;
            }
        }
        return null;
    }

    public synchronized StoredFile putFile(String key, byte[] data, String mimeType) {
        StoredFile f = new StoredFile(key, data, mimeType == null ? "application/octet-stream" : mimeType);
        files.put(key, f);
        return f;
    }

    /** The public URL of a stored key; a full URL or an empty value is returned as it is. */
    public synchronized String fileUrl(String keyOrUrl) {
        if (keyOrUrl == null || keyOrUrl.isEmpty() || keyOrUrl.startsWith("http://") || keyOrUrl.startsWith("https://")) {
            return keyOrUrl == null ? "" : keyOrUrl;
        }
        return baseUrl + "files/" + keyOrUrl;
    }

    // ---- app version ----

    public synchronized Version version() {
        return version;
    }

    public synchronized StoredFile versionFile() {
        return versionFileKey == null ? null : files.get(versionFileKey);
    }

    /**
     * Publishes a version: its package file is the seed's file when one is named, else a small
     * package built for it; either way it is served by the storage with its real MD5.
     */
    public synchronized void setVersion(Version v) throws IOException {
        byte[] data;
        if (v.file != null && !v.file.isEmpty()) {
            data = Files.readAllBytes(seedDir.resolve(v.file));
        } else {
            data = buildPackage(v);
        }
        version = v;
        versionFileKey = "app/" + app.packageName + "-" + v.versionName + ".apk";
        putFile(versionFileKey, data, "application/vnd.android.package-archive");
    }

    /** Publishes a new version with a package built for it, released now. */
    public synchronized Version publishVersion(int versionCode, String versionName, String content, int forceupdate)
            throws IOException {
        Version v = new Version();
        v.versionCode = versionCode;
        v.versionName = versionName;
        v.content = content;
        v.forceupdate = forceupdate;
        v.updated = now();
        setVersion(v);
        return v;
    }

    /** A zip holding the version's description; fixed entry times keep its MD5 stable. */
    private byte[] buildPackage(Version v) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            ZipEntry entry = new ZipEntry("version.properties");
            entry.setTime(v.updated > 0 ? v.updated : 0L);
            zip.putNextEntry(entry);
            String text = "package=" + app.packageName + "\nversionCode=" + v.versionCode
                    + "\nversionName=" + v.versionName + "\n";
            zip.write(text.getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    // ---- chat ----

    /** A chat profile: an app login's or a seeded chat user's (nickname, avatar URL). */
    public synchronized ImUser imUser(String imid) {
        Account a = accountByImid(imid);
        if (a != null) {
            ImUser u = new ImUser();
            u.imid = a.imid;
            u.account = a.account;
            u.nickname = a.nickname;
            u.avatar = fileUrl(a.avatar);
            u.mobile = a.mobile;
            return u;
        }
        ImUser seeded = imUsers.get(imid);
        if (seeded == null) {
            return null;
        }
        ImUser u = new ImUser();
        u.imid = seeded.imid;
        u.account = seeded.account;
        u.nickname = seeded.nickname;
        u.avatar = fileUrl(seeded.avatar);
        u.mobile = seeded.mobile;
        return u;
    }

    /** Every chat user: the logins' imids, then the seeded chat users'. */
    public synchronized List<String> chatUserIds() {
        List<String> out = new ArrayList<>();
        for (Account a : accounts.values()) {
            if (a.imid != null) {
                out.add(a.imid);
            }
        }
        for (String imid : imUsers.keySet()) {
            if (!out.contains(imid)) {
                out.add(imid);
            }
        }
        return out;
    }

    public synchronized Set<String> friendsOf(String imid) {
        Set<String> set = friends.get(imid);
        return set == null ? Collections.emptySet() : new TreeSet<>(set);
    }

    public synchronized void addFriends(String a, String b) {
        friends.computeIfAbsent(a, k -> new LinkedHashSet<>()).add(b);
        friends.computeIfAbsent(b, k -> new LinkedHashSet<>()).add(a);
    }

    public synchronized Group group(String groupId) {
        return groups.get(groupId);
    }

    /** The groups the user is in, ordered by group id as the app's group hash is built. */
    public synchronized List<Group> groupsOf(String imid) {
        List<Group> out = new ArrayList<>();
        for (Group g : groups.values()) {
            for (Member m : g.members) {
                if (m.imid.equals(imid)) {
                    out.add(g);
                    break;
                }
            }
        }
        return out;
    }

    public synchronized void putGroup(Group group) {
        groups.put(group.groupId, group);
    }

    /** MD5 of "id+time" joined with "+", groups by id; empty when the user has no group. */
    public synchronized String groupHash(String imid) {
        List<Group> mine = groupsOf(imid);
        if (mine.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Group g : mine) {
            if (sb.length() > 0) {
                sb.append('+');
            }
            sb.append(g.groupId).append('+').append(g.updateTime);
        }
        return Crypto.md5Hex(sb.toString());
    }

    /** MD5 of "imid+time" joined with "+", members by imid. */
    public synchronized String memberHash(Group group) {
        List<Member> members = new ArrayList<>(group.members);
        members.sort((x, y) -> x.imid.compareTo(y.imid));
        StringBuilder sb = new StringBuilder();
        for (Member m : members) {
            if (sb.length() > 0) {
                sb.append('+');
            }
            sb.append(m.imid).append('+').append(m.updateTime);
        }
        return Crypto.md5Hex(sb.toString());
    }

    public synchronized void removeFriends(String a, String b) {
        Set<String> mine = friends.get(a);
        if (mine != null) {
            mine.remove(b);
        }
        Set<String> theirs = friends.get(b);
        if (theirs != null) {
            theirs.remove(a);
        }
    }

    public synchronized boolean areFriends(String a, String b) {
        Set<String> set = friends.get(a);
        return set != null && set.contains(b);
    }

    /** Removes the group (it was dismissed in the chat). */
    synchronized void removeGroup(String groupId) {
        groups.remove(groupId);
    }

    /** A fresh id for a group made in the chat. */
    synchronized String newGroupId() {
        String id;
        do {
            id = "cg" + nextGroupNum++;
        } while (groups.containsKey(id));
        return id;
    }

    // ---- chat: friend applications ----

    public synchronized FriendApplication friendApplication(int applyId) {
        return friendApplications.get(applyId);
    }

    /** Applications to the user, newest first. */
    public synchronized List<FriendApplication> friendApplicationsTo(String imid) {
        List<FriendApplication> out = new ArrayList<>();
        for (FriendApplication f : friendApplications.values()) {
            if (f.toImid.equals(imid)) {
                out.add(f);
            }
        }
        out.sort((x, y) -> x.createTime != y.createTime ? Long.compare(y.createTime, x.createTime) : y.applyId - x.applyId);
        return out;
    }

    /** The waiting application from one user to another, or null. */
    public synchronized FriendApplication waitingApplication(String fromImid, String toImid) {
        for (FriendApplication f : friendApplications.values()) {
            if (f.status == FriendHandlers.WAITING && f.fromImid.equals(fromImid) && f.toImid.equals(toImid)) {
                return f;
            }
        }
        return null;
    }

    synchronized FriendApplication addFriendApplication(String fromImid, String toImid, String reason, int fromType) {
        FriendApplication f = new FriendApplication();
        f.applyId = nextFriendApplyId++;
        f.fromImid = fromImid;
        f.toImid = toImid;
        f.reason = reason == null ? "" : reason;
        f.fromType = fromType;
        f.createTime = now();
        f.updateTime = f.createTime;
        friendApplications.put(f.applyId, f);
        return f;
    }

    // ---- chat: messages ----

    static String chatKey(ChatMessage m) {
        return m.isGroup() ? groupChatKey(m.groupId) : userChatKey(m.fromImid, m.toImid);
    }

    public static String userChatKey(String a, String b) {
        return a.compareTo(b) <= 0 ? "u:" + a + ":" + b : "u:" + b + ":" + a;
    }

    public static String groupChatKey(String groupId) {
        return "g:" + groupId;
    }

    public synchronized ChatMessage message(String msgId) {
        return msgId == null ? null : messagesById.get(msgId);
    }

    /** The messages of a chat, by seq. */
    public synchronized List<ChatMessage> chatMessages(String chatKey) {
        List<ChatMessage> list = chats.get(chatKey);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    /** The chats (keys) the user has messages in. */
    synchronized Set<String> chatKeysOf(String imid) {
        Set<String> out = new LinkedHashSet<>();
        for (Map.Entry<String, List<ChatMessage>> e : chats.entrySet()) {
            for (ChatMessage m : e.getValue()) {
                if (imid.equals(m.fromImid) || imid.equals(m.toImid) || (m.isGroup() && group(m.groupId) != null
                        && group(m.groupId).member(imid) != null)) {
                    out.add(e.getKey());
                    break;
                }
            }
        }
        return out;
    }

    /**
     * Stores a new message: it gets the next seq of its chat and the server time, and waits to be
     * delivered to its receivers (the other user, or every other member of the group).
     */
    synchronized ChatMessage addMessage(ChatMessage m) {
        List<ChatMessage> list = chats.computeIfAbsent(chatKey(m), k -> new ArrayList<>());
        m.seq = list.isEmpty() ? 1 : list.get(list.size() - 1).seq + 1;
        if (m.time == 0) {
            m.time = now();
        }
        list.add(m);
        messagesById.put(m.msgId, m);
        for (String imid : receivers(m)) {
            if (!m.read && !m.readBy.contains(imid)) {
                undelivered.computeIfAbsent(imid, k -> new LinkedHashSet<>()).add(m.msgId);
            }
        }
        return m;
    }

    /** Who gets the message: the other user, or the group's members but the sender. */
    synchronized List<String> receivers(ChatMessage m) {
        List<String> out = new ArrayList<>();
        if (!m.isGroup()) {
            if (!m.toImid.equals(m.fromImid)) {
                out.add(m.toImid);
            }
            return out;
        }
        Group g = group(m.groupId);
        if (g != null) {
            for (Member member : g.members) {
                if (!member.imid.equals(m.fromImid)) {
                    out.add(member.imid);
                }
            }
        }
        return out;
    }

    /** The seq up to which the user cleared the chat (0: never). */
    public synchronized long clearedSeq(String imid, String chatKey) {
        Map<String, Long> mine = cleared.get(imid);
        Long seq = mine == null ? null : mine.get(chatKey);
        return seq == null ? 0 : seq;
    }

    /** Hides the chat's messages so far from the user (history and offline messages). */
    synchronized void clearChat(String imid, String chatKey) {
        List<ChatMessage> list = chats.get(chatKey);
        if (list == null || list.isEmpty()) {
            return;
        }
        cleared.computeIfAbsent(imid, k -> new HashMap<>()).put(chatKey, list.get(list.size() - 1).seq);
        Set<String> waiting = undelivered.get(imid);
        if (waiting != null) {
            for (ChatMessage m : list) {
                waiting.remove(m.msgId);
            }
        }
    }

    /** Messages to the user that it has not got yet, oldest first. */
    synchronized List<ChatMessage> undeliveredMessages(String imid) {
        List<ChatMessage> out = new ArrayList<>();
        Set<String> waiting = undelivered.get(imid);
        if (waiting != null) {
            for (String id : waiting) {
                ChatMessage m = messagesById.get(id);
                if (m != null) {
                    out.add(m);
                }
            }
        }
        out.sort((x, y) -> x.time != y.time ? Long.compare(x.time, y.time) : Long.compare(x.seq, y.seq));
        return out;
    }

    /** The user got the message (acked its push, synced it or read it). */
    synchronized void markDelivered(String imid, String msgId) {
        Set<String> waiting = undelivered.get(imid);
        if (waiting != null) {
            waiting.remove(msgId);
        }
    }

    /**
     * Seeded messages: each chat's in time order; read ones count as delivered. Without a
     * nickname or avatar they show the sender's current profile.
     */
    private void loadMessages(List<ChatMessage> seeded) {
        List<ChatMessage> sorted = new ArrayList<>(seeded);
        sorted.sort((x, y) -> Long.compare(x.time, y.time));
        int n = 1;
        for (ChatMessage m : sorted) {
            if (m.msgId == null || m.msgId.isEmpty()) {
                m.msgId = "seed-" + n;
            }
            n++;
            if (m.msgExtra == null) {
                m.msgExtra = new JsonObject();
            }
            addMessage(m);
        }
    }

    // ---- chat: pushes about changes made elsewhere ----

    synchronized void setEvents(Events events) {
        this.events = events;
    }

    /** Tells the class's other teachers about a new item in its task feed (see Events). */
    synchronized void classNotice(int classId, int subType, int creatorUserId) {
        events.classNotice(classId, subType, creatorUserId);
    }

    /** Tells a login about an event of a self-built class (see Events). */
    synchronized void classEvent(int subType, int classId, int userId, int status) {
        events.classEvent(subType, classId, userId, status);
    }
}
