/*
 * Shows a paged list of timetable adjustment records for one class, opened through redirectTo from
 * the timetable's right menu. onLoadData restarts at page 1 with 10 rows per page, and
 * onLoadMoreData requests the next page for the same class. The presenter answers through
 * onResponseHistoryList, which passes the rows to the base class's refresh or append handler.
 */
package com.obvetec.school.module.work_study.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import com.obvetec.school.MyLocalUserRepository;
import com.obvetec.school.http.repository.model.MyUserModel;
import com.obvetec.school.module.work_study.adapter.ScheduleHistoryAdapter;
import com.obvetec.school.module.work_study.contract.ScheduleHistoryListContract;
import com.obvetec.school.module.work_study.entity.model.ScheduleRepRecordModel;
import com.obvetec.school.module.work_study.presenter.ScheduleHistoryListPresenter;
import com.obvetec.sdk.base.fragment.BaseListTitleBarFragment;
import com.obvetec.sdk.base.mvp.CommonFragmentActivity;
import com.obvetec.sdk.base.widget.adaptor.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ScheduleHistoryFragment
        extends BaseListTitleBarFragment<ScheduleRepRecordModel, ScheduleHistoryListPresenter>
        implements ScheduleHistoryListContract.MvpView
{
    private int                 mClassId;

    /**
     * This key is separate from ScheduleFragment's. redirectTo writes it and initViews reads it.
     */
    private static String EXTRA_CLASSID = "EXTRA_CLASSID";
    private MyUserModel             mMyUserModel;

    public static void redirectTo(Activity activity, int classId)
    {
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_CLASSID, classId);
        CommonFragmentActivity.startFragment(activity, ScheduleHistoryFragment.class, bundle, false);
    }

    @Override
    protected BaseRecyclerAdapter getRecyclerAdapter() {
        // The adapter starts empty. Rows arrive through onLoadFinish or onLoadMoreFinish.
        return new ScheduleHistoryAdapter(null, new ArrayList<>());
    }
    @Override
    protected void initViews()
    {
        super.initViews();
        if (getArguments() != null)
        {
            mClassId = getArguments().getInt(EXTRA_CLASSID);
        }
        mMyUserModel = MyLocalUserRepository.getInstance().getUserInfo();

        String className = mMyUserModel.getClassNameById(mClassId);
        if (!TextUtils.isEmpty(className))
        {
            // When the class name is found, this replaces the plain title from getTitleBarText
            // with one that includes the class name.
            getTitleBar().setTitleText(Html.fromHtml(String.format("调课记录<font color='#3D7EFF'><small>(%s)</small></font>", className)));
        }
    }

    @Override
    protected void afterViewCreated(View contentView, Bundle savedInstanceState)
    {

    }

    @Override
    protected String getTitleBarText()
    {
        return "调课记录";
    }

    @Override
    protected boolean isShowTitleBar()
    {
        return true;
    }

    @Override
    protected boolean isStatusBarTranslucent()
    {
        return true;
    }

    @Override
    public void onLoadData()
    {
        // A refresh always restarts at page 1. The page size is set here so later load-more
        // requests use the same size.
        mPageIndex = 1;
        mPageSize = 10;
        if (getPresenter() != null)
        {
            getPresenter().doRequestHistoryList(mClassId, mPageIndex, mPageSize);
        }
    }

    @Override
    public void onLoadMoreData()
    {
        // The base method runs first, and the request then uses mPageIndex and mPageSize as they
        // stand after it.
        super.onLoadMoreData();
        if (getPresenter() != null)
        {
            getPresenter().doRequestHistoryList(mClassId, mPageIndex, mPageSize);
        }
    }

    @Override
    public void onResponseHistoryList(List<ScheduleRepRecordModel> list, boolean isRefresh, boolean isSuccess)
    {
        // isRefresh comes from the presenter and decides whether the rows replace the list or are
        // appended to it.
        if (isRefresh)
        {
            onLoadFinish(isSuccess, list);
        }
        else
        {
            onLoadMoreFinish(isSuccess, list);
        }
    }
}
