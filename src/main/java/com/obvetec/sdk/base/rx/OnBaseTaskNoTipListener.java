/*
 * Base listener that reacts to two server error codes by showing a notice and expiring the login
 * token through BaseSdkManager. All other callbacks are empty, so subclasses only need to
 * implement onNext and whatever else they care about.
 */
package com.obvetec.sdk.base.rx;

import com.obvetec.sdk.base.BaseSdkManager;
import com.obvetec.sdk.base.network.http.exception.HttpResponseException;
import com.obvetec.sdk.base.rx.task.OnTaskListener;
import com.obvetec.sdk.base.widget.utils.TipHelper;

public abstract class OnBaseTaskNoTipListener<T, E extends Throwable> implements OnTaskListener<T, E> {

    @Override
    public abstract void onNext(T o);

    @Override
    public void onError(E e) {
        // A wrapped HttpResponseException is unwrapped one level so that its code can still be
        // matched.
        if (e.getCause() != null) {
            e = (E) e.getCause();
        }

        if (e instanceof HttpResponseException) {
            HttpResponseException exception = (HttpResponseException) e;
            // Only codes 103 and 104 act here. Any other code, and any other exception type, is
            // ignored by this class.
            switch (exception.code()) {
                case 103:
                    TipHelper.showToast("登录已过期，请重新登录");
                    // The code is passed along so the manager can tell the two expiry reasons
                    // apart.
                    BaseSdkManager.getInstance().expireToken(exception.code());
                    break;
                case 104:
                    TipHelper.showToast("已在其他地方登录，请重新登录");
                    BaseSdkManager.getInstance().expireToken(exception.code());
                    break;
            }
        }
    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onDispose() {

    }

    @Override
    public void onCancel() {

    }

    @Override
    public void onStart() {

    }
}
