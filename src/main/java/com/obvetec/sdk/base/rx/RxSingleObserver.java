/*
 * SingleObserver that registers its subscription in a shared CombineDispose and removes it from
 * use on success or error. Callers can subclass it to handle the result.
 */
package com.obvetec.sdk.base.rx;

import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;

public class RxSingleObserver<T> implements SingleObserver<T> {
    private final CombineDispose combineDisposable;
    /**
     * This stays null until onSubscribe when no key was given, and then holds the generated key.
     */
    private String key;

    public RxSingleObserver(CombineDispose combineDisposable) {
        this.combineDisposable = combineDisposable;
    }

    public RxSingleObserver(CombineDispose combineDisposable, String key) {
        this.combineDisposable = combineDisposable;
        this.key = key;
    }

    @Override
    public void onSubscribe(Disposable d) {
        // With an explicit key, addDispose first disposes any earlier subscription stored under
        // that key.
        if (key == null) {
            key = combineDisposable.addDispose(d);
        } else {
            combineDisposable.addDispose(key, d);
        }
    }

    @Override
    public void onSuccess(T t) {
        // This disposes the stored entry, but the entry stays in the map until disposeAll.
        combineDisposable.dispose(key);
    }

    @Override
    public void onError(Throwable e) {
        combineDisposable.dispose(key);
    }
}
