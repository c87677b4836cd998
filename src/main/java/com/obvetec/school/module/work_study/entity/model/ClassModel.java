/*
 * Gson-mapped class record holding the id, headmaster, student and teacher counts, display name
 * and group id. It also serves as a picker item labelled with its name. TaskSendInfoModel builds
 * instances by hand and sets only id, name and groupId.
 */
package com.obvetec.school.module.work_study.entity.model;

import com.google.gson.annotations.SerializedName;
import com.obvetec.sdk.picker.wheelview.interfaces.IPickerViewData;

/**
 * A class.
 */
public class ClassModel implements IPickerViewData {
    /**
     * The JSON key is class_id rather than id, while getId and setId keep the field name.
     */
    @SerializedName("class_id")
    private int id;
    /**
     * Has no annotation, so Gson maps cName only from a key that matches the field name exactly.
     */
    private String cName;
    /**
     * headMasterId is unannotated while headmasterName maps from headmaster_name, so a payload can
     * fill the name without the id.
     */
    private int headMasterId;
    @SerializedName(value = "headmaster_name")
    private String headmasterName;
    //总人数
    @SerializedName(value = "student_total_num")
    private int studentTotalNum;
    //绑定
    @SerializedName(value = "student_bind_num")
    private int studentBindNum;
    /**
     * studentNum and teacherNum are kept separate from the total and bind counts, and no count
     * here is derived from another.
     */
    private int studentNum;
    private int teacherNum;
    //绑定
    @SerializedName(value = "teacher_bind_num")
    private int teacherBindNum;
    //总人数
    @SerializedName(value = "teacher_total_num")
    private int teacherTotalNum;
    // Display name, also shown by the class picker
    @SerializedName(value = "class_name")
    private String name;
    // IM group of the class, used to pick task receivers
    @SerializedName(value = "group_id")
    private String groupId;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getcName() {
        return cName;
    }

    public void setcName(String cName) {
        this.cName = cName;
    }

    public int getHeadMasterId() {
        return headMasterId;
    }

    public void setHeadMasterId(int headMasterId) {
        this.headMasterId = headMasterId;
    }

    public int getStudentNum() {
        return studentNum;
    }

    public void setStudentNum(int studentNum) {
        this.studentNum = studentNum;
    }

    public int getTeacherNum() {
        return teacherNum;
    }

    public void setTeacherNum(int teacherNum) {
        this.teacherNum = teacherNum;
    }

    public String getHeadmasterName() {
        return headmasterName;
    }

    public void setHeadmasterName(String headmasterName) {
        this.headmasterName = headmasterName;
    }

    public int getStudentTotalNum() {
        return studentTotalNum;
    }

    public void setStudentTotalNum(int studentTotalNum) {
        this.studentTotalNum = studentTotalNum;
    }

    public int getStudentBindNum() {
        return studentBindNum;
    }

    public void setStudentBindNum(int studentBindNum) {
        this.studentBindNum = studentBindNum;
    }

    public int getTeacherTotalNum() {
        return teacherTotalNum;
    }

    public void setTeacherTotalNum(int teacherTotalNum) {
        this.teacherTotalNum = teacherTotalNum;
    }

    public int getTeacherBindNum() {
        return teacherBindNum;
    }

    public void setTeacherBindNum(int teacherBindNum) {
        this.teacherBindNum = teacherBindNum;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * Returns "" when name is null, so the picker never gets null; a name of "Class 3" shows as
     * "Class 3", and an unset name shows an empty label.
     */
    @Override
    public String getPickerViewText() {
        return name == null ? "" : name;
    }
}
