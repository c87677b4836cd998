/*
 * Fluent builder that collects an optional lifecycle owner, an optional task name and one Rx
 * source, then wraps them through ControllerTaskFactory. Because source() returns the same builder
 * cast to the new element type, it must be called before build or execute.
 */
package com.obvetec.sdk.base.rx.task;

import androidx.lifecycle.LifecycleOwner;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;

import java.util.Objects;

public final class ControllerTaskBuilder<T> {
    private final LifecycleOwner lifecycleOwner;
    private String taskName;
    /**
     * This holds the task for the most recent source() call; an earlier source is replaced.
     */
    private Task<?,Throwable> selfTask;

    private ControllerTaskBuilder(LifecycleOwner lifecycleOwner) {
        this.lifecycleOwner = lifecycleOwner;
    }

    /**
     * With no owner, the task goes to the factory's default provider, which is not tied to any
     * lifecycle.
     */
    public static ControllerTaskBuilder<?> newBuilder(){
        return new ControllerTaskBuilder<>(null);
    }

    public static ControllerTaskBuilder<?> newBuilder(LifecycleOwner lifecycleOwner){
        return new ControllerTaskBuilder<>(lifecycleOwner);
    }

    public ControllerTaskBuilder<T> setTaskName(String name) {
        this.taskName = name;
        return this;
    }

    /**
     * The cast only changes the static type parameter; it returns the same builder instance.
     */
    @SuppressWarnings("unchecked")
    public <S> ControllerTaskBuilder<S> source(Single<S> single) {
        this.selfTask = new RxSingleTask<>(single);
        return (ControllerTaskBuilder<S>) this;
    }

    @SuppressWarnings("unchecked")
    public <S> ControllerTaskBuilder<S> source(Observable<S> observable) {
        this.selfTask = new RxObservableTask<>(observable);
        return (ControllerTaskBuilder<S>) this;
    }

    /**
     * This throws NullPointerException if no source was set.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public ControllerTask<T> build() {
        ControllerTask<T> controllerTask = ControllerTaskFactory.create(lifecycleOwner,
                (Task) Objects.requireNonNull(selfTask));
        // A null name is also set here. This succeeds because a freshly built task is neither
        // disposed nor running.
        controllerTask.setTaskName(taskName);
        return controllerTask;
    }

    public ControllerTask<T> execute() {
        return execute(null);
    }

    /**
     * The listener may be null; the task is still tracked by its provider while it runs.
     */
    public ControllerTask<T> execute(OnTaskListener<T, Throwable> listener) {
        ControllerTask<T> controllerTask = build();
        controllerTask.execute(listener);
        return controllerTask;
    }
}
