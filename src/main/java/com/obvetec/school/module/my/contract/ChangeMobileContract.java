/*
 * The presenter sends a code to the current mobile and checks a typed code; the view starts a
 * countdown, goes back, or moves on.
 */
package com.obvetec.school.module.my.contract;

import com.obvetec.sdk.base.mvp.IMvpView;

public interface ChangeMobileContract {

    interface MvpView extends IMvpView {
        void readSeconds();
        void backPage();
        void nextPage(String code);
    }

    interface Presenter {
        //发送验证码
        void sendCode(String mobile);
        //检查验证码是否正确
        void checkCode(String code);
    }
}
