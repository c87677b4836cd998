/*
 * Pairs a presenter that requests share information with a view that receives it as a ShareModel.
 */
package com.obvetec.school.module.my.contract;

import com.obvetec.school.module.my.model.ShareModel;
import com.obvetec.sdk.base.mvp.IMvpView;

public interface AboutContract {

    interface MvpView extends IMvpView {
        void onResponseShareInfo(ShareModel shareModel);
    }

    interface Presenter {

        void doRequestShareInfo();
    }
}
