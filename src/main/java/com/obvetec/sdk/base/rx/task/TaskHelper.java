/*
 * Guards execute so that a task only starts when it is idle and not disposed.
 */
package com.obvetec.sdk.base.rx.task;

import java.util.Objects;

public final class TaskHelper {
    public static void checkExecute(Task<?, ?> task) {
        Objects.requireNonNull(task);
        if (task.isDisposed()) {
            throw new IllegalStateException("task is disposed.");
        }
        // A task that is not cancelled counts as running, so a second execute throws
        // IllegalStateException.
        if (!task.isCancel()) {
            throw new IllegalStateException("task is running");
        }
    }
}
