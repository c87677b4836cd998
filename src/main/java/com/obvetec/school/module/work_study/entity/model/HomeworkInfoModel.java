package com.obvetec.school.module.work_study.entity.model;

import com.google.gson.annotations.SerializedName;
import com.obvetec.school.module.work_study.entity.TaskStudentStatusModel;
import com.obvetec.school.utils.CommonStrUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Full detail of one homework with every student's state. A homework id of 0 means the homework
 * no longer exists. status: 0 scheduled, 1 published, 2 past the deadline, 3 finished. Times are
 * epoch milliseconds.
 */
public class HomeworkInfoModel {

    @SerializedName("homework_id")
    private int homeworkId;
    private String title;
    private String content;
    private int status;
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
    @SerializedName("subject_id")
    private int subjectId;
    @SerializedName("subject_name")
    private String subjectName;
    @SerializedName("creator_name")
    private String creatorName;
    @SerializedName("creator_imid")
    private String creatorImId;
    @SerializedName("release_time")
    private long releaseTime;
    @SerializedName("deadline_time")
    private long deadlineTime;
    /**
     * How students hand in: 1 images, 2 voice, 3 video, 4 text.
     */
    @SerializedName("submit_type")
    private int submitType;
    /**
     * 1 images, 2 voice, 3 video; attachment holds the URLs joined by commas.
     */
    @SerializedName("attachment_type")
    private int attachmentType;
    private String attachment;
    /**
     * Ids of the chosen students joined by commas; empty when sent to the whole class.
     */
    @SerializedName("friend_ids")
    private String friendIds;
    private List<TaskStudentStatusModel> list = new ArrayList<>();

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

    public int getClassId() {
        return classId;
    }

    public String getClassName() {
        return className;
    }

    /**
     * Grade and class label, e.g. grade name + "(3)" + class word with brackets.
     */
    public String getTotalClassName(boolean needBrackets) {
        return CommonStrUtil.INSTANCE.packageTotalClassName(
                gradeName == null ? "" : gradeName, gradeNum, classNum, needBrackets);
    }

    public int getSubjectId() {
        return subjectId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public String getCreatorImId() {
        return creatorImId;
    }

    public long getReleaseTime() {
        return releaseTime;
    }

    public long getDeadlineTime() {
        return deadlineTime;
    }

    public int getSubmitType() {
        return submitType;
    }

    public int getAttachmentType() {
        return attachmentType;
    }

    public String getAttachment() {
        return attachment;
    }

    public String getFriendIds() {
        return friendIds;
    }

    /**
     * The students and their state; an ArrayList when filled from JSON.
     */
    public List<TaskStudentStatusModel> getList() {
        return list;
    }
}
