/*
 * Declares a presenter with no methods and a view that adds nothing to IMvpView.
 */
package com.obvetec.school.module.work_study.contract;

import com.obvetec.sdk.base.mvp.IMvpView;

public interface HomeWorkContract {

    interface Presenter {

    }

    interface MvpView extends IMvpView {

    }
}
