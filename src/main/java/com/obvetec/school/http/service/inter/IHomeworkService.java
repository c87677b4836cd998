/*
 * Declares the class-work operations behind the study screens. These cover homework (publishing,
 * reading, grading, listing, deleting and completion status) and class membership (creating,
 * searching by command, applying, approving, exiting, dissolving, renaming and leader change).
 * Schedules, exams, scores and class statistics are declared here as well. Every method returns an
 * RxJava Single, so callers subscribe to receive the result or an error, and list calls take
 * explicit page arguments.
 */
package com.obvetec.school.http.service.inter;

import com.obvetec.school.module.work_study.entity.model.ClassModel;
import com.obvetec.school.base.model.HomeWorkCompleteModel;
import com.obvetec.school.base.model.SubjectModel;
import com.obvetec.school.module.work_study.entity.AchievementInfo;
import com.obvetec.school.module.work_study.entity.ClassScheduleInfo;
import com.obvetec.school.module.work_study.entity.ExamInfo;
import com.obvetec.school.module.work_study.entity.HomeworkInfo;
import com.obvetec.school.module.work_study.entity.ScoreInfo;
import com.obvetec.school.module.work_study.entity.model.AchievementDetailModel;
import com.obvetec.school.module.work_study.entity.model.ApplyInfoModel;
import com.obvetec.school.module.work_study.entity.model.ClassCreateCommandModel;
import com.obvetec.school.module.work_study.entity.model.ClassDataModel;
import com.obvetec.school.module.work_study.entity.model.ClassDetailModel;
import com.obvetec.school.module.work_study.entity.model.ExamInfoModel;
import com.obvetec.school.module.work_study.entity.model.ExamSubjectModel;
import com.obvetec.school.module.work_study.entity.model.GradeListModel;
import com.obvetec.school.module.work_study.entity.model.HomeworkInfoModel;
import com.obvetec.school.module.work_study.entity.model.ScheduleRepRecordModel;
import com.obvetec.school.module.work_study.entity.model.SelfClassModel;
import com.obvetec.school.module.work_study.entity.model.WorkStudioModel;
import com.obvetec.school.request.HomeWorkCompleteRequest;
import com.obvetec.school.request.HomeWorkListRequest;

import io.reactivex.rxjava3.core.Single;

import java.util.List;

public interface IHomeworkService {
    /**
     * Takes only an id, whereas sendHomeWork carries the full content, deadline and release time.
     */
    Single<Object> sendHomeWorkNow(int id);

    Single<Object> readTask(int id);

    Single<Object> evaluateHomework(int jobId, int level, String comment);

    Single<List<HomeworkInfo>> getHomeWorkList(HomeWorkListRequest homeWorkListRequest);

    Single<Object> deleteHomeWork(int id);

    Single<Object> cancelApply(int classId);

    Single<WorkStudioModel> getWorkStudioInfo(int classId, int page);

    Single<HomeWorkCompleteModel> getCompleteList(HomeWorkCompleteRequest homeWorkCompleteRequest);

    Single<HomeworkInfoModel> getHomeWorkDataById(int id);

    /**
     * homeworkId is a String while the subject and class ids are ints. friendIds and attachment
     * are each one String, so several values have to travel inside a single string.
     */
    Single<Object> sendHomeWork(String homeworkId, int subjectId, int classId, String title, String content, long deadlineTime, long releaseTime, int isGroup, String friendIds, int submit_type, int attachment_type, String attachment);

    Single<Object> dissolveClass(int id);

    Single<Object> exitClass(int id);

    Single<Object> setBuildClassName(int id, String class_name);

    Single<Object> applySelfClass(int classId, String teacherName);

    Single<Object> operateApplyRecord(int applyId, int status);

    /**
     * Looks a class up by a command string; createClass returns a ClassCreateCommandModel.
     */
    Single<SelfClassModel> searchSelfClass(String command);

    Single<ClassCreateCommandModel> createClass(int gradeId, String className);

    /**
     * school_id is a String here and in getSubjectList.
     */
    Single<List<ClassModel>> getClassList(String school_id);

    Single<List<GradeListModel>> getGradeList();

    Single<List<SubjectModel>> getSubjectList(String school_id, int class_id);

    Single<Object> changeClassLeader(int classId, int toUserId);

    /**
     * Paged with both page and pageSize, like getScheduleHistoryList, getAchievementList and
     * getScoreReport.
     */
    Single<List<ApplyInfoModel>> getApplyJoinClassList(int classId, int page, int pageSize);

    Single<ClassDetailModel> getClassDetail(int classId);

    /**
     * time is a long, and filterClassId is passed separately from classId, so the two can differ.
     */
    Single<ClassScheduleInfo> getScheduleInfo(int classId, long time, int type, int filterClassId);

    Single<List<ScheduleRepRecordModel>> getScheduleHistoryList(int classId, int page, int pageSize);

    /**
     * Takes a page number but no pageSize, unlike the other paged lists here.
     */
    Single<List<ExamInfo>> getExamList(int type, int classId, int subjectId, int page);

    Single<Object> deleteExam(int examId);

    Single<ExamInfoModel> getExamDataById(int id);

    Single<List<ExamSubjectModel>> getExamSubjectList(int examId);

    /**
     * releaseTime, startTime and endTime are all long. See the millisecond range note on
     * sendHomeWork.
     */
    Single<Object> sendExam(String examId, int subjectId, int classId, String title, String content, int score, long releaseTime, long startTime, long endTime, int isGroup, String receiverIds);

    Single<Object> sendExamNow(int exam_id);

    Single<List<AchievementInfo>> getAchievementList(int classId, int page, int pageSize);

    /**
     * Keyed by the same exam, class and subject triple as getAchievementDetail, but returned a
     * page at a time.
     */
    Single<List<ScoreInfo>> getScoreReport(int examId, int classId, int subjectId, int page, int pageSize);

    Single<AchievementDetailModel> getAchievementDetail(int examId, int classId, int subjectId);

    Single<ClassDataModel> getClassData(int classId);
}
