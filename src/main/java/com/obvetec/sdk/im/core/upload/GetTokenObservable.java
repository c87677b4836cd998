/*
 * Emits one upload token and then completes. A token cached in UploadClient is reused directly;
 * otherwise one is fetched from the auth repository, cached and passed on. The empty Disposable
 * given to the observer is only checked, so disposing it stops late delivery but not the fetch
 * itself.
 */
package com.obvetec.sdk.im.core.upload;

import android.text.TextUtils;

import com.obvetec.sdk.base.rx.OnBaseTaskListener;
import com.obvetec.sdk.base.rx.task.ControllerTaskFactory;
import com.obvetec.sdk.im.core.utils.InternalLog;
import com.obvetec.sdk.im.repository.SdkRepositoryFactory;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

final class GetTokenObservable extends Observable<UploadTokenDTO> {

	@Override
	protected void subscribeActual(Observer<? super UploadTokenDTO> observer) {
		Disposable disposable = Disposable.empty();
		observer.onSubscribe(disposable);
		String cacheToken = UploadClient.getToken();
		if (!TextUtils.isEmpty(cacheToken)) {
			InternalLog.sDebug("直接拿缓存得上传token");
			UploadTokenDTO tokenDTO = new UploadTokenDTO();
			tokenDTO.setToken(cacheToken);
			// The cache holds only the token string, so the folder is set to an empty value on
			// this path.
			tokenDTO.setFolder("");
			observer.onNext(tokenDTO);
			observer.onComplete();
			return;
		}

		ControllerTaskFactory.single(
				SdkRepositoryFactory.getInstance().getAuthRepository().getQiNiuToken()
						.subscribeOn(Schedulers.io())
						.observeOn(Schedulers.io()))
				.execute(new OnBaseTaskListener<UploadTokenDTO, Throwable>() {
			@Override
			public void onNext(UploadTokenDTO uploadTokenDTO) {
				// The token is cached before the dispose check, so a later upload can reuse it
				// even if this subscriber has already gone.
				UploadClient.saveToken(uploadTokenDTO.getToken());
				if (disposable.isDisposed()) {
					return;
				}
				observer.onNext(uploadTokenDTO);
				observer.onComplete();
			}

			@Override
			public void onError(Throwable throwable) {
				if (disposable.isDisposed()) {
					return;
				}
				observer.onError(throwable);
			}
		});
	}
}
