/*
 * Uploads one file in two stages: a token is obtained first, then the file is sent with that token
 * on a small shared pool. Progress, the result and errors go to an optional listener on the
 * Android main thread. start subscribes to the chain and keeps its Disposable so cancel can stop
 * it. It also stores the final UploadResult, which makes later start calls return at once and lets
 * getUploadResult read it.
 */
package com.obvetec.sdk.im.core.upload;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class FileUploadHandler implements UploadHandler {

	/**
	 * The pool size matches the upload manager's concurrency setting, so upload subscriptions from
	 * every handler share three threads.
	 */
	private static final Executor UPLOAD_EXECUTOR =
			Executors.newFixedThreadPool(QiniuClient.UPLOAD_MAX_SIZE);

	private final File file;
	private UploadListener uploadListener;
	private volatile UploadResult uploadResult;
	private Disposable disposable;

	FileUploadHandler(File file) {
		this.file = file;
	}

	@Override
	public void cancel() {
		if (disposable != null && !disposable.isDisposed()) {
			if (uploadListener != null) {
				uploadListener.onError(new UploadException("upload cancel"));
			}
			disposable.dispose();
		}
	}

	@Override
	public void start() {
		// Only a finished upload blocks a new start; once uploadResult is set this returns without
		// telling the listener anything.
		if (uploadResult != null) {
			return;
		}

		new GetTokenObservable().flatMap(uploadTokenDTO -> {
			return new SingleUploadFileObservable(file, uploadTokenDTO)
					.subscribeOn(Schedulers.from(UPLOAD_EXECUTOR));
		}).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Object>() {
			@Override
			public void onSubscribe(Disposable disposable) {
				FileUploadHandler.this.disposable = disposable;
			}

			@Override
			public void onNext(Object o) {
				if (o instanceof UploadResult) {
					uploadResult = (UploadResult) o;
				}
				if (uploadListener != null) {
					if (o instanceof UploadResult) {
						// The result is stored above whether or not a listener is set.
						uploadListener.onProgress(100);
					} else {
						// Any item that is not an UploadResult is an Integer percentage from
						// SingleUploadFileObservable, between 0 and 99.
						uploadListener.onProgress((Integer) o);
					}
				}
			}

			@Override
			public void onError(Throwable throwable) {
				if (uploadListener != null) {
					uploadListener.onError(new UploadException(throwable));
				}
			}

			@Override
			public void onComplete() {

			}
		});
	}

	@Override
	public void setUploadListener(UploadListener listener) {
		this.uploadListener = listener;
	}

	@Override
	public UploadResult getUploadResult() {
		return uploadResult;
	}
}
