// Part of the stand-in server (school server, chat server with MQTT broker, storage, SMS gateway).
package stubserver;

import com.google.gson.annotations.JsonAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The records of the store. Field names map to the seed file's snake_case keys (school_id for
 * schoolId); the store changes them in place, always under its own lock.
 */
public final class Model {

    private Model() {
    }

    /** The seed file as a whole. */
    static final class Seed {
        App app = new App();
        Version version;
        List<School> schools = new ArrayList<>();
        List<SchoolClass> classes = new ArrayList<>();
        List<Subject> subjects = new ArrayList<>();
        List<Teacher> teachers = new ArrayList<>();
        List<Account> accounts = new ArrayList<>();
        List<Student> students = new ArrayList<>();
        List<Guardian> guardians = new ArrayList<>();
        List<ImUser> imUsers = new ArrayList<>();
        List<List<String>> friends = new ArrayList<>();
        List<Group> groups = new ArrayList<>();
        List<Term> terms = new ArrayList<>();
        List<Timetable> timetables = new ArrayList<>();
        List<CourseDispatch> courseDispatches = new ArrayList<>();
        List<Homework> homework = new ArrayList<>();
        List<Exam> exams = new ArrayList<>();
        List<Attendance> attendance = new ArrayList<>();
        List<Grade> grades = new ArrayList<>();
        List<SelfBuildClass> selfBuildClasses = new ArrayList<>();
    }

    public static final class App {
        public String packageName = "com.obvetec.school";
        public String shareTitle = "";
        public String shareDes = "";
    }

    /** The version the version service offers, with its package file. */
    public static final class Version {
        public int versionCode;
        public String versionName;
        public String content = "";
        /** 1 optional, 2 forced. */
        public int forceupdate = 1;
        /** Clients below this code must update (forceupdate 2). */
        public int minVersionCode;
        /** Release time in milliseconds. */
        public long updated;
        /** Optional package file, relative to the seed file. */
        public String file;
    }

    public static final class School {
        public String schoolId;
        public String schoolName;
        public String webSite;
        public List<News> news = new ArrayList<>();
    }

    public static final class News {
        public String title;
        public String content;
        public String time;
    }

    public static final class SchoolClass {
        public int classId;
        public String schoolId;
        public int gradeNum;
        public String gradeName;
        public int classNum;
        public String className;
        /** The class's chat group. */
        public String groupId;
        public int headmasterTeacherId;
        /** 0 school class, 1 self-built. */
        public int selfBuildStatus;
        /** Self-built classes: the join command, the leader's login and the members. */
        public String command;
        public int leaderUserId;
        public int gradeId;
        public long createTime;
        public List<ClassMember> members = new ArrayList<>();
        public List<Application> applications = new ArrayList<>();
    }

    public static final class Subject {
        public int subjectId;
        public String schoolId;
        public String subjectName;
    }

    /** A teacher on a school's roster. */
    public static final class Teacher {
        public int teacherId;
        public String schoolId;
        public String name;
        public String jobNum;
        public String mobile;
        public List<Position> positions = new ArrayList<>();
    }

    /** type 1 grade leader (no class), 2 head teacher, 3 subject teacher. */
    public static final class Position {
        public int type;
        public int classId;
        public int subjectId;
    }

    /** An app login. */
    public static final class Account {
        public int userId;
        public String account;
        /** Plain text in the seed; the store keeps only passwordMd5. */
        public String password;
        public String passwordMd5;
        public String mobile;
        public String nickname;
        /** A storage key or a full URL; empty for none. */
        public String avatar = "";
        public String imid;
        /** The roster entry this login is bound to, 0 for none. */
        public int teacherId;
        public String identityName;
        public String identityCardNum;
    }

    public static final class Student {
        public int studentId;
        public int classId;
        public String name;
        public String studentNum;
        public String avatar = "";
        /** Seat number, 0 for none. */
        public int seatNum;
        /** Class duty, e.g. "班长"; empty for none. */
        public String position = "";
    }

    public static final class Guardian {
        public int guardianId;
        public int studentId;
        public String name;
        public String relation;
        public String mobile;
        public String imid;
    }

    /** A chat user that is not an app login (e.g. a guardian). */
    public static final class ImUser {
        public String imid;
        public String account;
        public String nickname;
        public String avatar = "";
        public String mobile;
    }

    public static final class Group {
        public String groupId;
        public String name;
        public String ownerImid;
        public String avatar = "";
        public long updateTime;
        public List<Member> members = new ArrayList<>();
    }

    public static final class Member {
        public String imid;
        /** 1 owner, 2 manager, 3 member. */
        public int role = 3;
        public long updateTime;
    }

    // ---- school work: terms and timetables ----

    /** A school's term: its first Monday, its number of weeks and its daily sections. */
    public static final class Term {
        public String schoolId;
        @JsonAdapter(SeedTime.class)
        public long start;
        public int weeks;
        public List<Section> sections = new ArrayList<>();
    }

    /** One daily section, times as "HH:mm". */
    public static final class Section {
        public int sectionNum;
        public String start;
        public String end;
    }

    /**
     * A class's weekly timetable: days[i] lists the subject ids of Monday+i by section (0 for no
     * course). Each course's teacher is the one whose position teaches that subject there.
     */
    public static final class Timetable {
        public int classId;
        public List<List<Integer>> days = new ArrayList<>();
    }

    /**
     * A course change of a class. type 0: a lesson's subject changes (to_subject_id); 1: two
     * lessons swap subjects; 2: a lesson moves to another slot (items[0] from, items[1] to); 3:
     * whole days: set to no class (to_week_num 0), moved to another day, or restored (to = itself).
     */
    public static final class CourseDispatch {
        public int dispatchId;
        public int classId;
        public int type;
        /** 0 for the school office. */
        public int creatorUserId;
        @JsonAdapter(SeedTime.class)
        public long createTime;
        public List<DispatchItem> items = new ArrayList<>();
        public int taskId;
    }

    public static final class DispatchItem {
        public int weekNum;
        public int weekDay;
        public int sectionNum;
        public int toSubjectId;
        public int toWeekNum;
        public int toWeekDay;
    }

    // ---- school work: homework and exams ----

    public static final class Homework {
        public int homeworkId;
        public int classId;
        public int subjectId;
        /** 0 for the school office. */
        public int creatorUserId;
        public String title;
        public String content = "";
        @JsonAdapter(SeedTime.class)
        public long createTime;
        @JsonAdapter(SeedTime.class)
        public long releaseTime;
        @JsonAdapter(SeedTime.class)
        public long deadlineTime;
        /** How students hand in: 1 images, 2 voice, 3 video, 4 text, 0 nothing to hand in. */
        public int submitType = 4;
        /** 0 none, 1 images, 2 voice, 3 video. */
        public int attachmentType;
        public String attachment = "";
        /** 1 the whole class, 0 the chosen members (friend_ids: their chat ids). */
        public int isGroup = 1;
        public String friendIds = "";
        public List<HomeworkJob> jobs = new ArrayList<>();
        public int taskId;
    }

    /** One student's part of a homework. status: 0 not seen, 1 seen, 2 done. */
    public static final class HomeworkJob {
        public int jobId;
        public int studentId;
        public int status;
        @JsonAdapter(SeedTime.class)
        public long updateTime;
        public String submitContent = "";
        /** -1 while not evaluated, else 0..4 for A..E. */
        public int evaluateLevel = -1;
        public String evaluateContent = "";
    }

    /** An exam. type 1 unit test (one subject, one class), 2 unified exam (several classes). */
    public static final class Exam {
        public int examId;
        public int type = 1;
        public List<Integer> classIds = new ArrayList<>();
        /** 0 for the school office. */
        public int creatorUserId;
        public String title;
        public String content = "";
        @JsonAdapter(SeedTime.class)
        public long createTime;
        @JsonAdapter(SeedTime.class)
        public long releaseTime;
        public int isGroup = 1;
        public String receiverIds = "";
        public List<ExamSubject> subjects = new ArrayList<>();
        /** When the scores were published; 0 while not published. */
        @JsonAdapter(SeedTime.class)
        public long scoreReleaseTime;
        public List<Score> scores = new ArrayList<>();
        public List<ExamSign> signs = new ArrayList<>();
        public int taskId;
        public int scoreTaskId;
    }

    public static final class ExamSubject {
        public int subjectId;
        @JsonAdapter(SeedTime.class)
        public long startTime;
        @JsonAdapter(SeedTime.class)
        public long endTime;
        /** Full score. */
        public int score = 100;
    }

    public static final class Score {
        public int studentId;
        public int subjectId;
        public double score;
    }

    /** Who signed the exam notice of a student. */
    public static final class ExamSign {
        public int studentId;
        public boolean student;
        public boolean guardian;
        @JsonAdapter(SeedTime.class)
        public long updateTime;
    }

    // ---- attendance ----

    /** Attendance settings of a class; times "HH:mm", empty while not set. */
    public static final class Attendance {
        public int id;
        public int classId;
        public String amStartTime = "";
        public String amEndTime = "";
        public String pmStartTime = "";
        public String pmEndTime = "";
        public int isOpenAddress;
        public int isOpenWifi;
        public String address = "";
        public String lat = "";
        public String lng = "";
        public int range;
        public List<Wifi> wifiInfo = new ArrayList<>();
    }

    public static final class Wifi {
        public String wifiName;
        public String bssid;
    }

    // ---- self-built classes ----

    /** A grade a self-built class can be created in. */
    public static final class Grade {
        public int gradeId;
        public String gradeName;
        public int gradeNum;
    }

    /** A self-built class as the seed gives it. */
    public static final class SelfBuildClass {
        public int classId;
        public String schoolId = "";
        public String className;
        public int gradeId;
        public String command;
        public int leaderUserId;
        @JsonAdapter(SeedTime.class)
        public long createTime;
        public List<ClassMember> members = new ArrayList<>();
        public List<Application> applications = new ArrayList<>();
    }

    /** A teacher in a self-built class, under the name given when joining. */
    public static final class ClassMember {
        public int userId;
        public String name;
        @JsonAdapter(SeedTime.class)
        public long joinTime;
    }

    /** An application to join a self-built class. status: 0 pending, 1 approved, 2 refused. */
    public static final class Application {
        public int applyId;
        public int userId;
        public String name;
        @JsonAdapter(SeedTime.class)
        public long applyTime;
        public int status;
    }

    /** One stored file of the storage service. */
    public static final class StoredFile {
        public final String key;
        public final byte[] data;
        public final String mimeType;
        public final String hash;

        StoredFile(String key, byte[] data, String mimeType) {
            this.key = key;
            this.data = data;
            this.mimeType = mimeType;
            this.hash = Crypto.etag(data);
        }
    }

    /** One SMS the gateway sent. */
    public static final class Sms {
        public final String mobile;
        public final int type;
        public final String code;
        public final long sentAt;
        boolean used;

        Sms(String mobile, int type, String code, long sentAt) {
            this.mobile = mobile;
            this.type = type;
            this.code = code;
            this.sentAt = sentAt;
        }
    }
}
