/*
 * Callbacks that take an ExamInfo, one to publish the exam and one to query its results.
 */
package com.obvetec.school.module.work_study.contract;

import com.obvetec.school.module.work_study.entity.ExamInfo;

public interface OnExamAdapterListener {
    void onClickPublish(ExamInfo info);

    void onClickQueryAchievement(ExamInfo info);
}
