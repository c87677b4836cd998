/*
 * Runs an RxJava Observable as a restartable Task and forwards its events to one OnTaskListener. A
 * run moves from idle (isCancel true) to running and back on complete, error, cancel or dispose.
 * Dispose is final: a disposed task rejects any further execute.
 */
package com.obvetec.sdk.base.rx.task;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;

public class RxObservableTask<T> implements Task<T, Throwable> {
    /**
     * This is set in onSubscribe and cleared by cancel and dispose; it is not cleared on normal
     * completion.
     */
    private Disposable mDisposable;
    /**
     * True means idle. It starts true so that the first execute passes checkExecute.
     */
    private volatile boolean isCancel = true;
    private volatile boolean isDispose = false;
    /**
     * The listener is cleared after each terminal event, so later callbacks reach no one.
     */
    private OnTaskListener<T, Throwable> mListener;
    private final Observable<T> mObservable;

    public RxObservableTask(Observable<T> observable) {
        this.mObservable = observable;
    }

    @Override
    public void execute() {
        execute(null);
    }

    @Override
    public void execute(OnTaskListener<T, Throwable> taskListener) {
        // This throws if the task is disposed or already running.
        TaskHelper.checkExecute(this);
        // These are set before subscribing, because a synchronous source can emit and complete
        // inside subscribe.
        isCancel = false;
        mListener = taskListener;
        mObservable.safeSubscribe(new Observer<T>() {
            @Override
            public void onSubscribe(Disposable d) {
                mDisposable = d;
                if (mListener != null) {
                    mListener.onStart();
                }
            }

            @Override
            public void onNext(T t) {
                if (mListener != null) {
                    // A throwing onNext becomes onError, drops the listener and disposes the
                    // subscription, so no further items arrive and the task can run again.
                    try {
                        mListener.onNext(t);
                    } catch (Exception exception) {
                        if (mDisposable != null) {
                            mDisposable.dispose();
                            mDisposable = null;
                        }
                        mListener.onError(exception);
                        mListener = null;
                        isCancel = true;
                    }
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // The flag is reset even when no listener was given, so the task can run again.
                if (mListener != null) {
                    mListener.onError(throwable);
                    mListener = null;
                }
                isCancel = true;
            }

            @Override
            public void onComplete() {
                if (mListener != null) {
                    mListener.onComplete();
                }
                mListener = null;
                isCancel = true;
            }
        });
    }

    /**
     * The listener hears onCancel only if a subscription exists and the listener is still set. On
     * an idle task this just resets the fields.
     */
    @Override
    public void cancel() {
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
     * This works like cancel but reports onDispose and sets the permanent disposed flag.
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

    /**
     * Always null, so the provider never matches an unwrapped task by name.
     */
    @Override
    public String getTaskName() {
        return null;
    }

}
