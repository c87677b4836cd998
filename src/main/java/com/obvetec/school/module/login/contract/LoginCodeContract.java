package com.obvetec.school.module.login.contract;

import com.obvetec.sdk.base.mvp.IMvpView;

public interface LoginCodeContract {
    interface MvpView extends IMvpView {
        void readSeconds();

        void goMain();
    }

    interface Presenter {
        /**
         * 验证码登录
         * @param phone 手机号
         * @param code 验证码
         */
        void login(String phone, String code);

        /**
         * 发送验证码
         * @param phone
         */
        void sendCode(String phone);
    }

}
