// Part of the stand-in server (school server, chat server with MQTT broker, storage, SMS gateway).
package stubserver;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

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
import stubserver.Model.Group;
import stubserver.Model.ImUser;
import stubserver.Model.Member;
import stubserver.Model.School;
import stubserver.Model.SchoolClass;
import stubserver.Model.Sms;
import stubserver.Model.StoredFile;
import stubserver.Model.Subject;
import stubserver.Model.Teacher;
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

    private final Map<String, Login> loginsByAccess = new HashMap<>();
    private final Map<String, Login> loginsByRefresh = new HashMap<>();
    private final Map<String, Login> loginsByMqtt = new HashMap<>();
    private final Map<Integer, Login> activeLogins = new HashMap<>();
    private final Map<Integer, Long> mobileCheckedAt = new HashMap<>();
    private Consumer<Login> loginEndedListener = login -> { };

    private final List<Sms> sms = new ArrayList<>();
    private Consumer<Sms> smsListener = s -> { };

    private final Map<String, StoredFile> files = new HashMap<>();
    private final Map<String, Long> uploadTokens = new HashMap<>();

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

    Store(Path seedFile) throws IOException {
        this.seedDir = seedFile.toAbsolutePath().getParent();
        Model.Seed seed;
        try (Reader reader = Files.newBufferedReader(seedFile, StandardCharsets.UTF_8)) {
            seed = SEED_GSON.fromJson(reader, Model.Seed.class);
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
        if (seed.version != null) {
            setVersion(seed.version);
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
}
