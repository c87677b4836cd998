/*
 * A Gson model of a published score report that also serves as an IWorkTask in the work-studio
 * feed. Its task type is always 5, whatever the reply holds. The status field backs both
 * getTaskStatus and setTaskStatus. releaseTime is also the task release time, and createTime is
 * readable only through getTaskCreateTime. Missing numbers stay 0, while a missing title, creator
 * or subject list stays null.
 */
package com.obvetec.school.module.work_study.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A published exam score report. type: 1 unit test, 2 unified exam. subjectList holds subject
 * names. Times are epoch milliseconds.
 */
public class AchievementInfo implements IWorkTask {

    /**
     * Task type of score reports in the work-studio feed (the achievement card's tip type).
     */
    private static final int TASK_TYPE = 5;

    /**
     * task_id is what getTaskId reports to the feed; exam_id is a separate id read through
     * getExamId.
     */
    @SerializedName("task_id")
    private int taskId;
    @SerializedName("exam_id")
    private int examId;
    private int type;
    /**
     * Has no getter of its own; it is read and written only through the IWorkTask status methods.
     */
    private int status;
    private String title;
    @SerializedName("creator_name")
    private String creatorName;
    @SerializedName("subject_id")
    private int subjectId;
    @SerializedName("subject_list")
    private List<String> subjectList;
    @SerializedName("grade_num")
    private int gradeNum;
    @SerializedName("class_num")
    private int classNum;
    @SerializedName("start_time")
    private long startTime;
    @SerializedName("end_time")
    private long endTime;
    @SerializedName("release_time")
    private long releaseTime;
    /**
     * Read only through getTaskCreateTime.
     */
    @SerializedName("create_time")
    private long createTime;

    public int getExamId() {
        return examId;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public List<String> getSubjectList() {
        return subjectList;
    }

    public int getGradeNum() {
        return gradeNum;
    }

    public int getClassNum() {
        return classNum;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getReleaseTime() {
        return releaseTime;
    }

    @Override
    public int getTaskId() {
        return taskId;
    }

    @Override
    public int getTaskType() {
        // Constant, so every report counts as task type 5.
        return TASK_TYPE;
    }

    @Override
    public int getTaskStatus() {
        return status;
    }

    @Override
    public void setTaskStatus(int status) {
        // Changes only this local object.
        this.status = status;
    }

    @Override
    public long getTaskReleaseTime() {
        return releaseTime;
    }

    @Override
    public long getTaskCreateTime() {
        return createTime;
    }
}
