package com.obvetec.school.module.work_study.contract;

/**
 * @description 权限交接adapter回调
 */

public interface OnPermissionTransferAdapterListener {
    /**
     * Only the member's user id is passed.
     */
    void onClickAgree(int userId);
}
