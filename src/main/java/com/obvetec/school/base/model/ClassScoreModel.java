package com.obvetec.school.base.model;

import com.google.gson.annotations.SerializedName;

/**
 * One score report row of a class. subjectType is a SubjectType value that picks the subject
 * badge colour; examTime is already formatted for display.
 */
public class ClassScoreModel {

    private String title;
    private String subject;
    private String publisher;
    @SerializedName("exam_time")
    private String examTime;
    @SerializedName("subject_type")
    private int subjectType;

    public String getTitle() {
        return title;
    }

    public String getSubject() {
        return subject;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getExamTime() {
        return examTime;
    }

    public int getSubjectType() {
        return subjectType;
    }
}
