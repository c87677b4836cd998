package com.obvetec.school.module.work_study.entity.model;

import com.google.gson.annotations.SerializedName;
import com.obvetec.school.module.work_study.entity.ExamSubject;
import com.obvetec.school.module.work_study.entity.TaskStudentStatusModel;
import com.obvetec.school.utils.CommonStrUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Full detail of one exam with its subjects and every student's sign state. type: 1 unit test,
 * 2 unified exam. status: 0 scheduled, 1 published, 2 finished. Times are epoch milliseconds.
 */
public class ExamInfoModel {

    private int type;
    private int status;
    private String title;
    private String content;
    @SerializedName("class_id")
    private int classId;
    @SerializedName("class_name")
    private String className;
    @SerializedName("class_num")
    private int classNum;
    @SerializedName("grade_num")
    private int gradeNum;
    @SerializedName("grade_name")
    private String gradeName;
    @SerializedName("creator_name")
    private String creatorName;
    @SerializedName("release_time")
    private long releaseTime;
    /**
     * Ids of the chosen students joined by commas; empty when sent to the whole class.
     */
    @SerializedName(value = "friend_ids", alternate = {"receiver_ids"})
    private String friendIds;
    @SerializedName("subject_list")
    private List<ExamSubject> subjectList;
    private List<TaskStudentStatusModel> list = new ArrayList<>();

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }

    public int getClassId() {
        return classId;
    }

    public String getClassName() {
        return className;
    }

    public String getGradeName() {
        return gradeName;
    }

    /**
     * Grade and class label, e.g. grade name + "(3)" + class word with brackets.
     */
    public String getTotalClassName(boolean needBrackets) {
        return CommonStrUtil.INSTANCE.packageTotalClassName(
                gradeName == null ? "" : gradeName, gradeNum, classNum, needBrackets);
    }

    public String getCreatorName() {
        return creatorName;
    }

    public long getReleaseTime() {
        return releaseTime;
    }

    public String getFriendIds() {
        return friendIds;
    }

    public List<ExamSubject> getSubjectList() {
        return subjectList;
    }

    /**
     * The students and their sign state; an ArrayList when filled from JSON.
     */
    public List<TaskStudentStatusModel> getList() {
        return list;
    }
}
