/*
 * A Gson model of an exam that also serves as an IWorkTask with the fixed task type 4. The status
 * and release time fields are shared. setStatus and setTaskStatus write the same status, and
 * setReleaseTime also changes what getTaskReleaseTime returns, so feed and list code see each
 * other's local updates. scoreStatus is separate from status, so an exam can be finished while its
 * scores are not out. Missing numbers stay 0; the subject list defaults to empty.
 */
package com.obvetec.school.module.work_study.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * An exam in the work-studio feed or the exam list. type: 1 unit test, 2 unified exam. status: 0
 * scheduled, 1 published, 2 finished. scoreStatus 1 means scores are out. Times are epoch
 * milliseconds.
 */
public class ExamInfo implements IWorkTask {

    /**
     * Task type of exams in the work-studio feed (the test card's tip type).
     */
    private static final int TASK_TYPE = 4;

    /**
     * task_id is what getTaskId reports; exam_id is the separate id read through getExamId.
     */
    @SerializedName("task_id")
    private int taskId;
    @SerializedName("exam_id")
    private int examId;
    private int type;
    /**
     * One field backs both getStatus and getTaskStatus.
     */
    private int status;
    @SerializedName("score_status")
    private int scoreStatus;
    private String title;
    private String content;
    @SerializedName("creator_name")
    private String creatorName;
    @SerializedName("release_time")
    private long releaseTime;
    /**
     * Read only through getTaskCreateTime.
     */
    @SerializedName("create_time")
    private long createTime;
    @SerializedName("total_num")
    private int totalNum;
    /**
     * Sign counts come as pairs of done so far and total, one pair for students and one for
     * guardians. For example, 12 of 40 students would arrive as 12 and 40.
     */
    @SerializedName("student_sign_num")
    private int studentSignNum;
    @SerializedName("total_student_sign_num")
    private int totalStudentSignNum;
    @SerializedName("guardian_sign_num")
    private int guardianSignNum;
    @SerializedName("total_guardian_sign_num")
    private int totalGuardianSignNum;
    @SerializedName("class_num")
    private int classNum;
    @SerializedName("grade_num")
    private int gradeNum;
    /**
     * Gson builds the object through the implicit no-arg constructor, so this empty list remains
     * when the reply has no subject_list key.
     */
    @SerializedName("subject_list")
    private List<ExamSubject> subjectList = new ArrayList<>();

    public int getExamId() {
        return examId;
    }

    public int getType() {
        return type;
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

    public int getScoreStatus() {
        return scoreStatus;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public String getCreatorName() {
        return creatorName;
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

    public int getTotalNum() {
        return totalNum;
    }

    public int getStudentSignNum() {
        return studentSignNum;
    }

    public int getTotalStudentSignNum() {
        return totalStudentSignNum;
    }

    public int getGuardianSignNum() {
        return guardianSignNum;
    }

    public int getTotalGuardianSignNum() {
        return totalGuardianSignNum;
    }

    public int getClassNum() {
        return classNum;
    }

    public int getGradeNum() {
        return gradeNum;
    }

    /**
     * The subjects, which the service sorts by start time. Empty when the reply had none.
     */
    public List<ExamSubject> getSubjectList() {
        return subjectList;
    }

    @Override
    public int getTaskId() {
        return taskId;
    }

    @Override
    public int getTaskType() {
        // Constant, so every exam counts as task type 4.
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
