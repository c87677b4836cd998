/*
 * Contract for a background sync job that can be queried and cancelled.
 */
package com.obvetec.sdk.im.service.sync.task;

public interface ISyncTask {

    boolean isRunning();

    void stop();
}
