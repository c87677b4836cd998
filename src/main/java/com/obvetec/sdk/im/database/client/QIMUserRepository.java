/*
 * Per-user database handle: the DAO set, separate query and transaction executors with matching
 * RxJava schedulers, and a disconnect that closes it.
 */
package com.obvetec.sdk.im.database.client;

import io.reactivex.rxjava3.core.Scheduler;

import java.util.concurrent.Executor;

public interface QIMUserRepository {
    UserDatabase getDataBase();
    Scheduler queryScheduler();
    Executor queryExecutor();
    Scheduler transactionScheduler();
    Executor transactionExecutor();
    String getUserId();
    void disconnect();
}
