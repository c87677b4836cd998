/*
 * Contract for a runnable unit of work: isCancel true means idle and ready to execute, and dispose
 * ends the task for good.
 */
package com.obvetec.sdk.base.rx.task;

public interface Task<T, E extends Throwable> {
    void execute();

    void execute(OnTaskListener<T, E> listener);

    void cancel();

    boolean isCancel();

    void dispose();

    boolean isDisposed();

    String getTaskName();
}
