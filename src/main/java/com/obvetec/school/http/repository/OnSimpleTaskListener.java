/*
 * Narrows the base task listener so that subclasses must implement onNext, while onStart does
 * nothing and onError defers to the base class.
 */
package com.obvetec.school.http.repository;

import com.obvetec.sdk.base.rx.OnBaseTaskListener;

public abstract class OnSimpleTaskListener<T, E extends Throwable> extends OnBaseTaskListener<T, E> {
    @Override
    public void onStart() {
    }
    //需要实现的onNext请求成功
    @Override
    public abstract void onNext(T t);

    @Override
    public void onError(E e) {
        super.onError(e);
    }
}
