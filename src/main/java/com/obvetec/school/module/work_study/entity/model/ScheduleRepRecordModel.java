package com.obvetec.school.module.work_study.entity.model;

import com.google.gson.annotations.SerializedName;
import com.obvetec.school.module.work_study.entity.IWorkTask;
import com.obvetec.school.module.work_study.entity.ScheduleSubject;

import java.util.List;

/**
 * One course change record: its type (how the lessons were changed) and the lessons involved, in
 * order. A record counts as published when it is created. createTime is epoch milliseconds.
 */
public class ScheduleRepRecordModel implements IWorkTask {

    /**
     * Task type of course changes in the work-studio feed (the schedule card's tip type).
     */
    private static final int TASK_TYPE = 3;

    @SerializedName("task_id")
    private int taskId;
    private int type;
    private int status;
    @SerializedName("creator_name")
    private String creatorName;
    @SerializedName("create_time")
    private long createTime;
    private List<ScheduleSubject> list;

    public int getType() {
        return type;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public long getCreateTime() {
        return createTime;
    }

    public List<ScheduleSubject> getList() {
        return list;
    }

    @Override
    public int getTaskId() {
        return taskId;
    }

    @Override
    public int getTaskType() {
        return TASK_TYPE;
    }

    @Override
    public int getTaskStatus() {
        return status;
    }

    @Override
    public void setTaskStatus(int status) {
        this.status = status;
    }

    @Override
    public long getTaskReleaseTime() {
        return createTime;
    }

    @Override
    public long getTaskCreateTime() {
        return createTime;
    }
}
