/*
 * Pages through a homework's completion list. The homework id and a type are kept in fields set
 * through the setters. Each getFinishData call builds a HomeWorkCompleteRequest from their current
 * values plus the page index. setHomeWorkId and setType must be called before requesting,
 * otherwise both are sent as 0. Results go to showFinishList with a first-page flag and a success
 * flag.
 */
package com.obvetec.school.module.work_study.presenter;

import com.obvetec.school.base.model.HomeWorkCompleteModel;
import com.obvetec.school.http.repository.OnSimpleTaskListener;
import com.obvetec.school.http.service.ServiceFactory;
import com.obvetec.school.module.work_study.contract.HomeWorkFinishContract;
import com.obvetec.school.request.HomeWorkCompleteRequest;
import com.obvetec.sdk.base.mvp.BasePresenter;
import com.obvetec.sdk.base.rx.task.ControllerTaskFactory;

public class HomeWorkCompletePresenter extends BasePresenter<HomeWorkFinishContract.MvpView> implements HomeWorkFinishContract.Presenter {

    /**
     * Both fields start at 0 and are sent as 0 if their setters are never called.
     */
    private int type = 0;
    private int homeWorkId = 0;

    @Override
    public void getFinishData(final int pageIndex) {
        // A new request object is built on every call, so pages never share request state.
        HomeWorkCompleteRequest request = new HomeWorkCompleteRequest();
        request.setHomework_id(homeWorkId);
        final int requestType = type;
        request.setType(requestType);
        request.setPage(pageIndex);
        ControllerTaskFactory.single(getMvpView(), ServiceFactory.getInstance().getHomeWorkService().getCompleteList(request))
                .execute(new OnSimpleTaskListener<HomeWorkCompleteModel, Throwable>() {
                    @Override
                    public void onNext(HomeWorkCompleteModel completeModel) {
                        // The model carries the type that was sent with this request, even if
                        // setType is called while the request is in flight.
                        completeModel.setType(requestType);
                        // pageIndex == 1 is the first-page flag. For example, pageIndex 2
                        // succeeding gives (model, false, true).
                        mRootView.showFinishList(completeModel, pageIndex == 1, true);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        // Failure passes null with false, so the view must check the flag before
                        // using the model.
                        mRootView.showFinishList(null, pageIndex == 1, false);

                    }
                });
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getHomeWorkId() {
        return homeWorkId;
    }

    public void setHomeWorkId(int homeWorkId) {
        this.homeWorkId = homeWorkId;
    }
}
