/*
 * Shows a paged list for one homework, in which a summary row comes first, followed by one row per
 * student's completion entry. getInstance packs a type and a homework id into the arguments, and
 * onViewCreated copies them into fields. onLoadData hands both to the presenter and requests page
 * 1. The presenter answers through showFinishList, whose isRefresh flag decides whether the rows
 * replace the list or are appended to it.
 */
package com.obvetec.school.module.work_study.fragment;

import android.os.Bundle;
import android.view.View;

import com.obvetec.module.widget.RvLinearLayoutDivider;
import com.obvetec.school.R;
import com.obvetec.school.base.model.HomeWorkCompleteModel;
import com.obvetec.school.module.work_study.adapter.HomeWorkCompleteAdapter;
import com.obvetec.school.module.work_study.contract.HomeWorkFinishContract;
import com.obvetec.school.module.work_study.presenter.HomeWorkCompletePresenter;
import com.obvetec.sdk.base.fragment.BaseListFragment;
import com.obvetec.sdk.base.widget.adaptor.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

public class HomeWorkCompleteListFragment extends BaseListFragment<Object, HomeWorkCompletePresenter> implements HomeWorkFinishContract.MvpView {
    public static String TYPE = "TYPE";
    public static String HOME_WORK_ID = "HOME_WORK_ID";
    /**
     * Has no initializer, so its value is 0, which is the same as the default of mType and the
     * fallback used when the TYPE argument is absent.
     */
    public static int HomeWorkCompleteType_All;
    public static int HomeWorkCompleteType_COMPLETE = 2;
    public static int HomeWorkCompleteType_UN_COMPLETE = 1;
    private int mType = 0;
    private int mHomeWorkId = 0;

    public static HomeWorkCompleteListFragment getInstance(int type, int homeWorkId) {
        HomeWorkCompleteListFragment fragment = new HomeWorkCompleteListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(TYPE, type);
        bundle.putInt(HOME_WORK_ID, homeWorkId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected boolean isStatusBarTranslucent() {
        return false;
    }

    @Override
    protected boolean isShowTitleBar() {
        return false;
    }

    @Override
    protected BaseRecyclerAdapter getRecyclerAdapter() {
        // The list holds rows as Object because it mixes a HomeWorkCompleteModel summary row with
        // StudentComplete rows, so the adapter has to tell the two apart.
        return new HomeWorkCompleteAdapter(getContext(), new ArrayList<Object>());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Expects the arguments that getInstance sets; a missing key falls back to 0.
        mType = getArguments().getInt(TYPE, 0);
        mHomeWorkId = getArguments().getInt(HOME_WORK_ID, 0);
    }

    @Override
    protected void afterViewCreated(View view, Bundle savedInstanceState) {

    }

    @Override
    protected void initViews() {
        super.initViews();
        RvLinearLayoutDivider itemDivider = new RvLinearLayoutDivider.Builder()
                .dividerHeight(getResources().getDimensionPixelSize(R.dimen.dp_10))
                .create();
        getRecyclerView().addItemDecoration(itemDivider);
    }

    @Override
    public void onLoadData() {
        // Each load starts again from page 1; mPageIndex comes from the base list fragment.
        mPageIndex = 1;
        if (getPresenter() != null) {
            // Type and id are pushed into the presenter before every request, so it always asks
            // for this fragment's homework.
            getPresenter().setType(mType);
            getPresenter().setHomeWorkId(mHomeWorkId);
            getPresenter().getFinishData(mPageIndex);
        }
    }

    @Override
    public void showFinishList(HomeWorkCompleteModel taskCompleteModel, boolean isRefresh, boolean isSuccess) {
        List<Object> datas = new ArrayList<>();
        // Example: a refresh with 3 students yields 4 rows (the summary model, then the 3
        // students), while a load-more with 3 students yields just those 3.
        if (isRefresh) {
            datas.add(taskCompleteModel);
            for (HomeWorkCompleteModel.StudentComplete item : taskCompleteModel.getStudentCompleteList()) {
                datas.add(item);
            }
            onLoadFinish(isSuccess, datas);
        } else {
            for (HomeWorkCompleteModel.StudentComplete item : taskCompleteModel.getStudentCompleteList()) {
                datas.add(item);
            }
            onLoadMoreFinish(isSuccess, datas);
        }
    }
}
