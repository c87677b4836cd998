package com.obvetec.school.module.my.contract;

import com.obvetec.school.base.model.SchoolModel;
import com.obvetec.sdk.base.mvp.IMvpView;

import java.util.ArrayList;

/**
 * Presenter fetches schools for a name and job number; view gets the list or a failure.
 */
public interface BindJobNumberContract {

    interface MvpView extends IMvpView {
        void bindFail();
        void bindSuccess(ArrayList<SchoolModel> schoolList);
    }

    interface Presenter {
        void getSchoolList(String name, String jobNumber);
    }
}
