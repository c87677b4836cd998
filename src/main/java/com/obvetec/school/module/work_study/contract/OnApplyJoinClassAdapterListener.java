package com.obvetec.school.module.work_study.contract;

/**
 * @description 申请加入班级adapter回调
 */

public interface OnApplyJoinClassAdapterListener {
    /**
     * applyId names the chosen application, and status is the decision passed along for it.
     */
    void onClickAgree(int applyId, int status);

    void onClickRefuse(int applyId, int status);
}
