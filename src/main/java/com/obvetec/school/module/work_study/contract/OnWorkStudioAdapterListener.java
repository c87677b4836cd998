/*
 * Callbacks that pass an IWorkTask for publishing it or deleting it.
 */
package com.obvetec.school.module.work_study.contract;

import com.obvetec.school.module.work_study.entity.IWorkTask;

/**
 * @description 点击事件
 */

public interface OnWorkStudioAdapterListener {
    void onClickPublish(IWorkTask task);

    void onClickDelete(IWorkTask task);
}
