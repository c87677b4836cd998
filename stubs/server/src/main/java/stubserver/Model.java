// Part of the stand-in server (school server, chat server with MQTT broker, storage, SMS gateway).
package stubserver;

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
