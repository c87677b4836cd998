/*
 * Gson-mapped payload with one list for each kind: exams, homework, course dispatch records, exam
 * scores and nav tips. mWorkTaskList has no annotation and holds items typed by IWorkTask, so
 * entries of different task kinds can share it.
 */
package com.obvetec.school.module.work_study.entity.model;

import com.google.gson.annotations.SerializedName;
import com.obvetec.school.module.work_study.entity.AchievementInfo;
import com.obvetec.school.module.work_study.entity.ExamInfo;
import com.obvetec.school.module.work_study.entity.HomeworkInfo;
import com.obvetec.school.module.work_study.entity.IWorkTask;

import java.util.ArrayList;
import java.util.List;

public class WorkStudioModel {

    /**
     * Each annotated list stays null when its key is absent from the JSON, so callers must
     * null-check it.
     */
    @SerializedName("exam_list")
    private List<ExamInfo> mExamInfoList;
    @SerializedName("homework_list")
    private List<HomeworkInfo> mHomeworkList;
    @SerializedName("course_dispatch_list")
    private List<ScheduleRepRecordModel> mCourseScheduleList;
    @SerializedName("exam_score_list")
    private List<AchievementInfo> mExamScoreList;
    @SerializedName("nav_tip_list")
    private List<NavTipModel> navTipModelList;

    /**
     * Unlike the annotated lists, this one starts as an empty ArrayList, so getWorkTaskList stays
     * non-null until setWorkTaskList passes null.
     */
    private List<IWorkTask> mWorkTaskList = new ArrayList<>();

    public List<ExamInfo> getExamList() {
        return mExamInfoList;
    }

    public void setExamList(List<ExamInfo> examList) {
        mExamInfoList = examList;
    }

    /**
     * Returns the held list itself, so callers that add tasks change this model's contents.
     */
    public List<IWorkTask> getWorkTaskList() {
        return mWorkTaskList;
    }

    public void setWorkTaskList(List<IWorkTask> workTaskList) {
        mWorkTaskList = workTaskList;
    }

    public List<HomeworkInfo> getHomeworkList() {
        return mHomeworkList;
    }

    public void setHomeworkList(List<HomeworkInfo> homeworkList) {
        mHomeworkList = homeworkList;
    }

    public List<NavTipModel> getNavTipModelList() {
        return navTipModelList;
    }

    public void setNavTipModelList(List<NavTipModel> navTipModelList) {
        this.navTipModelList = navTipModelList;
    }

    public List<ScheduleRepRecordModel> getCourseScheduleList() {
        return mCourseScheduleList;
    }

    public void setCourseScheduleList(List<ScheduleRepRecordModel> mCourseScheduleList) {
        this.mCourseScheduleList = mCourseScheduleList;
    }

    public List<AchievementInfo> getExamScoreList() {
        return mExamScoreList;
    }

    public void setExamScoreList(List<AchievementInfo> mExamScoreList) {
        this.mExamScoreList = mExamScoreList;
    }
}
