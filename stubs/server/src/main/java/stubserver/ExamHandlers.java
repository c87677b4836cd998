// Part of the stand-in server (school server, chat server with MQTT broker, storage, SMS gateway).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import stubserver.Model.Account;
import stubserver.Model.Exam;
import stubserver.Model.ExamSubject;
import stubserver.Model.SchoolClass;

/**
 * Exams (api_school/exam/*) and their results (api_school/exam_score/*). A teacher sets unit
 * tests (type 1: one class, one subject); unified exams (type 2) come from the school office in
 * the seed. An exam with a release time in the future is pending and seen only by its author
 * until then or until exam/immediate. Results are computed by {@link Reports} from the entered
 * scores once they are published.
 */
final class ExamHandlers {

    private final Store store;

    ExamHandlers(Store store) {
        this.store = store;
    }

    void register(Router r) {
        r.post("api_school/exam/add", req -> save(req, false));
        r.post("api_school/exam/edit", req -> save(req, true));
        r.post("api_school/exam/delete", this::delete);
        r.post("api_school/exam/getDataById", this::detail);
        r.post("api_school/exam/getList", this::list);
        r.post("api_school/exam/immediate", this::immediate);
        r.post("api_school/exam_score/getList", this::scoreList);
        r.post("api_school/exam_score/getExamSubject", this::examSubjects);
        r.post("api_school/exam_score/getReportDetail", this::reportDetail);
        r.post("api_school/exam_score/getScoreReport", this::scoreReport);
    }

    private Exam visibleExam(Account a, int examId) {
        Exam e = store.exam(examId);
        if (e == null || !Work.visible(store, a, e) || Work.myExamClass(store, a, e) == null) {
            throw ApiException.bad("考试不存在");
        }
        return e;
    }

    private Exam ownPendingExam(Account a, int examId, String notMine) {
        Exam e = visibleExam(a, examId);
        if (e.creatorUserId != a.userId) {
            throw ApiException.bad(notMine);
        }
        return e;
    }

    /** exam/add and exam/edit: a unit test of one subject for the class (or chosen students). */
    private JsonElement save(ApiRequest req, boolean edit) {
        Account a = req.user();
        Exam e;
        if (edit) {
            e = ownPendingExam(a, req.requiredId("exam_id", "考试不存在"), "只能编辑自己发布的考试");
            if (Work.isPublished(store, e)) {
                throw ApiException.bad("考试已发布，不能编辑");
            }
        } else {
            e = new Exam();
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
        String title = req.required("title", "请输入考试标题");
        if (title.codePointCount(0, title.length()) > 50) {
            throw ApiException.bad("考试标题不能超过50个字");
        }
        int score = req.intParam("score", 0);
        if (score <= 0 || score > 1000) {
            throw ApiException.bad("请输入正确的总分");
        }
        long now = store.now();
        long start = req.longParam("start_time", 0);
        long end = req.longParam("end_time", 0);
        if (start <= 0 || end <= 0) {
            throw ApiException.bad("请选择考试时间");
        }
        if (start >= end) {
            throw ApiException.bad("结束时间不能早于开始时间");
        }
        if (end <= now) {
            throw ApiException.bad("考试时间不能早于当前时间");
        }
        long release = req.longParam("release_time", 0);
        if (release <= now) {
            release = now;
        }
        if (release > start) {
            throw ApiException.bad("开始时间不能小于发布时间");
        }
        int isGroup = req.intParam("is_group", 1) == 1 ? 1 : 0;
        String receivers = isGroup == 1 ? "" : HomeworkHandlers.normalizeIds(req.str("receiver_ids"));
        if (isGroup == 0) {
            if (receivers.isEmpty()) {
                throw ApiException.bad("请选择接收人");
            }
            Work.studentsOfImids(store, classId, receivers);
        }
        e.type = 1;
        e.classIds.clear();
        e.classIds.add(classId);
        e.title = title;
        e.content = req.str("content") == null ? "" : req.str("content");
        e.releaseTime = release;
        e.isGroup = isGroup;
        e.receiverIds = receivers;
        e.subjects.clear();
        ExamSubject s = new ExamSubject();
        s.subjectId = subjectId;
        s.startTime = start;
        s.endTime = end;
        s.score = score;
        e.subjects.add(s);
        e.signs.clear();
        if (!edit) {
            e.creatorUserId = a.userId;
            e.createTime = now;
            store.addExam(e);
        }
        if (Work.isPublished(store, e)) {
            store.classNotice(classId, 104, e.creatorUserId);
        }
        return null;
    }

    private JsonElement delete(ApiRequest req) {
        Account a = req.user();
        Exam e = ownPendingExam(a, req.requiredId("exam_id", "考试不存在"), "只能删除自己发布的考试");
        store.removeExam(e.examId);
        return null;
    }

    private JsonElement immediate(ApiRequest req) {
        Account a = req.user();
        Exam e = ownPendingExam(a, req.requiredId("exam_id", "考试不存在"), "只能发布自己的考试");
        if (Work.isPublished(store, e)) {
            throw ApiException.bad("考试已发布");
        }
        if (Work.lastEnd(e) <= store.now()) {
            throw ApiException.bad("考试时间已过，无法发布");
        }
        e.releaseTime = store.now();
        for (int classId : e.classIds) {
            store.classNotice(classId, 104, e.creatorUserId);
        }
        return null;
    }

    private JsonElement detail(ApiRequest req) {
        Account a = req.user();
        Exam e = visibleExam(a, req.requiredId("exam_id", "考试不存在"));
        return WorkViews.examDetail(store, e, Work.myExamClass(store, a, e));
    }

    /** One page (10) of the class's exams: type 0 all, 1 not published, 2 published. Newest first. */
    private JsonElement list(ApiRequest req) {
        Account a = req.user();
        SchoolClass c = Work.requireMyClass(store, a, req.requiredId("class_id", "请选择班级"));
        int type = req.intParam("type", 0);
        int subjectId = req.intParam("subject_id", 0);
        List<Exam> all = new ArrayList<>();
        for (Exam e : store.examList()) {
            if (!e.classIds.contains(c.classId) || !Work.visible(store, a, e)) {
                continue;
            }
            if (subjectId != 0 && !Reports.hasSubject(e, subjectId)) {
                continue;
            }
            boolean published = Work.isPublished(store, e);
            if ((type == 1 && published) || (type == 2 && !published)) {
                continue;
            }
            all.add(e);
        }
        all.sort(Comparator.comparingLong((Exam e) -> -(Work.isPublished(store, e) ? e.releaseTime : e.createTime))
                .thenComparingInt(e -> -e.examId));
        JsonArray out = new JsonArray();
        for (Exam e : Work.page(all, req.intParam("page", 1), req.intParam("page_size", 10))) {
            out.add(WorkViews.examInfo(store, e, c));
        }
        return out;
    }

    // ---- results ----

    /** The exam with published scores, seen from a class of the caller's (class_id). */
    private Exam scoredExam(Account a, int examId, SchoolClass c) {
        Exam e = store.exam(examId);
        if (e == null || !e.classIds.contains(c.classId) || !Work.isPublished(store, e)) {
            throw ApiException.bad("考试不存在");
        }
        if (!Work.scoresOut(store, e)) {
            throw ApiException.bad("成绩尚未发布");
        }
        return e;
    }

    /** AchievementInfo list: the class's exams whose scores are out, latest report first. */
    private JsonElement scoreList(ApiRequest req) {
        Account a = req.user();
        SchoolClass c = Work.requireMyClass(store, a, req.requiredId("class_id", "请选择班级"));
        List<Exam> all = new ArrayList<>();
        for (Exam e : store.examList()) {
            if (e.classIds.contains(c.classId) && Work.scoresOut(store, e)) {
                all.add(e);
            }
        }
        all.sort(Comparator.comparingLong((Exam e) -> -e.scoreReleaseTime).thenComparingInt(e -> -e.examId));
        JsonArray out = new JsonArray();
        for (Exam e : Work.page(all, req.intParam("page", 1), req.intParam("page_size", 10))) {
            out.add(WorkViews.achievementInfo(store, e, c));
        }
        return out;
    }

    /** ExamSubjectModel list of an exam, earliest first. */
    private JsonElement examSubjects(ApiRequest req) {
        Account a = req.user();
        Exam e = store.exam(req.requiredId("exam_id", "考试不存在"));
        if (e == null || !Work.isPublished(store, e) || Work.myExamClass(store, a, e) == null) {
            throw ApiException.bad("考试不存在");
        }
        JsonArray out = new JsonArray();
        for (ExamSubject s : Reports.sortedSubjects(e)) {
            JsonObject o = new JsonObject();
            o.addProperty("subject_id", s.subjectId);
            o.addProperty("subject_name", Work.subjectName(store, s.subjectId));
            out.add(o);
        }
        return out;
    }

    private int subjectOf(ApiRequest req, Exam e) {
        int subjectId = req.intParam("subject_id", 0);
        if (!Reports.hasSubject(e, subjectId)) {
            throw ApiException.bad("该考试没有这个科目");
        }
        return subjectId;
    }

    /** AchievementDetailModel of the class in one subject (0: all subjects). */
    private JsonElement reportDetail(ApiRequest req) {
        Account a = req.user();
        SchoolClass c = Work.requireMyClass(store, a, req.requiredId("class_id", "请选择班级"));
        Exam e = scoredExam(a, req.requiredId("exam_id", "考试不存在"), c);
        return Reports.detail(store, e, c, subjectOf(req, e));
    }

    /** ScoreInfo list: one page of the class's students by rank. */
    private JsonElement scoreReport(ApiRequest req) {
        Account a = req.user();
        SchoolClass c = Work.requireMyClass(store, a, req.requiredId("class_id", "请选择班级"));
        Exam e = scoredExam(a, req.requiredId("exam_id", "考试不存在"), c);
        List<JsonObject> rows = Reports.scoreReport(store, e, c, subjectOf(req, e));
        JsonArray out = new JsonArray();
        for (JsonObject o : Work.page(rows, req.intParam("page", 1), req.intParam("page_size", 20))) {
            out.add(o);
        }
        return out;
    }
}
