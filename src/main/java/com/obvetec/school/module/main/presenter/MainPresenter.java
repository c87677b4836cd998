/*
 * Binds the main contract's view to the base presenter and implements refreshToken with an empty
 * body.
 */
package com.obvetec.school.module.main.presenter;

import com.obvetec.school.module.main.contract.MainContract;
import com.obvetec.sdk.base.mvp.BasePresenter;

public class MainPresenter extends BasePresenter<MainContract.MvpView> implements MainContract.Presenter {
    @Override
    public void refreshToken() {
    }
}
