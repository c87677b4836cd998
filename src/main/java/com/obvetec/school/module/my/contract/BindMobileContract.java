/*
 * The presenter sends a code to a mobile number and binds that number with the code; the view
 * starts a countdown, leaves, or finishes the change.
 */
package com.obvetec.school.module.my.contract;

import com.obvetec.sdk.base.mvp.IMvpView;

public interface BindMobileContract {

    interface MvpView extends IMvpView {
        void backPage();
        void readSeconds();
        void changeMobileFinish();
    }

    interface Presenter {
        void sendCode(String mobile);
        void bindMobile(String mobilePhoneNumber, String mobileCode);
    }
}
