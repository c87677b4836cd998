/*
 * Maps the teaching-side endpoints onto Retrofit methods: class lists and details, to-do tasks and
 * class statistics, subjects, homework publishing and review, exams and score reports, self-built
 * class applications and membership changes, grade lists, course schedules and schedule-change
 * history. Every call is a POST, reads included, and each returns a Single typed with the model
 * the response is converted into. Calls that take only an id or school id send it as form fields
 * under @FormUrlEncoded, with int values written as decimal text; the rest hand a request object
 * or a raw Map to @Body for the configured converter to serialize.
 */
package com.obvetec.school.http.repository.remote;

import com.obvetec.school.module.work_study.entity.model.ClassModel;
import com.obvetec.school.base.model.HomeWorkCompleteModel;
import com.obvetec.school.base.model.SubjectModel;
import com.obvetec.school.module.work_study.entity.AchievementInfo;
import com.obvetec.school.module.work_study.entity.ExamInfo;
import com.obvetec.school.module.work_study.entity.HomeworkInfo;
import com.obvetec.school.module.work_study.entity.ScoreInfo;
import com.obvetec.school.module.work_study.entity.model.AchievementDetailModel;
import com.obvetec.school.module.work_study.entity.model.ApplyInfoModel;
import com.obvetec.school.module.work_study.entity.model.ClassCreateCommandModel;
import com.obvetec.school.module.work_study.entity.model.ClassDataModel;
import com.obvetec.school.module.work_study.entity.model.ClassDetailModel;
import com.obvetec.school.module.work_study.entity.model.ClassScheduleModel;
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
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface RemoteHomeWorkRepository {

    /**
     * 获取班级检索
     *
     * @param schoolId
     * @return
     */
    @POST("api_school/classes/getList")
    @FormUrlEncoded
    Single<List<ClassModel>> getClassList(@Field("school_id") String schoolId);

    /**
     * 获取教师的教学班和自建班
     */
    @POST("api_school/todo_task/getList")
    Single<WorkStudioModel> getWorkStudioInfo(@Body Map map);

    /**
     * 阅读未读消息
     */
    @POST("api_school/todo_task/read")
    @FormUrlEncoded
    Single<Object> readTask(@Field("task_id") int taskId);

    /**
     * 获取科目列表
     *
     * @param classId
     */
    @POST("api_school/subject/getList")
    @FormUrlEncoded
    Single<List<SubjectModel>> getSubjectList(@Field("school_id") String schoolId,
                                              @Field("class_id") int classId);

    /**
     * 发布作业
     */
    @POST("api_school/homework/add")
    Single<Object> sendHomeWork(@Body Map map);

    /**
     * 编辑作业
     */
    @POST("api_school/homework/edit")
    Single<Object> editHomeWork(@Body Map map);

    /**
     * 删除作业
     */
    @POST("api_school/homework/delete")
    @FormUrlEncoded
    Single<Object> deleteHomeWork(@Field("homework_id") int homework_id);

    /**
     * 获取作业列表
     */
    @POST("api_school/homework/getList")
    Single<List<HomeworkInfo>> getHomeWorkList(@Body HomeWorkListRequest homeWorkListRequest);

    /**
     * 获取作业详细
     */
    @POST("api_school/homework/getDataById")
    @FormUrlEncoded
    Single<HomeworkInfoModel> getHomeWorkDataById(@Field("homework_id") int homework_id);

    /**
     * 获取完成情况
     */
    @POST("api_school/homework/getCompleteList")
    Single<HomeWorkCompleteModel> getCompleteList(@Body HomeWorkCompleteRequest homeWorkCompleteRequest);

    /**
     * 提交评价
     */
    @POST("api_school/homework/evaluate")
    Single<Object> evaluateHomework(@Body Map map);

    /**
     * 立刻发布作业
     */
    @POST("api_school/homework/immediate")
    @FormUrlEncoded
    Single<Object> sendHomeWorkNow(@Field("homework_id") int homework_id);

    /**
     * 发布考试
     */
    @POST("api_school/exam/add")
    Single<Object> sendExam(@Body Map map);

    /**
     * 删除考试
     */
    @POST("api_school/exam/delete")
    Single<Object> deleteExam(@Body Map map);

    /**
     * 获取考试信息
     */
    @POST("api_school/exam/getDataById")
    Single<ExamInfoModel> getExamInfo(@Body Map map);

    /**
     * 编辑考试
     */
    @POST("api_school/exam/edit")
    Single<Object> editExam(@Body Map map);

    /**
     * 获取考试列表
     */
    @POST("api_school/exam/getList")
    Single<List<ExamInfo>> getExamList(@Body Map map);

    /**
     * 获取成绩单
     */
    @POST("api_school/exam_score/getScoreReport")
    Single<List<ScoreInfo>> getScoreReport(@Body Map map);

    /**
     * 立刻发布考试
     */
    @POST("api_school/exam/immediate")
    Single<Object> sendExamNow(@Body Map map);

    /**
     * 班级数据统计
     */
    @POST("api_school/todo_task/getClassData")
    @FormUrlEncoded
    Single<ClassDataModel> getClassData(@Field("class_id") int class_id);

    /**
     * 申请自建班级
     */
    @POST("api_school/self_build_class/apply")
    Single<Object> applySelfClass(@Body Map map);

    /**
     * 完善自建班级
     */
    @POST("api_school/self_build_class/edit")
    Single<Object> editBuildClass(@Body Map map);

    /**
     * 取消申请
     */
    @POST("api_school/self_build_class/cancelApply")
    Single<Object> cancelApply(@Body Map map);

    /**
     * 查询自建班级
     */
    @POST("api_school/self_build_class/search")
    Single<SelfClassModel> searchSelfClass(@Body Map map);

    /**
     * 解散班级
     */
    @POST("api_school/self_build_class/dissolveClass")
    Single<Object> dissolveClass(@Body Map map);

    /**
     * 退出班级
     */
    @POST("api_school/self_build_class/quitClass")
    Single<Object> exitClass(@Body Map map);

    /**
     * 转让班级
     */
    @POST("api_school/self_build_class/changeClassLeader")
    Single<Object> changeClassLeader(@Body Map map);

    /**
     * 创建自建班级申请
     */
    @POST("api_school/self_build_class/add")
    Single<ClassCreateCommandModel> createClass(@Body Map map);

    /**
     * 获取入班申请记录
     */
    @POST("api_school/self_build_class_apply/getList")
    Single<List<ApplyInfoModel>> getApplyJoinClassList(@Body Map map);

    /**
     * 操作申请记录
     */
    @POST("api_school/self_build_class_apply/operate")
    Single<Object> operateApplyRecord(@Body Map map);

    /**
     * 获取年级列表
     */
    @POST("api_school/self_build_class/getGradeList")
    Single<List<GradeListModel>> getGradeList(@Body Map map);

    /**
     * 获取班级详情
     */
    @POST("api_school/classes/getClassDetail")
    Single<ClassDetailModel> getClassDetail(@Body Map map);

    /**
     * 获取课程表
     */
    @POST("api_school/course/getList")
    Single<List<ClassScheduleModel>> getSchedule(@Body Map map);

    /**
     * 获取考试科目
     */
    @POST("api_school/exam_score/getExamSubject")
    Single<List<ExamSubjectModel>> getExamSubjectList(@Body Map map);

    /**
     * 获取某一科目的成绩报告详情列表
     */
    @POST("api_school/exam_score/getReportDetail")
    Single<AchievementDetailModel> getAchievementDetail(@Body Map map);

    /**
     * 成绩报告列表
     */
    @POST("api_school/exam_score/getList")
    Single<List<AchievementInfo>> getAchievementList(@Body Map map);

    /**
     * 调课历史记录
     */
    @POST("api_school/course/getDispatchList")
    Single<List<ScheduleRepRecordModel>> getScheduleHistoryList(@Body Map map);

}
