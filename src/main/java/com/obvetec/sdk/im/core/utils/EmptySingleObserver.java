/*
 * SingleObserver that ignores the subscription, the result and any error, for subscribing when no
 * outcome needs handling.
 */
package com.obvetec.sdk.im.core.utils;

import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;

public class EmptySingleObserver<T> implements SingleObserver<T> {
	@Override
	public void onSubscribe(Disposable d) {

	}

	@Override
	public void onSuccess(T o) {

	}

	@Override
	public void onError(Throwable e) {

	}
}
