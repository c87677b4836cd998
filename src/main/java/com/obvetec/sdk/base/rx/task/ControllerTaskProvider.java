/*
 * Tracks the tasks that are running for one Lifecycle, or for none when used as the default
 * provider. A task joins the set on start and leaves it on any terminal callback from
 * LifecycleControllerTask. A named task replaces a running task with the same name. On ON_DESTROY
 * every tracked task is disposed, and the provider unregisters itself and drops out of the factory
 * cache.
 */
package com.obvetec.sdk.base.rx.task;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.j256.ormlite.logger.Logger;
import com.j256.ormlite.logger.LoggerFactory;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

final class ControllerTaskProvider implements LifecycleEventObserver {
    /**
     * The copy-on-write set iterates over a snapshot. Disposing a task calls back into
     * removeRunningTask, and that removal during the loops below would otherwise disturb
     * iteration.
     */
    private final Set<Task<?,?>> runningTaskSet = new CopyOnWriteArraySet<>();
    private Logger logger = LoggerFactory.getLogger(ControllerTaskProvider.class);
    private Lifecycle lifecycle;

    ControllerTaskProvider(@Nullable Lifecycle lifecycle) {
        this.lifecycle = lifecycle;
        if (lifecycle != null) {
            lifecycle.addObserver(this);
        }
    }

    public void putRunningTask(Task<?,?> task) {
        // Putting the same instance twice is logged and ignored.
        if (runningTaskSet.contains(task)) {
            logger.error("put a running task.please check current running task what is removed");
            return;
        }
        String taskName = task.getTaskName();
        // Names are unique among running tasks. If a task named "search" is running when another
        // "search" starts, the first one is disposed and dropped. Unnamed tasks are never matched.
        if (!TextUtils.isEmpty(taskName)) {
            Task matchTask = null;
            for (Task<?, ?> runningTask : runningTaskSet) {
                if (taskName.equals(runningTask.getTaskName())) {
                    matchTask = runningTask;
                    break;
                }
            }
            if (matchTask != null) {
                matchTask.dispose();
                // Dispose has usually already removed it through onDispose; a second remove just
                // returns false.
                runningTaskSet.remove(matchTask);
            }
        }
        runningTaskSet.add(task);
    }

    public void removeRunningTask(Task<?,?> task) {
        // This logs only when the task was not tracked and still reports itself as running.
        if (!runningTaskSet.remove(task) && !task.isCancel()) {
            logger.error("task is running.but task is not removed.");
        }
    }

    public void disposeAll() {
        for (Task<?,?> task : runningTaskSet) {
            task.dispose();
        }
        runningTaskSet.clear();
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_DESTROY) {
            disposeAll();
            // The lifecycle is non-null here, because only providers built with a lifecycle ever
            // register as observers.
            lifecycle.removeObserver(this);
            ControllerTaskFactory.removeProvider(lifecycle);
        }
    }
}
