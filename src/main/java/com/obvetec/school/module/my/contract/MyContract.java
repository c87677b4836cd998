/*
 * The presenter exposes one data request, and the view adds nothing to the base MVP view.
 */
package com.obvetec.school.module.my.contract;

import com.obvetec.sdk.base.mvp.IMvpView;

public interface MyContract {

    interface MvpView extends IMvpView
    {

    }

    interface Presenter {

        void getData();
    }
}
