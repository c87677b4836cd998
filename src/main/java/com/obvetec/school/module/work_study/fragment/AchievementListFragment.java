/*
 * Shows a paged list of achievement records for one class, taken from the arguments. onLoadData
 * restarts at page 1 with 10 items. onLoadMoreData asks for the next page.
 * onResponseAchievementList sends each result to the base list's refresh or load-more handler.
 */
package com.obvetec.school.module.work_study.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;

import com.obvetec.school.MyLocalUserRepository;
import com.obvetec.school.R;
import com.obvetec.school.http.repository.model.MyUserModel;
import com.obvetec.school.module.work_study.adapter.AchievementAdapter;
import com.obvetec.school.module.work_study.contract.AchievementListContract;
import com.obvetec.school.module.work_study.entity.AchievementInfo;
import com.obvetec.school.module.work_study.presenter.AchievementListPresenter;
import com.obvetec.sdk.base.fragment.BaseListTitleBarFragment;
import com.obvetec.sdk.base.mvp.CommonFragmentActivity;
import com.obvetec.sdk.base.widget.adaptor.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

public class AchievementListFragment extends BaseListTitleBarFragment<AchievementInfo, AchievementListPresenter> implements AchievementListContract.MvpView {

    /**
     * The key must match the one initViews reads. Without it, mClassId keeps its default of 0.
     */
    public static void redirectTo(Activity activity, int classId){
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_CLASSID, classId);
        CommonFragmentActivity.startFragment(activity, AchievementListFragment.class, bundle, false);
    }

    private static String EXTRA_CLASSID="EXTRA_CLASSID";

    private int mClassId=0;
    private MyUserModel mMyUserModel;

    @Override
    protected boolean isStatusBarTranslucent() {
        return true;
    }

    @Override
    protected boolean isShowTitleBar() {
        return true;
    }

    @Override
    protected String getTitleBarText() {
        return "成绩";
    }

    @Override
    protected int getTopBgResId() {
        return R.color.white;
    }

    @Override
    protected int getSkinType() {
        return 1;
    }

    @Override
    public void onLoadData() {
        // A refresh always resets paging to page 1 with 10 items per page. Load-more requests
        // reuse this page size.
        mPageIndex = 1;
        mPageSize = 10;
        if(getPresenter()!=null){
            getPresenter().doRequestAchievementList(mClassId, mPageIndex, mPageSize);
        }
    }

    @Override
    public void onLoadMoreData() {
        // The base class runs first, so the request below uses whatever mPageIndex and mPageSize
        // hold after it.
        super.onLoadMoreData();

        if(getPresenter()!=null){
            getPresenter().doRequestAchievementList(mClassId, mPageIndex, mPageSize);
        }
    }

    @Override
    protected BaseRecyclerAdapter getRecyclerAdapter() {
        // A new adapter starts empty. Rows arrive through onLoadFinish.
        return new AchievementAdapter(requireActivity(), new ArrayList<>());
    }

    @Override
    protected void initViews() {
        super.initViews();
        if(getArguments()!=null){
            mClassId= getArguments().getInt(EXTRA_CLASSID);
        }
        // An empty class name keeps the plain title. Otherwise the class name is appended as small
        // blue HTML text.
        mMyUserModel = MyLocalUserRepository.getInstance().getUserInfo();
        String className = mMyUserModel.getClassNameById(mClassId);
        if(!TextUtils.isEmpty(className)){
            getTitleBar().setTitleText(Html.fromHtml(String.format("成绩<font color='#3D7EFF'><small>(%s)</small></font>", className)));
        }
        ((AchievementAdapter)mRecyclerAdapter).setClassId(mClassId);

        // Shows the loading state until the first list response arrives.
        showLoading();
    }

    @Override
    public void onResponseAchievementList(List<AchievementInfo> itemList, boolean isRefresh, boolean isSuccess) {
        // isRefresh tells a page-1 result, which goes to onLoadFinish, from a later page, which
        // goes to onLoadMoreFinish. The base class then decides how to merge the items.
        if(isRefresh){
            onLoadFinish(isSuccess, itemList);
        }else{
            onLoadMoreFinish(isSuccess, itemList);
        }
    }
}
