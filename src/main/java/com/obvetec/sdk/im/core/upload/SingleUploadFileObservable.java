/*
 * Uploads one file through the shared UploadManager and turns its callbacks into an Observable. It
 * emits Integer progress values while sending, then one UploadResult and completion, or an error.
 * One UploadCallBack object serves as the completion handler, the progress handler, the
 * cancellation signal and the observer's Disposable. Disposing the subscription therefore sets the
 * flag the SDK polls for cancellation, and that same flag blocks further emissions.
 */
package com.obvetec.sdk.im.core.upload;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.utils.Etag;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.exceptions.CompositeException;
import io.reactivex.rxjava3.exceptions.Exceptions;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;

import java.io.File;
import java.util.HashMap;

import org.json.JSONObject;

final class SingleUploadFileObservable extends Observable<Object> {

	private final File file;
	private final UploadTokenDTO mUploadTokenDTO;

	SingleUploadFileObservable(File file, UploadTokenDTO uploadTokenDTO) {
		this.file = file;
		this.mUploadTokenDTO = uploadTokenDTO;
	}

	@Override
	protected void subscribeActual(Observer<? super Object> observer) {
		try {
			// The key is computed from the file's content by Etag.file; any exception from this
			// step or from put is reported through onError.
			String key = Etag.file(file);
			UploadCallBack callBack = new UploadCallBack(observer, file);
			// The arguments are an empty params map, no mime type and no CRC check, with the
			// callback passed as both the progress handler and the cancellation signal.
			UploadOptions uploadOptions = new UploadOptions(new HashMap<>(),
					null, false, callBack, callBack);
			observer.onSubscribe(callBack);
			QiniuClient.getUploadManager().put(file, key, mUploadTokenDTO.getToken(),
					callBack, uploadOptions);
		} catch (Exception e) {
			observer.onError(e);
		}
	}

	private static class UploadCallBack implements
			Disposable,
			UpCompletionHandler,
			UpProgressHandler,
			UpCancellationSignal {

		/**
		 * terminated records that complete has run. isCanceled is set by both dispose and
		 * complete, so it also means that no more events may be sent.
		 */
		private volatile boolean terminated = false;
		private volatile boolean isCanceled;
		private UploadResult uploadResult;

		private final Observer<? super Object> observer;
		private final File file;

		UploadCallBack(Observer<? super Object> observer, File file) {
			this.observer = observer;
			this.file = file;
		}

		@Override
		public boolean isCancelled() {
			return isCanceled;
		}

		@Override
		public void complete(String key, ResponseInfo info, JSONObject response) {
			// Acts as a once-guard: the first complete call, or an earlier dispose, stops any
			// later emission.
			if (!isCanceled) {
				isCanceled = true;
				this.terminated = true;
				if (info.isOK()) {
					uploadResult = new UploadResult();
					uploadResult.setKey(key);
					uploadResult.setUploadFile(file);
					observer.onNext(uploadResult);
					observer.onComplete();
				} else {
					observer.onError(new RuntimeException("upload info error"));
				}
			}
		}

		@Override
		public void progress(String key, double percent) {
			if (isCanceled) {
				return;
			}

			// percent is a fraction, so 0.456 gives 45 and 1.0 gives 100, which is skipped.
			int progress = (int) (percent * 100);
			// 100 由 complete 回调发出的上传结果表示
			if (progress != 100) {
				try {
					observer.onNext(progress);
				} catch (Exception e) {
					Exceptions.throwIfFatal(e);
					if (terminated) {
						RxJavaPlugins.onError(e);
					} else if (!isCanceled) {
						try {
							observer.onError(e);
						} catch (Throwable e2) {
							Exceptions.throwIfFatal(e2);
							RxJavaPlugins.onError(new CompositeException(e, e2));
						}
					}
				}
			}
		}

		@Override
		public void dispose() {
			this.isCanceled = true;
		}

		@Override
		public boolean isDisposed() {
			return isCanceled;
		}
	}
}
