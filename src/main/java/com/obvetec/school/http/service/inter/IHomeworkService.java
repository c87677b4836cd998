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

/**
 * These are class, homework, exam and score calls. Each returns a Single that emits one result or
 * an error. Calls typed Object carry no typed payload.
 */
public interface IHomeworkService {
    Single<Object> sendHomeWorkNow(int id);

    Single<Object> readTask(int id);

    Single<Object> evaluateHomework(int id, int score, String default_evaluation);

    Single<List<HomeworkInfo>> getHomeWorkList(HomeWorkListRequest homeWorkListRequest);

    Single<Object> deleteHomeWork(int id);

    Single<Object> cancelApply(int class_id);

    Single<WorkStudioModel> getWorkStudioInfo(int id, int school_id);

    Single<HomeWorkCompleteModel> getCompleteList(HomeWorkCompleteRequest homeWorkListRequest);

    Single<HomeworkInfoModel> getHomeWorkDataById(int id);

    /**
     * Times are milliseconds held in long. Int tops out at 2 147 483 647, about 24.8 days of
     * milliseconds at 86 400 000 per day, so an int would overflow.
     */
    Single<Object> sendHomeWork(String name, int subject_id, int id, String url, String image, long start_time_ms, long end_time_ms, int mode_commit, String content, int send_now, int remind, String remind_extra);

    Single<Object> dissolveClass(int id);

    Single<Object> exitClass(int id);

    Single<Object> setBuildClassName(int id, String class_name);

    Single<Object> applySelfClass(int class_id, String reason);

    Single<Object> operateApplyRecord(int id, int operate_type);

    Single<SelfClassModel> searchSelfClass(String search_words);

    Single<ClassCreateCommandModel> createClass(int school_id, String class_name);

    /**
     * school_id is a String here and in getSubjectList, while createClass and getWorkStudioInfo
     * take it as an int.
     */
    Single<List<ClassModel>> getClassList(String school_id);

    Single<List<GradeListModel>> getGradeList();

    Single<List<SubjectModel>> getSubjectList(String school_id, int grade_num);

    Single<Object> changeClassLeader(int classId, int leader_id);

    Single<List<ApplyInfoModel>> getApplyJoinClassList(int class_id, int page_type, int hasApproval);

    Single<ClassDetailModel> getClassDetail(int classId);

    Single<ClassScheduleInfo> getScheduleInfo(int classId, long start_time, int end_time, int send_now);

    Single<List<ScheduleRepRecordModel>> getScheduleHistoryList(int class_id, int last_id, int hasOpened);

    /**
     * offset and limit page the results, as they also do for achievement and score lists.
     */
    Single<List<ExamInfo>> getExamList(int classId, int type, int offset, int limit);

    Single<Object> deleteExam(int class_id);

    Single<ExamInfoModel> getExamDataById(int id);

    Single<List<ExamSubjectModel>> getExamSubjectList(int paperId);

    /**
     * start_time_ms, end_time_ms and limit_time are all long. See the millisecond range note on
     * sendHomeWork.
     */
    Single<Object> sendExam(String title, int paper_id, int classes_id, String channel, String need, int send_way, long start_time_ms, long end_time_ms, long limit_time, int send_now, String remark);

    Single<Object> sendExamNow(int exam_id);

    Single<List<AchievementInfo>> getAchievementList(int id, int offset, int limit);

    Single<List<ScoreInfo>> getScoreReport(int sort_type, int subject_id, int class_id, int offset, int limit);

    Single<AchievementDetailModel> getAchievementDetail(int class_id, int statis_id, int result_id);

    Single<ClassDataModel> getClassData(int classId);
}
