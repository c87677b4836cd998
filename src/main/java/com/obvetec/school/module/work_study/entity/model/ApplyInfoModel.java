package com.obvetec.school.module.work_study.entity.model;

import com.google.gson.annotations.SerializedName;

/**
 * An application to join a self-built class. status: 0 pending, 1 approved, 2 refused. applyTime
 * is epoch milliseconds and may be absent.
 */
public class ApplyInfoModel {

    @SerializedName("apply_id")
    private int applyId;
    @SerializedName(value = "nick_name", alternate = {"nickname"})
    private String nickName;
    @SerializedName("apply_time")
    private Long applyTime;
    private int status;

    public int getApplyId() {
        return applyId;
    }

    public String getNickName() {
        return nickName;
    }

    public Long getApplyTime() {
        return applyTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
