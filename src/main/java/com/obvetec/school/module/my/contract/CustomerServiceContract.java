/*
 * The presenter submits contact text, and the view can then leave the page through backPage.
 */
package com.obvetec.school.module.my.contract;

import com.obvetec.sdk.base.mvp.IMvpView;

public interface CustomerServiceContract {

    interface MvpView extends IMvpView {

        void backPage();

    }

    interface Presenter {
        void submit(String contact);
    }
}
