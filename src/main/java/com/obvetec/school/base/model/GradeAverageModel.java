package com.obvetec.school.base.model;

/**
 * One point of the grade-average line: the date label of the exam and the average score.
 */
public class GradeAverageModel {

    private String date;
    private float score;

    public String getDate() {
        return date;
    }

    public float getScore() {
        return score;
    }
}
