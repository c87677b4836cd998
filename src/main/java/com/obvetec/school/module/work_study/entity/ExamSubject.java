package com.obvetec.school.module.work_study.entity;

import com.google.gson.annotations.SerializedName;

/**
 * One subject of an exam with its time window (epoch milliseconds) and full score.
 */
public class ExamSubject {

    @SerializedName("subject_id")
    private int subjectId;
    @SerializedName("subject_name")
    private String subjectName;
    @SerializedName("start_time")
    private long startTime;
    @SerializedName("end_time")
    private long endTime;
    private int score;

    public int getSubjectId() {
        return subjectId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getScore() {
        return score;
    }

    /**
     * The subject name, so a subject can be passed on as display text ("" when unnamed).
     */
    @Override
    public String toString() {
        return subjectName == null ? "" : subjectName;
    }
}
