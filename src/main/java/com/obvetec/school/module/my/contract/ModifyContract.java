/*
 * The presenter sends a verification code and changes the password with that code; the view starts
 * a countdown or leaves.
 */
package com.obvetec.school.module.my.contract;

import com.obvetec.sdk.base.mvp.IMvpView;

public interface ModifyContract {

    interface MvpView extends IMvpView {

        void readSeconds();
        void backPage();
    }

    interface Presenter {
        //发送验证码
        void sendCode(String mobile);

        void modifyPassword(String password, String code);
    }
}
