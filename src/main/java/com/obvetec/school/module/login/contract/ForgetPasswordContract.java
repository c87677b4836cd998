/*
 * Defines the forgot-password screen contract: the presenter sends a code and submits the new
 * password, then tells the view to start its countdown or go back.
 */
package com.obvetec.school.module.login.contract;

import com.obvetec.sdk.base.mvp.IMvpView;

public interface ForgetPasswordContract {
    interface MvpView extends IMvpView {
        /**
         * 返回
         */
        void backPage();

        /**
         * 开始读秒
         */
        void readSeconds();

    }

    interface Presenter {
        void modifyPassword(String account, String code, String password);

        void sendCode(String phone);
    }
}
