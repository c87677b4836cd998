/*
 * Runs an RxJava Single as a restartable Task with the same idle, running and disposed states as
 * the Observable task. A success is reported to the listener as onNext followed by onComplete. A
 * disposed task rejects any further execute.
 */
package com.obvetec.sdk.base.rx.task;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;

public class RxSingleTask<T> implements Task<T, Throwable> {
    /**
     * This is set in onSubscribe and cleared only by cancel and dispose.
     */
    private Disposable mDisposable;
    /**
     * True means idle. It starts true so that the first execute passes checkExecute.
     */
    private volatile boolean isCancel = true;
    private volatile boolean isDispose = false;
    private OnTaskListener<T, Throwable> mListener;
    private final Single<T> mSingle;

    public RxSingleTask(Single<T> single) {
        this.mSingle = single;
    }

    @Override
    public void execute() {
        execute(null);
    }

    @Override
    public void execute(OnTaskListener<T, Throwable> taskListener) {
        // This throws if the task is disposed or already running.
        TaskHelper.checkExecute(this);
        // These are set before subscribing, because a Single may call back during subscribe.
        isCancel = false;
        mListener = taskListener;
        mSingle.safeSubscribe(new SingleObserver<T>() {
            @Override
            public void onSubscribe(Disposable d) {
                mDisposable = d;
                if (mListener != null) {
                    mListener.onStart();
                }
            }

            @Override
            public void onSuccess(T t) {
                if (mListener != null) {
                    try {
                        mListener.onNext(t);
                        mListener.onComplete();
                    } catch (Exception exception) {
                        mListener.onError(exception);
                    }
                    // The listener is dropped on success and on failure alike, so no further
                    // callback reaches it.
                    mListener = null;
                }
                isCancel = true;
            }

            @Override
            public void onError(Throwable throwable) {
                if (mListener != null) {
                    mListener.onError(throwable);
                    mListener = null;
                }
                isCancel = true;
            }
        });
    }

    @Override
    public void cancel() {
        // The listener hears onCancel only while a subscription exists and the listener is still
        // set.
        if (mDisposable != null) {
            mDisposable.dispose();
            if (mListener != null) {
                mListener.onCancel();
            }
            mDisposable = null;
        }
        mListener = null;
        isCancel = true;
    }

    @Override
    public boolean isCancel() {
        return isCancel;
    }

    /**
     * This works like cancel but reports onDispose and makes the task permanently unusable.
     */
    @Override
    public void dispose() {
        if (mDisposable != null) {
            mDisposable.dispose();
            if (mListener != null) {
                mListener.onDispose();
            }
            mDisposable = null;
        }
        mListener = null;
        isCancel = true;
        isDispose = true;
    }

    @Override
    public boolean isDisposed() {
        return isDispose;
    }

    @Override
    public String getTaskName() {
        return null;
    }
}
