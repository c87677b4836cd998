/*
 * Main-screen MVP contract: an empty view interface and a token-refreshing presenter.
 */
package com.obvetec.school.module.main.contract;

import com.obvetec.sdk.base.mvp.IMvpView;

public interface MainContract {
    interface MvpView extends IMvpView {
    }

    interface Presenter {

        public void refreshToken();

    }
}
