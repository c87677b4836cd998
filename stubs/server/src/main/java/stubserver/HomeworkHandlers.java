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
import stubserver.Model.CourseDispatch;
import stubserver.Model.Exam;
import stubserver.Model.Homework;
import stubserver.Model.HomeworkJob;
import stubserver.Model.Position;
import stubserver.Model.SchoolClass;
import stubserver.Model.Student;
import stubserver.Model.Subject;
import stubserver.Model.Teacher;

/**
 * Homework (api_school/homework/*), the class task feed (api_school/todo_task/*) and the school's
 * class and subject lists (api_school/classes/getList, api_school/subject/getList).
 * Homework with a release time in the future is pending: only its author sees it until then
 * (or until homework/immediate); each student of the class (or each chosen one) gets a job that
 * goes not seen (0), seen (1), done (2), and a done job can be evaluated A-E.
 */
final class HomeworkHandlers {

    static final int FEED_PAGE_SIZE = 10;
    private static final int TIP_HOMEWORK = 1;
    private static final int TIP_SCHEDULE = 3;
    private static final int TIP_EXAM = 4;
    private static final int TIP_SCORE = 5;

    private final Store store;

    HomeworkHandlers(Store store) {
        this.store = store;
    }

    void register(Router r) {
        r.post("api_school/homework/add", req -> save(req, false));
        r.post("api_school/homework/edit", req -> save(req, true));
        r.post("api_school/homework/delete", this::delete);
        r.post("api_school/homework/getList", this::list);
        r.post("api_school/homework/getDataById", this::detail);
        r.post("api_school/homework/getCompleteList", this::completeList);
        r.post("api_school/homework/evaluate", this::evaluate);
        r.post("api_school/homework/immediate", this::immediate);
        r.post("api_school/todo_task/getList", this::feed);
        r.post("api_school/todo_task/read", this::read);
        r.post("api_school/todo_task/getClassData", this::classData);
        r.post("api_school/classes/getList", this::classList);
        r.post("api_school/subject/getList", this::subjectList);
    }

    // ---- homework ----

    private JsonElement save(ApiRequest req, boolean edit) {
        Account a = req.user();
        Homework h;
        if (edit) {
            h = store.homework(req.requiredId("id", "作业不存在"));
            if (h == null) {
                throw ApiException.bad("作业不存在");
            }
            if (h.creatorUserId != a.userId) {
                throw ApiException.bad("只能编辑自己布置的作业");
            }
            if (Work.isPublished(store, h)) {
                throw ApiException.bad("作业已发布，不能编辑");
            }
        } else {
            h = new Homework();
        }
        int classId = req.requiredId("class_id", "请选择班级");
        SchoolClass c = Work.requireMyClass(store, a, classId);
        int subjectId = req.intParam("subject_id", 0);
        if (!Work.isSelfBuilt(c) && subjectId == 0) {
            throw ApiException.bad("请选择科目");
        }
        if (!Work.teaches(store, a, c, subjectId)) {
            throw ApiException.bad("你没有该班级该科目的任教权限");
        }
        String title = req.required("title", "请输入作业标题");
        if (title.codePointCount(0, title.length()) > 50) {
            throw ApiException.bad("作业标题不能超过50个字");
        }
        int submitType = req.intParam("submit_type", 4);
        if (submitType < 0 || submitType > 4) {
            throw ApiException.bad("提交方式错误");
        }
        int attachmentType = req.intParam("attachment_type", 0);
        if (attachmentType < 0 || attachmentType > 3) {
            throw ApiException.bad("附件类型错误");
        }
        String attachment = checkAttachment(req.str("attachment"), attachmentType);
        String content = req.str("content") == null ? "" : req.str("content");
        if (content.trim().isEmpty() && attachment.isEmpty()) {
            throw ApiException.bad("请输入作业内容");
        }
        long now = store.now();
        long deadline = req.longParam("deadline_time", 0);
        if (deadline <= now) {
            throw ApiException.bad("截止时间不能早于当前时间");
        }
        long release = req.longParam("release_time", 0);
        if (release <= now) {
            release = now;
        }
        if (release >= deadline) {
            throw ApiException.bad("发布时间不能晚于截止时间");
        }
        int isGroup = req.intParam("is_group", 1) == 1 ? 1 : 0;
        String friendIds = isGroup == 1 ? "" : normalizeIds(req.str("friend_ids"));
        if (isGroup == 0) {
            if (friendIds.isEmpty()) {
                throw ApiException.bad("请选择接收人");
            }
            Work.studentsOfImids(store, classId, friendIds);
        }
        h.classId = classId;
        h.subjectId = subjectId;
        h.title = title;
        h.content = content;
        h.releaseTime = release;
        h.deadlineTime = deadline;
        h.submitType = submitType;
        h.attachmentType = attachmentType;
        h.attachment = attachment;
        h.isGroup = isGroup;
        h.friendIds = friendIds;
        if (!edit) {
            h.creatorUserId = a.userId;
            h.createTime = now;
            store.addHomework(h);
        }
        Work.syncJobs(store, h);
        if (Work.isPublished(store, h)) {
            store.classNotice(h.classId, 101, h.creatorUserId);
        }
        return null;
    }

    /** The attachment list: storage keys (must exist) or URLs, joined by commas. */
    private String checkAttachment(String raw, int type) {
        List<String> items = new ArrayList<>();
        if (raw != null) {
            for (String item : raw.split(",")) {
                String t = item.trim();
                if (t.isEmpty()) {
                    continue;
                }
                boolean url = t.startsWith("http://") || t.startsWith("https://");
                if (!url && store.file(t) == null) {
                    throw ApiException.bad("附件不存在: " + t);
                }
                items.add(t);
            }
        }
        if (type != 0 && items.isEmpty()) {
            throw ApiException.bad("请添加附件");
        }
        if (type == 0 && !items.isEmpty()) {
            throw ApiException.bad("附件类型错误");
        }
        return String.join(",", items);
    }

    static String normalizeIds(String raw) {
        Set<String> ids = new LinkedHashSet<>();
        if (raw != null) {
            for (String s : raw.split(",")) {
                if (!s.trim().isEmpty()) {
                    ids.add(s.trim());
                }
            }
        }
        return String.join(",", ids);
    }

    private Homework ownHomework(Account a, int homeworkId) {
        Homework h = store.homework(homeworkId);
        if (h == null || !Work.visible(store, a, h)) {
            throw ApiException.bad("作业不存在");
        }
        return h;
    }

    private JsonElement delete(ApiRequest req) {
        Account a = req.user();
        Homework h = ownHomework(a, req.requiredId("homework_id", "作业不存在"));
        if (h.creatorUserId != a.userId) {
            throw ApiException.bad("只能删除自己布置的作业");
        }
        store.removeHomework(h.homeworkId);
        return null;
    }

    private JsonElement immediate(ApiRequest req) {
        Account a = req.user();
        Homework h = ownHomework(a, req.requiredId("homework_id", "作业不存在"));
        if (h.creatorUserId != a.userId) {
            throw ApiException.bad("只能发布自己布置的作业");
        }
        if (Work.isPublished(store, h)) {
            throw ApiException.bad("作业已发布");
        }
        long now = store.now();
        if (h.deadlineTime <= now) {
            throw ApiException.bad("截止时间已过，无法发布");
        }
        h.releaseTime = now;
        Work.syncJobs(store, h);
        store.classNotice(h.classId, 101, h.creatorUserId);
        return null;
    }

    /**
     * One page of the class's homework. type: 0 all, 1 pending, 2 in progress, 3 ended (past the
     * deadline or done by all); subject_id 0 for all subjects. Newest first.
     */
    private JsonElement list(ApiRequest req) {
        Account a = req.user();
        SchoolClass c = Work.requireMyClass(store, a, req.requiredId("class_id", "请选择班级"));
        int subjectId = req.intParam("subject_id", 0);
        int type = req.intParam("type", 0);
        List<Homework> all = new ArrayList<>();
        for (Homework h : store.homeworkList()) {
            if (h.classId != c.classId || !Work.visible(store, a, h)) {
                continue;
            }
            if (subjectId != 0 && h.subjectId != subjectId) {
                continue;
            }
            int status = Work.homeworkStatus(store, h);
            boolean keep;
            switch (type) {
                case 1:
                    keep = status == Work.HW_PENDING;
                    break;
                case 2:
                    keep = status == Work.HW_PUBLISHED;
                    break;
                case 3:
                    keep = status == Work.HW_CLOSED || status == Work.HW_FINISHED;
                    break;
                default:
                    keep = true;
            }
            if (keep) {
                all.add(h);
            }
        }
        all.sort(Comparator.comparingLong((Homework h) -> -sortKey(h)).thenComparingInt(h -> -h.homeworkId));
        JsonArray out = new JsonArray();
        for (Homework h : Work.page(all, req.intParam("page", 1), req.intParam("page_size", 10))) {
            out.add(WorkViews.homeworkInfo(store, h));
        }
        return out;
    }

    private long sortKey(Homework h) {
        return Work.isPublished(store, h) ? h.releaseTime : h.createTime;
    }

    private JsonElement detail(ApiRequest req) {
        Account a = req.user();
        Homework h = ownHomework(a, req.requiredId("homework_id", "作业不存在"));
        Work.requireMyClass(store, a, h.classId);
        return WorkViews.homeworkDetail(store, h);
    }

    /** HomeWorkCompleteModel: the counts and one page of students; type 0 all, 1 not done, 2 done. */
    private JsonElement completeList(ApiRequest req) {
        Account a = req.user();
        Homework h = ownHomework(a, req.requiredId("homework_id", "作业不存在"));
        Work.requireMyClass(store, a, h.classId);
        int type = req.intParam("type", 0);
        List<JsonObject> rows = new ArrayList<>();
        for (HomeworkJob j : h.jobs) {
            boolean done = j.status == 2;
            if ((type == 1 && done) || (type == 2 && !done)) {
                continue;
            }
            Student s = Work.student(store, j.studentId);
            JsonObject x = new JsonObject();
            x.addProperty("avatar", s == null ? "" : store.fileUrl(s.avatar));
            x.addProperty("name", s == null ? "" : s.name);
            x.addProperty("is_finish", done ? 1 : 0);
            rows.add(x);
        }
        int finished = Work.finishedCount(h);
        JsonObject o = new JsonObject();
        o.addProperty("student_num", h.jobs.size());
        o.addProperty("student_complete_num", finished);
        o.addProperty("student_uncomplete_num", h.jobs.size() - finished);
        JsonArray list = new JsonArray();
        for (JsonObject x : Work.page(rows, req.intParam("page", 1), req.intParam("page_size", 10))) {
            list.add(x);
        }
        o.add("student_complete_list", list);
        return o;
    }

    /** The author rates a done job: level 0..4 (A..E) and an optional comment. */
    private JsonElement evaluate(ApiRequest req) {
        Account a = req.user();
        int jobId = req.requiredId("job_id", "作业记录不存在");
        HomeworkJob j = store.job(jobId);
        Homework h = store.homeworkOfJob(jobId);
        if (j == null || h == null) {
            throw ApiException.bad("作业记录不存在");
        }
        if (h.creatorUserId != a.userId) {
            throw ApiException.bad("只有布置作业的老师可以评价");
        }
        if (j.status != 2) {
            throw ApiException.bad("该学生尚未完成作业");
        }
        String rawLevel = req.str("evaluate_level");
        int level = req.intParam("evaluate_level", -1);
        if (rawLevel == null || level < 0 || level > 4) {
            throw ApiException.bad("请选择评价等级");
        }
        String comment = req.str("evaluate_content");
        if (comment != null && comment.codePointCount(0, comment.length()) > 200) {
            throw ApiException.bad("评语不能超过200个字");
        }
        j.evaluateLevel = level;
        j.evaluateContent = comment == null ? "" : comment.trim();
        return null;
    }

    // ---- class task feed ----

    private static final class FeedItem {
        final int tip;
        final int taskId;
        final long key;
        final JsonObject json;

        FeedItem(int tip, int taskId, long key, JsonObject json) {
            this.tip = tip;
            this.taskId = taskId;
            this.key = key;
            this.json = json;
        }
    }

    /** The class's tasks the teacher has not dismissed, newest first (pending ones by creation). */
    private List<FeedItem> feedItems(Account a, SchoolClass c) {
        List<FeedItem> items = new ArrayList<>();
        for (Homework h : store.homeworkList()) {
            if (h.classId == c.classId && Work.visible(store, a, h)) {
                items.add(new FeedItem(TIP_HOMEWORK, h.taskId, sortKey(h), WorkViews.homeworkInfo(store, h)));
            }
        }
        for (Exam e : store.examList()) {
            if (!e.classIds.contains(c.classId)) {
                continue;
            }
            if (Work.visible(store, a, e)) {
                long key = Work.isPublished(store, e) ? e.releaseTime : e.createTime;
                items.add(new FeedItem(TIP_EXAM, e.taskId, key, WorkViews.examInfo(store, e, c)));
            }
            if (Work.scoresOut(store, e)) {
                items.add(new FeedItem(TIP_SCORE, e.scoreTaskId, e.scoreReleaseTime,
                        WorkViews.achievementInfo(store, e, c)));
            }
        }
        for (CourseDispatch d : store.courseDispatches()) {
            if (d.classId == c.classId && d.createTime <= store.now()) {
                JsonObject json = Timetables.dispatchRecord(store, d);
                if (json != null) {
                    items.add(new FeedItem(TIP_SCHEDULE, d.taskId, d.createTime, json));
                }
            }
        }
        items.removeIf(i -> store.taskRead(a.userId, i.taskId));
        items.sort(Comparator.comparingLong((FeedItem i) -> -i.key).thenComparingInt(i -> -i.taskId));
        return items;
    }

    /** WorkStudioModel: one page of the class's feed split by kind, and unread counts per card. */
    private JsonElement feed(ApiRequest req) {
        Account a = req.user();
        SchoolClass c = Work.requireMyClass(store, a, req.requiredId("class_id", "请选择班级"));
        List<FeedItem> all = feedItems(a, c);
        JsonArray homework = new JsonArray();
        JsonArray exams = new JsonArray();
        JsonArray scores = new JsonArray();
        JsonArray courses = new JsonArray();
        for (FeedItem i : Work.page(all, req.intParam("page", 1), FEED_PAGE_SIZE)) {
            switch (i.tip) {
                case TIP_HOMEWORK:
                    homework.add(i.json);
                    break;
                case TIP_EXAM:
                    exams.add(i.json);
                    break;
                case TIP_SCORE:
                    scores.add(i.json);
                    break;
                default:
                    courses.add(i.json);
                    break;
            }
        }
        JsonObject o = new JsonObject();
        o.add("homework_list", homework);
        o.add("exam_list", exams);
        o.add("course_dispatch_list", courses);
        o.add("exam_score_list", scores);
        JsonArray tips = new JsonArray();
        for (int tip : new int[]{TIP_HOMEWORK, TIP_SCHEDULE, TIP_EXAM, TIP_SCORE}) {
            int n = 0;
            for (FeedItem i : all) {
                if (i.tip == tip) {
                    n++;
                }
            }
            JsonObject t = new JsonObject();
            t.addProperty("type", tip);
            t.addProperty("num", n);
            tips.add(t);
        }
        o.add("nav_tip_list", tips);
        return o;
    }

    /** Dismisses a feed item for this teacher. */
    private JsonElement read(ApiRequest req) {
        Account a = req.user();
        int taskId = req.requiredId("task_id", "任务不存在");
        if (!taskVisible(a, taskId)) {
            throw ApiException.bad("任务不存在");
        }
        store.markTaskRead(a.userId, taskId);
        return null;
    }

    private boolean taskVisible(Account a, int taskId) {
        for (SchoolClass c : store.classes()) {
            if (!Work.inClass(store, a, c)) {
                continue;
            }
            for (Homework h : store.homeworkList()) {
                if (h.taskId == taskId && h.classId == c.classId && Work.visible(store, a, h)) {
                    return true;
                }
            }
            for (Exam e : store.examList()) {
                if (e.classIds.contains(c.classId) && ((e.taskId == taskId && Work.visible(store, a, e))
                        || (e.scoreTaskId == taskId && Work.scoresOut(store, e)))) {
                    return true;
                }
            }
            for (CourseDispatch d : store.courseDispatches()) {
                if (d.taskId == taskId && d.classId == c.classId) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Class statistics (the app has no reader for it yet): members and work in numbers. */
    private JsonElement classData(ApiRequest req) {
        Account a = req.user();
        SchoolClass c = Work.requireMyClass(store, a, req.requiredId("class_id", "请选择班级"));
        JsonObject o = ClassHandlers.counts(store, c);
        int homework = 0;
        int exams = 0;
        for (Homework h : store.homeworkList()) {
            if (h.classId == c.classId && Work.isPublished(store, h)) {
                homework++;
            }
        }
        for (Exam e : store.examList()) {
            if (e.classIds.contains(c.classId) && Work.isPublished(store, e)) {
                exams++;
            }
        }
        o.addProperty("class_id", c.classId);
        o.addProperty("homework_num", homework);
        o.addProperty("exam_num", exams);
        return o;
    }

    // ---- school lists ----

    /** ClassModel list: the school's own classes. */
    private JsonElement classList(ApiRequest req) {
        req.user();
        String schoolId = req.required("school_id", "请选择学校");
        if (store.school(schoolId) == null) {
            throw ApiException.bad("学校不存在");
        }
        JsonArray out = new JsonArray();
        for (SchoolClass c : store.classes()) {
            if (Work.isSelfBuilt(c) || !schoolId.equals(c.schoolId)) {
                continue;
            }
            JsonObject o = ClassHandlers.counts(store, c);
            Teacher head = store.teacher(c.headmasterTeacherId);
            o.addProperty("class_id", c.classId);
            o.addProperty("class_name", c.className);
            o.addProperty("headmaster_name", head == null ? "" : head.name);
            o.addProperty("group_id", c.groupId == null ? "" : c.groupId);
            out.add(o);
        }
        return out;
    }

    /** SubjectModel list: the school's subjects taught in the class (all of them for class 0). */
    private JsonElement subjectList(ApiRequest req) {
        req.user();
        String schoolId = req.required("school_id", "请选择学校");
        if (store.school(schoolId) == null) {
            throw ApiException.bad("学校不存在");
        }
        int classId = req.intParam("class_id", 0);
        Set<Integer> taught = null;
        if (classId > 0) {
            SchoolClass c = Work.requireClass(store, classId);
            if (!schoolId.equals(c.schoolId)) {
                throw ApiException.bad("班级不属于该学校");
            }
            taught = new LinkedHashSet<>();
            for (Teacher t : store.teachers()) {
                for (Position p : t.positions) {
                    if (p.classId == classId && p.subjectId != 0) {
                        taught.add(p.subjectId);
                    }
                }
            }
            Model.Timetable tt = store.timetable(classId);
            if (tt != null) {
                for (List<Integer> day : tt.days) {
                    for (Integer s : day) {
                        if (s != null && s != 0) {
                            taught.add(s);
                        }
                    }
                }
            }
        }
        JsonArray out = new JsonArray();
        for (Subject s : store.subjects()) {
            if (schoolId.equals(s.schoolId) && (taught == null || taught.contains(s.subjectId))) {
                JsonObject o = new JsonObject();
                o.addProperty("subject_id", s.subjectId);
                o.addProperty("subject_name", s.subjectName);
                out.add(o);
            }
        }
        return out;
    }
}
