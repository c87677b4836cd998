/*
 * Creates lifecycle-bound ControllerTasks by wrapping a Task with the ControllerTaskProvider of
 * the owner's Lifecycle. One provider is cached per Lifecycle, and a shared default provider
 * serves tasks with no owner. A provider removes itself from the cache on ON_DESTROY, so a later
 * request for the same lifecycle gets a new provider. disposeAll reaches only the default
 * provider.
 */
package com.obvetec.sdk.base.rx.task;

import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

public class ControllerTaskFactory {

    private static final ControllerTaskFactory INSTANCE = new ControllerTaskFactory();
    /**
     * This is constructed with a null lifecycle, so it is never registered as an observer and is
     * never removed from use. Its tasks end only through disposeAll or on their own.
     */
    private static final ControllerTaskProvider DEFAULT_TASK_PROVIDER = new ControllerTaskProvider(null);
    private Map<Lifecycle, ControllerTaskProvider> taskProviderMap = new ConcurrentHashMap<>();

    /**
     * Results are delivered on whatever thread the Single uses.
     */
    public static <T> ControllerTask<T> single(Single<T> single) {
        return new LifecycleControllerTask<>(INSTANCE.getOrCreateTaskProvider(null),
                new RxSingleTask<>(single));
    }

    /**
     * This variant adds observeOn(main thread); a null owner falls back to the default provider.
     */
    public static <T> ControllerTask<T> single(LifecycleOwner lifecycleOwner, Single<T> single) {
        return new LifecycleControllerTask<>(INSTANCE.getOrCreateTaskProvider(lifecycleOwner),
                new RxSingleTask<>(single.observeOn(AndroidSchedulers.mainThread())));
    }

    /**
     * Unlike the other factory methods, this one rejects a null owner with NullPointerException.
     */
    public static <T> ControllerTask<T> create(LifecycleOwner owner, Single<T> single) {
        Objects.requireNonNull(owner);
        return new LifecycleControllerTask<>(INSTANCE.getOrCreateTaskProvider(owner),
                new RxSingleTask<>(single));
    }

    public static <T> ControllerTask<T> create(LifecycleOwner owner, Task<T, Throwable> task) {
        return new LifecycleControllerTask<>(INSTANCE.getOrCreateTaskProvider(owner), task);
    }

    /**
     * Lifecycle-bound providers are not touched here; they dispose their tasks when their
     * lifecycle is destroyed.
     */
    public static void disposeAll() {
        DEFAULT_TASK_PROVIDER.disposeAll();
    }

    static void removeProvider(Lifecycle lifecycle) {
        INSTANCE.taskProviderMap.remove(lifecycle);
    }

    private ControllerTaskProvider getOrCreateTaskProvider(@Nullable LifecycleOwner owner) {
        if (owner == null) {
            return DEFAULT_TASK_PROVIDER;
        }
        Lifecycle lifecycle = owner.getLifecycle();
        ControllerTaskProvider provider = taskProviderMap.get(lifecycle);
        if (provider == null) {
            provider = new ControllerTaskProvider(lifecycle);
            // The provider constructor has already added itself as an observer of this lifecycle.
            lifecycle.addObserver(provider);
            taskProviderMap.put(lifecycle, provider);
        }
        return provider;
    }
}
