package com.obvetec.school.module.login.contract;

import com.obvetec.sdk.base.mvp.IMvpView;

public interface LoginPasswordContract {
    interface MvpView extends IMvpView {
        /**
         * 跳转主页面
         */
        void goMain();

    }

    interface Presenter {
        /**
         * 密码登录
         * @param account 账号
         * @param password 密码
         */
        void login(String account, String password);
    }

}
