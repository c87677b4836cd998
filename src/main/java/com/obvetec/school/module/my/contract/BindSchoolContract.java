package com.obvetec.school.module.my.contract;

import com.obvetec.school.base.bo.SchoolBO;
import com.obvetec.sdk.base.mvp.IMvpView;

import java.util.List;

/**
 * isRecommand tells the view which kind of school list it is showing; binding takes a school id.
 */
public interface BindSchoolContract {

    interface MvpView extends IMvpView {

        void showSchoolList(List<SchoolBO> schoolList, boolean isRecommand);
        void bindSuccess();
    }

    interface Presenter {
        void getSchoolList();
        void bindSchool(String id);
    }
}
