package com.obvetec.school.base.model;

/**
 * One point of the class-average line: the date label of the exam and the average score.
 */
public class ClassAverageModel {

    private String date;
    private float score;

    public String getDate() {
        return date;
    }

    public float getScore() {
        return score;
    }
}
