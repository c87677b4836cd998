/*
 * The presenter sends a code and closes the account with it; the view starts a countdown or clears
 * local data.
 */
package com.obvetec.school.module.my.contract;

import com.obvetec.sdk.base.mvp.IMvpView;

public interface RemoveAccountContract {

    interface MvpView extends IMvpView {

        void readSeconds();

        void removeLocalData();
    }

    interface Presenter {
        //发送验证码
        void sendCode(String mobile);
        //注销
        void removeAccount(String code);
    }
}
