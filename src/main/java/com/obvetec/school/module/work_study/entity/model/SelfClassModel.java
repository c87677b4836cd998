package com.obvetec.school.module.work_study.entity.model;

import com.google.gson.annotations.SerializedName;

/**
 * A self-built class found by its join command (or named in a class notice push).
 */
public class SelfClassModel {

    @SerializedName("class_id")
    private int classId;
    @SerializedName("class_name")
    private String className;
    @SerializedName("headmaster_name")
    private String headmasterName;

    public int getClassId() {
        return classId;
    }

    public String getClassName() {
        return className;
    }

    public String getHeadmasterName() {
        return headmasterName;
    }
}
