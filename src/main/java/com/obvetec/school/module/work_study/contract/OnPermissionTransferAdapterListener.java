package com.obvetec.school.module.work_study.contract;

/**
 * @description 权限交接adapter回调
 */

public interface OnPermissionTransferAdapterListener {
    /**
     * Only the row position is passed, so the adapter's own data tells which row it was.
     */
    void onClickAgree(int position);
}
