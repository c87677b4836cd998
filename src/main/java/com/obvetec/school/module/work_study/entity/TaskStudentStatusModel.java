package com.obvetec.school.module.work_study.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One student's state for a homework or exam. operationStatus: 0 not signed, 1 signed, 2
 * completed. Serializable because student lists travel in fragment arguments.
 */
public class TaskStudentStatusModel implements Serializable {

    @SerializedName("job_id")
    private int jobId;
    private String name;
    @SerializedName("operation_status")
    private int operationStatus;
    /**
     * Time of the last change, in epoch milliseconds.
     */
    @SerializedName("update_time")
    private long updateTime;
    @SerializedName("submit_content")
    private String submitContent;
    /**
     * Null while the work is not evaluated.
     */
    private EvaluateModel evaluate;

    public int getJobId() {
        return jobId;
    }

    public String getName() {
        return name;
    }

    public int getOperationStatus() {
        return operationStatus;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public String getSubmitContent() {
        return submitContent;
    }

    public EvaluateModel getEvaluate() {
        return evaluate;
    }
}
