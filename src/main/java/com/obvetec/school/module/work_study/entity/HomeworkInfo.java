/*
 * A Gson model of a homework that also serves as an IWorkTask with the fixed task type 1. The
 * status and release time fields are shared, so setStatus and setTaskStatus write the same value
 * and setReleaseTime changes getTaskReleaseTime. The deadline can arrive under either of two JSON
 * keys. getTotalClassName builds the grade and class label from the three grade and class fields.
 * Missing numbers stay 0 and missing strings stay null.
 */
package com.obvetec.school.module.work_study.entity;

import com.google.gson.annotations.SerializedName;
import com.obvetec.school.utils.CommonStrUtil;

/**
 * A homework in the work-studio feed or the homework list. status: 0 scheduled, 1 published, 2
 * past the deadline, 3 finished. Times are epoch milliseconds.
 */
public class HomeworkInfo implements IWorkTask {

    /**
     * Task type of homework in the work-studio feed (the homework card's tip type).
     */
    private static final int TASK_TYPE = 1;

    /**
     * task_id is what getTaskId reports; homework_id is the separate id read through
     * getHomeworkId.
     */
    @SerializedName("task_id")
    private int taskId;
    @SerializedName("homework_id")
    private int homeworkId;
    private String title;
    private String content;
    /**
     * One field backs both getStatus and getTaskStatus.
     */
    private int status;
    /**
     * The total, finished and signed counts are plain numbers from the reply and are not checked
     * against each other.
     */
    @SerializedName("total_num")
    private int totalNum;
    @SerializedName("finish_num")
    private int finishNum;
    @SerializedName("sign_num")
    private int signNum;
    @SerializedName("creator_name")
    private String creatorName;
    /**
     * 1 images, 2 voice, 3 video; anything else means text only.
     */
    @SerializedName("attachment_type")
    private int attachmentType;
    @SerializedName("release_time")
    private long releaseTime;
    /**
     * Gson fills endTime from "deadline_time" or "end_time". When both are present, the one
     * processed last wins.
     */
    @SerializedName(value = "deadline_time", alternate = {"end_time"})
    private long endTime;
    /**
     * Read only through getTaskCreateTime.
     */
    @SerializedName("create_time")
    private long createTime;
    @SerializedName("subject_name")
    private String subjectName;
    @SerializedName("grade_name")
    private String gradeName;
    /**
     * gradeNum and classNum reach getTotalClassName as they are, 0 when missing from the reply.
     */
    @SerializedName("grade_num")
    private int gradeNum;
    @SerializedName("class_num")
    private int classNum;

    public int getHomeworkId() {
        return homeworkId;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Writes the same field as setTaskStatus.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public int getTotalNum() {
        return totalNum;
    }

    public int getFinishNum() {
        return finishNum;
    }

    public int getSignNum() {
        return signNum;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public int getAttachmentType() {
        return attachmentType;
    }

    public long getReleaseTime() {
        return releaseTime;
    }

    /**
     * Also changes getTaskReleaseTime.
     */
    public void setReleaseTime(long releaseTime) {
        this.releaseTime = releaseTime;
    }

    /**
     * The deadline.
     */
    public long getEndTime() {
        return endTime;
    }

    public String getSubjectName() {
        return subjectName;
    }

    /**
     * Grade and class label without brackets, e.g. grade name + "3" + class word.
     */
    public String getTotalClassName() {
        // A null grade name is passed as an empty string.
        return CommonStrUtil.INSTANCE.packageTotalClassName(
                gradeName == null ? "" : gradeName, gradeNum, classNum, false);
    }

    @Override
    public int getTaskId() {
        return taskId;
    }

    @Override
    public int getTaskType() {
        // Constant, so every homework counts as task type 1.
        return TASK_TYPE;
    }

    @Override
    public int getTaskStatus() {
        return status;
    }

    @Override
    public void setTaskStatus(int status) {
        // Writes the same field as setStatus, on this local object only.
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
