package com.obvetec.school.module.work_study.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A teacher's evaluation of a student's homework. Level 0 to 4 stands for A to E.
 */
public class EvaluateModel implements Serializable {

    @SerializedName("evaluate_level")
    private int evaluateLevel;
    @SerializedName("evaluate_content")
    private String evaluateContent;

    public int getEvaluateLevel() {
        return evaluateLevel;
    }

    public String getEvaluateContent() {
        return evaluateContent;
    }
}
