/*
 * Holds the state for binding an account to a school: the real name and job number set by the
 * caller, and the list of candidate schools. getSchoolList turns the stored SchoolModel list into
 * SchoolBO rows, marks the first as checked and shows them at once without a network call.
 * bindSchool sends the chosen school id, together with the stored name and job number, to the user
 * service and calls bindSuccess when the request succeeds.
 */
package com.obvetec.school.module.my.presenter;

import com.obvetec.school.base.bo.SchoolBO;
import com.obvetec.school.base.model.SchoolModel;
import com.obvetec.school.http.repository.OnSimpleTaskListener;
import com.obvetec.school.http.service.ServiceFactory;
import com.obvetec.school.module.my.contract.BindSchoolContract;
import com.obvetec.school.request.BindSchoolRequest;
import com.obvetec.sdk.base.mvp.BasePresenter;
import com.obvetec.sdk.base.rx.task.ControllerTaskFactory;

import java.util.ArrayList;
import java.util.List;

public class BindSchoolPresenter extends BasePresenter<BindSchoolContract.MvpView> implements BindSchoolContract.Presenter {

    /**
     * The real name and job number are sent with every bindSchool request; each stays null unless
     * its setter is called first.
     */
    private String mRealName;
    private String mJobNumber;
    /**
     * Starts empty, so getSchoolList shows an empty list if setSchoolList was never called.
     */
    private List<SchoolModel> mSchoolList = new ArrayList<>();


    @Override
    public void bindSchool(String school_id) {

        // The name and job number come from the fields rather than from parameters, so setRealName
        // and setJobNumber must run before this call for them to be included.
        BindSchoolRequest bindSchoolRequest = new BindSchoolRequest();
        bindSchoolRequest.setSchool_id(school_id);
        bindSchoolRequest.setJob_num(mJobNumber);
        bindSchoolRequest.setName(mRealName);

        getMvpView().showLoading();

        ControllerTaskFactory.single(
             getMvpView(),
             ServiceFactory.getInstance().getUserService().bindSchool(bindSchoolRequest)
        ).execute(new OnSimpleTaskListener<Object, Throwable>() {
            @Override
            public void onNext(Object o) {


                getMvpView().hideLoading();
                getMvpView().bindSuccess();


            }

            @Override
            public void onError(Throwable exception) {
                super.onError(exception);
                getMvpView().hideLoading();
            }
        });
    }

    @Override
    public void getSchoolList() {

        List<SchoolBO> list = new ArrayList<>();
        for(SchoolModel schoolModel: mSchoolList){
            SchoolBO bo = new SchoolBO();
            bo.setId(schoolModel.getId());
            bo.setName(schoolModel.getName());
            list.add(bo);
        }
        // Only the first row is pre-checked; for example, three schools give three rows with the
        // first one checked. An empty list skips this step.
        if(list.size() > 0){
            list.get(0).setCheck(true);
        }
        // Always reports success, since the rows are built from data already held here.
        getMvpView().showSchoolList(list,true);


    }

    public String getRealName() {
        return mRealName;
    }

    public void setRealName(String realName) {
        this.mRealName = realName;
    }

    public String getJobNumber() {
        return mJobNumber;
    }

    public void setJobNumber(String mJobNumber) {
        this.mJobNumber = mJobNumber;
    }

    public void setSchoolList(List<SchoolModel> list){
        // Keeps the caller's list reference rather than copying it.
        this.mSchoolList = list;
    }


}
