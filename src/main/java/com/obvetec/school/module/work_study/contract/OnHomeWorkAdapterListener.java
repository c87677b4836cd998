/*
 * A single callback that hands over a HomeworkInfo to be published.
 */
package com.obvetec.school.module.work_study.contract;

import com.obvetec.school.module.work_study.entity.HomeworkInfo;

public interface OnHomeWorkAdapterListener {
    void onClickPublish(HomeworkInfo info);
}
