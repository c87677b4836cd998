/*
 * Declares one request for the class list, and view callbacks that show the subjects, the classes,
 * the class in the title or an empty state.
 */
package com.obvetec.school.module.work_study.contract;

import com.obvetec.school.module.work_study.entity.model.ClassModel;
import com.obvetec.school.base.model.SubjectModel;
import com.obvetec.sdk.base.mvp.IMvpView;

import java.util.List;

public interface ScoreContract {

    interface Presenter {

        void getClassList();
    }

    interface MvpView extends IMvpView {

        void showSubjectList(List<SubjectModel> list);

        void showClassList(List<ClassModel> classes);

        void showTitleClassItem(ClassModel model);

        void showEmptyView(SubjectModel item);
    }
}
