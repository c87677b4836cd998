/*
 * The presenter loads user information and changes the nickname; the view is given the nickname to
 * show.
 */
package com.obvetec.school.module.my.contract;

import com.obvetec.sdk.base.mvp.IMvpView;

public interface MySettingContract {

    interface MvpView extends IMvpView {

        void showNickName(String nickName);
    }

    interface Presenter {

        void getInfo();
        void modifyNick(String nickName);
    }
}
