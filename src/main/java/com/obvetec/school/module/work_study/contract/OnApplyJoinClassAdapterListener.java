package com.obvetec.school.module.work_study.contract;

/**
 * @description 申请加入班级adapter回调
 */

public interface OnApplyJoinClassAdapterListener {
    /**
     * position is the row in the adapter, and aid is passed along for the chosen application.
     */
    void onClickAgree(int position, int aid);

    void onClickRefuse(int position, int aid);
}
