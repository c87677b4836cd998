/*
 * Extends the no-tip listener by showing a toast for every error after the base class has handled
 * token expiry.
 */
package com.obvetec.sdk.base.rx;

import com.obvetec.sdk.base.BaseSdkManager;
import com.obvetec.sdk.base.R;
import com.obvetec.sdk.base.network.http.exception.ConvertResponseBodyException;
import com.obvetec.sdk.base.network.http.exception.ConvertResponseBodyResultException;
import com.obvetec.sdk.base.network.http.exception.HttpResponseException;
import com.obvetec.sdk.base.rx.task.ExceptionHelper;
import com.obvetec.sdk.base.widget.utils.TipHelper;

import retrofit2.HttpException;

public abstract class OnBaseTaskListener<T, E extends Throwable> extends OnBaseTaskNoTipListener<T, E> {
    @Override
    public void onError(E e) {
        // The base class works on its own copy of the parameter, so its unwrapping does not carry
        // over here.
        super.onError(e);
        // Only one level of cause is unwrapped, so an exception wrapped twice falls through to the
        // generic branch.
        if (e.getCause() != null) {
            e = (E) e.getCause();
        }
        String errorMessage = null;
        // This branch shows the server's own message directly and leaves errorMessage null for the
        // final toast.
        if (e instanceof HttpResponseException) {
            TipHelper.showToast(((HttpResponseException) e).serverMessage());
        } else if (e instanceof HttpException) {
            // The HTTP status code is turned into a user message by ExceptionHelper.
            errorMessage = ExceptionHelper.getHttpError((HttpException) e);
        } else if (e instanceof ConvertResponseBodyException) {
            errorMessage = ((ConvertResponseBodyException) e).getErrorMsg();
        } else if (e instanceof ConvertResponseBodyResultException) {
            errorMessage = BaseSdkManager.getApp().getString(R.string.SDK_SERVER_ERROR);
        }else{
            // Any other throwable is shown with its own message, which may be null.
            errorMessage = e.getMessage();
        }
        TipHelper.showToast(errorMessage);
    }


}
