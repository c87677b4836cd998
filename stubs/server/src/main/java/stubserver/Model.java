// Part of the stand-in server (school server, chat server with MQTT broker, storage, SMS gateway).
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.annotations.JsonAdapter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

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
        List<FriendApplication> friendApplications = new ArrayList<>();
        List<Group> groups = new ArrayList<>();
        List<ChatMessage> chatMessages = new ArrayList<>();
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
        public String notice = "";
        /** 1 a class's group (kept by the class, not by its members), 0 made in the chat. */
        public int createType;
        @JsonAdapter(SeedTime.class)
        public long createTime;
        public long updateTime;
        public List<Member> members = new ArrayList<>();

        Group copy() {
            Group g = new Group();
            g.groupId = groupId;
            g.name = name;
            g.ownerImid = ownerImid;
            g.avatar = avatar;
            g.notice = notice;
            g.createType = createType;
            g.createTime = createTime;
            g.updateTime = updateTime;
            for (Member m : members) {
                g.members.add(m.copy());
            }
            return g;
        }

        Member member(String imid) {
            for (Member m : members) {
                if (m.imid.equals(imid)) {
                    return m;
                }
            }
            return null;
        }
    }

    /** A group member; roles as the app counts them. */
    public static final class Member {
        public static final int OWNER = 3;
        public static final int MANAGER = 2;
        public static final int NORMAL = 1;

        public String imid;
        public int role = NORMAL;
        /** When the member joined; 0 for always (sees the whole history). */
        @JsonAdapter(SeedTime.class)
        public long createTime;
        public long updateTime;

        Member copy() {
            Member m = new Member();
            m.imid = imid;
            m.role = role;
            m.createTime = createTime;
            m.updateTime = updateTime;
            return m;
        }
    }

    /** A friend application. status: 1 waiting, 2 added, 3 refused, 4 expired. */
    public static final class FriendApplication {
        public int applyId;
        public String fromImid;
        public String toImid;
        public String reason = "";
        public int status = FriendHandlers.WAITING;
        /** How the applicant found the user: 0 mobile, 1 account, 2 nickname, 3 group, 4 friend. */
        public int fromType;
        @JsonAdapter(SeedTime.class)
        public long createTime;
        @JsonAdapter(SeedTime.class)
        public long updateTime;
    }

    /**
     * One chat message. seq is its id within its chat (a pair of users or a group), counting up
     * from 1. type: 1 text, 2 voice, 3 image, 4 video, 5 file, 6 recalled, 7 mention, 8 card,
     * 9 sticker, 10 location, 11 merged messages. msg_extra is kept as the sender gave it (with
     * file URLs filled in from the storage).
     */
    public static final class ChatMessage {
        public String msgId;
        public long seq;
        public String fromImid;
        /** The receiver of a one-to-one message; null in a group. */
        public String toImid;
        public String groupId;
        public int type = 1;
        public String content = "";
        public JsonObject msgExtra;
        public String nickname;
        public String avatar;
        @JsonAdapter(SeedTime.class)
        public long time;
        /** One-to-one: the receiver read it. */
        public boolean read;
        /** Who of the group read it (the sender is told at the first). */
        public Set<String> readBy = new HashSet<>();

        boolean isGroup() {
            return groupId != null;
        }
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
