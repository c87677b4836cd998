/*
 * Wraps a Task so that its run is registered with a ControllerTaskProvider. Execute with a
 * listener installs an inner listener that adds this wrapper to the provider on onStart and
 * removes it on error, cancel, dispose or complete, then forwards each event. That lets the
 * provider dispose the run when the lifecycle ends or when a same-named task starts. Cancel and
 * dispose delegate to the inner task, which calls back into the inner listener.
 */
package com.obvetec.sdk.base.rx.task;

final class LifecycleControllerTask<T> implements ControllerTask<T> {
    private ControllerTaskProvider mProvider;
    private Task<T, Throwable> mTask;
    private String name;

    public LifecycleControllerTask(ControllerTaskProvider provider, Task<T, Throwable> task) {
        this.mProvider = provider;
        this.mTask = task;
    }

    /**
     * A name can only be set while the task is idle and not disposed. Otherwise this throws
     * IllegalStateException.
     */
    @Override
    public ControllerTask<T> setTaskName(String taskName) {
        if (isDisposed()) {
            throw new IllegalStateException("task is dispose");
        }
        if (!isCancel()) {
            throw new IllegalStateException("task is running.Don't set task name");
        }
        this.name = taskName;
        return this;
    }

    /**
     * This runs the inner task with no listener, so onStart never fires and the provider never
     * tracks this run.
     */
    @Override
    public void execute() {
        mTask.execute(null);
    }

    @Override
    public void execute(OnTaskListener<T, Throwable> listener) {
        // This checks the wrapper, whose state is the inner task's state, before the inner task
        // checks itself again.
        TaskHelper.checkExecute(this);
        mTask.execute(new OnTaskListener<T, Throwable>() {
            @Override
            public void onStart() {
                // Registration happens when the subscription starts. If a running task has the
                // same name, putRunningTask disposes it here.
                mProvider.putRunningTask(LifecycleControllerTask.this);
                if (listener != null) {
                    listener.onStart();
                }
            }

            @Override
            public void onNext(T t) {
                if (listener != null) {
                    listener.onNext(t);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // Each terminal event unregisters before forwarding, so the listener sees a task
                // that is no longer tracked.
                mProvider.removeRunningTask(LifecycleControllerTask.this);
                if (listener != null) {
                    listener.onError(throwable);
                }
            }

            @Override
            public void onCancel() {
                mProvider.removeRunningTask(LifecycleControllerTask.this);
                if (listener != null) {
                    listener.onCancel();
                }
            }

            @Override
            public void onDispose() {
                mProvider.removeRunningTask(LifecycleControllerTask.this);
                if (listener != null) {
                    listener.onDispose();
                }
            }

            @Override
            public void onComplete() {
                mProvider.removeRunningTask(LifecycleControllerTask.this);
                if (listener != null) {
                    listener.onComplete();
                }
            }
        });
    }

    @Override
    public void cancel() {
        mTask.cancel();
    }

    @Override
    public boolean isCancel() {
        return mTask.isCancel();
    }


    @Override
    public void dispose() {
        mTask.dispose();
    }

    @Override
    public boolean isDisposed() {
        return mTask.isDisposed();
    }

    /**
     * Inner Rx tasks always return null, so only this wrapper carries a name.
     */
    @Override
    public String getTaskName() {
        return name;
    }
}
