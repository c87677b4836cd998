package com.obvetec.school.module.my.contract;

import com.obvetec.school.base.bo.SchoolBO;
import com.obvetec.sdk.base.mvp.IMvpView;

import java.util.List;

/**
 * isSuccess tells the view whether the school list loaded; binding takes a school id.
 */
public interface BindSchoolContract {

    interface MvpView extends IMvpView {

        void showSchoolList(List<SchoolBO> schoolList, boolean isSuccess);
        void bindSuccess();
    }

    interface Presenter {
        void getSchoolList();
        void bindSchool(String id);
    }
}
