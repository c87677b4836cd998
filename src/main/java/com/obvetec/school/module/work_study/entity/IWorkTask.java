/*
 * Shared contract that lets different task kinds sit in one list; status is the only property it
 * lets callers change.
 */
package com.obvetec.school.module.work_study.entity;

public interface IWorkTask {
    int getTaskId();

    int getTaskType();

    int getTaskStatus();

    void setTaskStatus(int status);

    long getTaskReleaseTime();

    long getTaskCreateTime();
}
