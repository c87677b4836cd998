/*
 * The presenter fetches user information on request, and the view receives it to show as a
 * MyUserModel.
 */
package com.obvetec.school.module.my.contract;

import com.obvetec.school.http.repository.model.MyUserModel;
import com.obvetec.sdk.base.mvp.IMvpView;

public interface BindSchoolSuccessContract {
    interface MvpView extends IMvpView {

        void showInfo(MyUserModel userModel);
    }

    interface Presenter {

        void getInfo();
    }
}
