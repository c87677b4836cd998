/*
 * Asks the user service for schools that match a real name and job number, and tells the view
 * whether any were found. A non-empty result is copied into an ArrayList and passed to
 * bindSuccess, and an empty one calls bindFail. Request errors go to the base listener's handling.
 * Every outcome hides the loading indicator shown at the start.
 */
package com.obvetec.school.module.my.presenter;

import com.obvetec.school.base.model.SchoolModel;
import com.obvetec.school.http.repository.OnSimpleTaskListener;
import com.obvetec.school.http.service.ServiceFactory;
import com.obvetec.school.module.my.contract.BindJobNumberContract;
import com.obvetec.sdk.base.mvp.BasePresenter;
import com.obvetec.sdk.base.rx.task.ControllerTaskFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * Looks up the schools that match a name and a job number.
 */
public class BindJobNumberPresenter extends BasePresenter<BindJobNumberContract.MvpView> implements BindJobNumberContract.Presenter {

    @Override
    public void getSchoolList(String name, String jobNumber) {

        getMvpView().showLoading();

        ControllerTaskFactory.single(
                getMvpView(),
                ServiceFactory.getInstance().getUserService().getSchoolList(name,jobNumber)
        ).execute(new OnSimpleTaskListener<List<SchoolModel>,Throwable>() {

            @Override
            public void onNext(List<SchoolModel> bos) {

                getMvpView().hideLoading();

                if(bos.size()>0){
                    // Copies the result into a new ArrayList, the concrete type that
                    // SchoolListFragment.getInstance accepts for its school list.
                    ArrayList<SchoolModel> list = new ArrayList<SchoolModel>();
                    list.addAll(bos);
                    getMvpView().bindSuccess(list);


                }else {
                    // An empty result means no school matched the name and job number; it is
                    // reported through bindFail, not treated as a request error.
                    getMvpView().bindFail();
                }



            }

            @Override
            public void onError(Throwable exception) {
                super.onError(exception);
                getMvpView().hideLoading();
            }
        });
    }
}
