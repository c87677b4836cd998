// Part of the stand-in server (school server, chat server with MQTT broker, storage, SMS gateway).
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import stubserver.Model.Account;
import stubserver.Model.Exam;
import stubserver.Model.ExamSubject;
import stubserver.Model.Homework;
import stubserver.Model.HomeworkJob;
import stubserver.Model.SchoolClass;
import stubserver.Model.Student;

/**
 * The JSON shapes of homework and exams with exactly the keys of the app's models (HomeworkInfo,
 * HomeworkInfoModel, TaskStudentStatusModel, EvaluateModel, ExamInfo, ExamSubject,
 * ExamInfoModel, AchievementInfo).
 */
final class WorkViews {

    private WorkViews() {
    }

    /** Storage keys in a comma list become URLs; full URLs stay as they are. */
    static String urls(Store store, String list) {
        if (list == null || list.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (String item : list.split(",")) {
            String t = item.trim();
            if (t.isEmpty()) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append(',');
            }
            sb.append(store.fileUrl(t));
        }
        return sb.toString();
    }

    /** HomeworkInfo: one homework in the feed or the homework list. */
    static JsonObject homeworkInfo(Store store, Homework h) {
        SchoolClass c = store.schoolClass(h.classId);
        JsonObject o = new JsonObject();
        o.addProperty("task_id", h.taskId);
        o.addProperty("homework_id", h.homeworkId);
        o.addProperty("title", h.title);
        o.addProperty("content", h.content);
        o.addProperty("status", Work.homeworkStatus(store, h));
        o.addProperty("total_num", h.jobs.size());
        o.addProperty("finish_num", Work.finishedCount(h));
        o.addProperty("sign_num", Work.seenCount(h));
        o.addProperty("creator_name", Work.creatorName(store, h.creatorUserId));
        o.addProperty("attachment_type", h.attachmentType);
        o.addProperty("release_time", h.releaseTime);
        o.addProperty("deadline_time", h.deadlineTime);
        o.addProperty("create_time", h.createTime);
        o.addProperty("subject_name", Work.subjectName(store, h.subjectId));
        o.addProperty("grade_name", c == null || c.gradeName == null ? "" : c.gradeName);
        o.addProperty("grade_num", c == null ? 0 : c.gradeNum);
        o.addProperty("class_num", c == null ? 0 : c.classNum);
        return o;
    }

    /** HomeworkInfoModel: the homework with every student's state. */
    static JsonObject homeworkDetail(Store store, Homework h) {
        SchoolClass c = store.schoolClass(h.classId);
        Account creator = h.creatorUserId == 0 ? null : store.account(h.creatorUserId);
        JsonObject o = new JsonObject();
        o.addProperty("homework_id", h.homeworkId);
        o.addProperty("title", h.title);
        o.addProperty("content", h.content);
        o.addProperty("status", Work.homeworkStatus(store, h));
        o.addProperty("class_id", h.classId);
        o.addProperty("class_name", c == null ? "" : c.className);
        o.addProperty("class_num", c == null ? 0 : c.classNum);
        o.addProperty("grade_num", c == null ? 0 : c.gradeNum);
        o.addProperty("grade_name", c == null || c.gradeName == null ? "" : c.gradeName);
        o.addProperty("subject_id", h.subjectId);
        o.addProperty("subject_name", Work.subjectName(store, h.subjectId));
        o.addProperty("creator_name", Work.creatorName(store, h.creatorUserId));
        o.addProperty("creator_imid", creator == null || creator.imid == null ? "" : creator.imid);
        o.addProperty("release_time", h.releaseTime);
        o.addProperty("deadline_time", h.deadlineTime);
        o.addProperty("submit_type", h.submitType);
        o.addProperty("attachment_type", h.attachmentType);
        o.addProperty("attachment", urls(store, h.attachment));
        o.addProperty("friend_ids", h.isGroup == 1 ? "" : h.friendIds);
        JsonArray list = new JsonArray();
        for (HomeworkJob j : h.jobs) {
            list.add(job(store, h, j));
        }
        o.add("list", list);
        return o;
    }

    /** TaskStudentStatusModel of a homework job. */
    static JsonObject job(Store store, Homework h, HomeworkJob j) {
        Student s = Work.student(store, j.studentId);
        JsonObject o = new JsonObject();
        o.addProperty("job_id", j.jobId);
        o.addProperty("name", s == null ? "" : s.name);
        o.addProperty("operation_status", j.status);
        o.addProperty("update_time", j.updateTime);
        o.addProperty("submit_content", h.submitType == 4 ? j.submitContent : urls(store, j.submitContent));
        if (j.evaluateLevel < 0) {
            o.add("evaluate", JsonNull.INSTANCE);
        } else {
            JsonObject e = new JsonObject();
            e.addProperty("evaluate_level", j.evaluateLevel);
            e.addProperty("evaluate_content", j.evaluateContent);
            o.add("evaluate", e);
        }
        return o;
    }

    /** ExamSubject list, earliest first. */
    static JsonArray examSubjects(Store store, Exam e) {
        JsonArray list = new JsonArray();
        for (ExamSubject s : Reports.sortedSubjects(e)) {
            JsonObject x = new JsonObject();
            x.addProperty("subject_id", s.subjectId);
            x.addProperty("subject_name", Work.subjectName(store, s.subjectId));
            x.addProperty("start_time", s.startTime);
            x.addProperty("end_time", s.endTime);
            x.addProperty("score", s.score);
            list.add(x);
        }
        return list;
    }

    /** ExamInfo: the exam as one class sees it (its students' sign counts). */
    static JsonObject examInfo(Store store, Exam e, SchoolClass c) {
        List<Student> students = Work.examStudents(store, e, c.classId);
        int studentSigned = 0;
        int guardianSigned = 0;
        for (Student s : students) {
            Model.ExamSign sign = Work.sign(e, s.studentId);
            if (sign != null && sign.student) {
                studentSigned++;
            }
            if (sign != null && sign.guardian) {
                guardianSigned++;
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("task_id", e.taskId);
        o.addProperty("exam_id", e.examId);
        o.addProperty("type", e.type);
        o.addProperty("status", Work.examStatus(store, e));
        o.addProperty("score_status", Work.scoresOut(store, e) ? 1 : 0);
        o.addProperty("title", e.title);
        o.addProperty("content", e.content);
        o.addProperty("creator_name", Work.creatorName(store, e.creatorUserId));
        o.addProperty("release_time", e.releaseTime);
        o.addProperty("create_time", e.createTime);
        o.addProperty("total_num", students.size());
        o.addProperty("student_sign_num", studentSigned);
        o.addProperty("total_student_sign_num", students.size());
        o.addProperty("guardian_sign_num", guardianSigned);
        o.addProperty("total_guardian_sign_num", students.size());
        o.addProperty("class_num", c.classNum);
        o.addProperty("grade_num", c.gradeNum);
        o.add("subject_list", examSubjects(store, e));
        return o;
    }

    /** ExamInfoModel: the exam with each student's sign state (1 signed, 0 not). */
    static JsonObject examDetail(Store store, Exam e, SchoolClass c) {
        JsonObject o = new JsonObject();
        o.addProperty("type", e.type);
        o.addProperty("status", Work.examStatus(store, e));
        o.addProperty("title", e.title);
        o.addProperty("content", e.content);
        o.addProperty("class_id", c.classId);
        o.addProperty("class_name", c.className);
        o.addProperty("class_num", c.classNum);
        o.addProperty("grade_num", c.gradeNum);
        o.addProperty("grade_name", c.gradeName == null ? "" : c.gradeName);
        o.addProperty("creator_name", Work.creatorName(store, e.creatorUserId));
        o.addProperty("release_time", e.releaseTime);
        o.addProperty("friend_ids", e.isGroup == 1 ? "" : e.receiverIds);
        o.add("subject_list", examSubjects(store, e));
        JsonArray list = new JsonArray();
        for (Student s : Work.examStudents(store, e, c.classId)) {
            Model.ExamSign sign = Work.sign(e, s.studentId);
            boolean signed = sign != null && (sign.student || sign.guardian);
            JsonObject x = new JsonObject();
            x.addProperty("job_id", s.studentId);
            x.addProperty("name", s.name);
            x.addProperty("operation_status", signed ? 1 : 0);
            x.addProperty("update_time", sign == null ? 0 : sign.updateTime);
            x.addProperty("submit_content", "");
            x.add("evaluate", JsonNull.INSTANCE);
            list.add(x);
        }
        o.add("list", list);
        return o;
    }

    /** AchievementInfo: a published score report of the exam for one class. */
    static JsonObject achievementInfo(Store store, Exam e, SchoolClass c) {
        List<String> names = new ArrayList<>();
        for (ExamSubject s : Reports.sortedSubjects(e)) {
            names.add(Work.subjectName(store, s.subjectId));
        }
        JsonObject o = new JsonObject();
        o.addProperty("task_id", e.scoreTaskId);
        o.addProperty("exam_id", e.examId);
        o.addProperty("type", e.type);
        o.addProperty("status", 1);
        o.addProperty("title", e.title);
        o.addProperty("creator_name", Work.creatorName(store, e.creatorUserId));
        o.addProperty("subject_id", e.subjects.size() == 1 ? e.subjects.get(0).subjectId : 0);
        JsonArray list = new JsonArray();
        for (String n : names) {
            list.add(n);
        }
        o.add("subject_list", list);
        o.addProperty("grade_num", c.gradeNum);
        o.addProperty("class_num", c.classNum);
        o.addProperty("start_time", Work.firstStart(e));
        o.addProperty("end_time", Work.lastEnd(e));
        o.addProperty("release_time", e.scoreReleaseTime);
        o.addProperty("create_time", e.scoreReleaseTime);
        return o;
    }
}
