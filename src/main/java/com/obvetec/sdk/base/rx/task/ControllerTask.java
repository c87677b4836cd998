/*
 * A Task whose errors are Throwables and whose name can be set before it runs, so its provider can
 * replace a running task that has the same name.
 */
package com.obvetec.sdk.base.rx.task;

public interface ControllerTask<T> extends Task<T, Throwable> {
    ControllerTask<T> setTaskName(String name);
}
