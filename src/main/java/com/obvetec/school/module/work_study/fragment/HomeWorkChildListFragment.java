/*
 * Shows one page-able list of homework for a class and a fixed list type, both packed into the
 * arguments by getInstance and read in initViews. onLoadData restarts at page 1, onLoadMoreData
 * requests the current page index, and showHomeWorkList sends each result either to a refresh or
 * to an append depending on its flag. A publish click on a row goes to the presenter, and a
 * successful answer marks that row as published in place without reloading the list.
 */
package com.obvetec.school.module.work_study.fragment;

import android.os.Bundle;

import com.obvetec.school.R;
import com.obvetec.school.module.work_study.adapter.HomeWorkAdapter;
import com.obvetec.school.module.work_study.contract.HomeWorkListContract;
import com.obvetec.school.module.work_study.contract.OnHomeWorkAdapterListener;
import com.obvetec.school.module.work_study.entity.HomeworkInfo;
import com.obvetec.school.module.work_study.presenter.HomeWorkListPresenter;
import com.obvetec.sdk.base.fragment.BaseListFragment;
import com.obvetec.sdk.base.widget.adaptor.BaseRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

public class HomeWorkChildListFragment extends BaseListFragment<HomeworkInfo, HomeWorkListPresenter> implements HomeWorkListContract.MvpView {
    /**
     * Argument keys written by getInstance and read in initViews.
     */
    private static String EXTRA_TYPE = "EXTRA_TYPE";  //作业列表类型
    public static String EXTRA_CLASS_ID = "EXTRA_CLASS_ID";  //班级ID

    private int mClassId = 0;   //班级ID
    private int mType;  //固定的类型

    @Override
    protected HomeWorkListPresenter createPresenter() {
        return new HomeWorkListPresenter();
    }

    public static HomeWorkChildListFragment getInstance(int type, int classId) {
        HomeWorkChildListFragment fragment = new HomeWorkChildListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_TYPE, type);
        bundle.putInt(EXTRA_CLASS_ID, classId);
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    protected boolean isShowTitleBar() {
        return false;
    }

    @Override
    protected boolean isStatusBarTranslucent() {
        return false;
    }

    @Override
    protected BaseRecyclerAdapter getRecyclerAdapter() {
        // The adapter starts empty; pages are filled in by showHomeWorkList.
        return new HomeWorkAdapter(new ArrayList<HomeworkInfo>());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void initViews() {
        super.initViews();
        if (getArguments() != null) {
            mClassId = getArguments().getInt(EXTRA_CLASS_ID, 0);
            mType = getArguments().getInt(EXTRA_TYPE, 0);
        }
        mEmptyLayout.setBackgroundColor(getResources().getColor(R.color.common_bg));
        ((HomeWorkAdapter)mRecyclerAdapter).setClassId(mClassId);
        ((HomeWorkAdapter) mRecyclerAdapter).setHomeWorkAdapterListener(new OnHomeWorkAdapterListener() {

            @Override
            public void onClickPublish(HomeworkInfo homeworkInfoModel) {
                mPresenter.doRequestSendNow(homeworkInfoModel);
            }
        });
    }

    @Override
    public void onLoadData() {
        // A refresh always restarts from page 1.
        mPageIndex = 1;
        if (getPresenter() != null) {
            getPresenter().getHomeWorkList(mClassId, 0, mType, mPageIndex);
        }
    }

    @Override
    public void onLoadMoreData() {
        super.onLoadMoreData();
        // Requests whatever page index the base class left after its own load-more handling.
        if (getPresenter() != null) {
            getPresenter().getHomeWorkList(mClassId, 0, mType, mPageIndex);
        }
    }

    @Override
    public void onResponseReleaseResult(boolean isSuccess, int homeworkId) {
        if (isSuccess) {
            // Marks the item published, with status 1 and release time now, and redraws just that
            // row.
            HomeworkInfo item = ((HomeWorkAdapter) mRecyclerAdapter).getItemById(homeworkId);
            item.setStatus(1);
            item.setReleaseTime(System.currentTimeMillis());
            mRecyclerAdapter.replaceItem(item);
        }
    }

    @Override
    public void showHomeWorkList(List<HomeworkInfo> modelList, boolean refresh, boolean isSuccess) {
        // The refresh flag decides whether the page replaces the list or is appended to it.
        if (refresh) {
            onLoadFinish(isSuccess, modelList);
        } else {
            onLoadMoreFinish(isSuccess, modelList);
        }
    }
}
