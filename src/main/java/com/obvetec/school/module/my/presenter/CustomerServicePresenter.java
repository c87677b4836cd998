/*
 * Answers a customer service submission by showing a success toast and asking the view to go back
 * to the previous page; no request is made in this presenter.
 */
package com.obvetec.school.module.my.presenter;

import com.obvetec.school.module.my.contract.CustomerServiceContract;
import com.obvetec.sdk.base.mvp.BasePresenter;
import com.obvetec.sdk.base.widget.utils.TipHelper;

public class CustomerServicePresenter extends BasePresenter<CustomerServiceContract.MvpView> implements CustomerServiceContract.Presenter {
    @Override
    public void submit(String content) {

        TipHelper.showToast("提交成功");

        getMvpView().backPage();


    }


}
