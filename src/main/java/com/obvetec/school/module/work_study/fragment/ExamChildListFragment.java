/*
 * Shows a paged list of exams for one class, filtered by a type read from its arguments, and keeps
 * that list current when an exam is published. Loads go through
 * ExamListPresenter.doRequestExamList, and onResponseExamList hands each reply to the base list's
 * finish handlers. Publishing starts at the adapter's publish click and goes to the presenter's
 * send-now request. On success, onResponseSendNow broadcasts the exam id, and the receiver
 * registered in initViews then patches or drops the matching row.
 */
package com.obvetec.school.module.work_study.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obvetec.school.R;
import com.obvetec.school.module.work_study.adapter.ExamAdapter;
import com.obvetec.school.module.work_study.contract.ExamListContract;
import com.obvetec.school.module.work_study.contract.OnExamAdapterListener;
import com.obvetec.school.module.work_study.entity.ExamInfo;
import com.obvetec.school.module.work_study.presenter.ExamListPresenter;
import com.obvetec.sdk.base.MyActivityManager;
import com.obvetec.sdk.base.fragment.BaseListFragment;
import com.obvetec.sdk.base.widget.adaptor.BaseRecyclerAdapter;
import com.obvetec.sdk.im.common.im.broadcast.AppBroadcastManager;

import java.util.ArrayList;
import java.util.List;

public class ExamChildListFragment extends BaseListFragment<ExamInfo, ExamListPresenter> implements ExamListContract.MvpView {
    
    private static String EXTRA_CLASSID = "EXTRA_CLASSID";
    private static String EXTRA_TYPE = "EXTRA_TYPE";
    
    private int mClassId = 0;
    private int mSubjectId = 0;
    private int mType = 0;
    
    /**
     * Factory that stores the list type and class id as arguments, which initViews and both load
     * methods read back.
     */
    public static ExamChildListFragment getInstance(int type, int classId) {
        ExamChildListFragment fragment = new ExamChildListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_TYPE, type);
        bundle.putInt(EXTRA_CLASSID, classId);
        fragment.setArguments(bundle);
        return fragment;
    }
    
    @Override
    public void onLoadData() {
        // A refresh always restarts at page 1. The type is read straight from the arguments rather
        // than from mType, and nothing is requested while no presenter is attached.
        mPageIndex = 1;
        if (getPresenter() != null) {
            getPresenter().doRequestExamList(getArguments().getInt(ExamChildListFragment.EXTRA_TYPE), mClassId, mSubjectId, mPageIndex);
        }
    }
    
    @Override
    public void onLoadMoreData() {
        // The base class runs first, so any change it makes to mPageIndex is in place before the
        // same request is sent with it.
        super.onLoadMoreData();
        if (getPresenter() != null) {
            getPresenter().doRequestExamList(getArguments().getInt(ExamChildListFragment.EXTRA_TYPE), mClassId, mSubjectId, mPageIndex);
        }
    }
    
    @Override
    protected BaseRecyclerAdapter getRecyclerAdapter() {
        // Starts empty; rows arrive through the base list's finish handlers. initViews and the
        // receiver cast this adapter to ExamAdapter, so it must keep returning that type.
        return new ExamAdapter(requireActivity(), new ArrayList<>());
    }
    
    @Override
    public void onResume() {
        super.onResume();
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
    protected void initViews() {
        super.initViews();
        if (getArguments() != null) {
            // Missing arguments leave both values at 0, so the receiver below then treats this
            // list as type 0.
            mClassId = getArguments().getInt(EXTRA_CLASSID, 0);
            mType = getArguments().getInt(EXTRA_TYPE, 0);
    
        }
        AppBroadcastManager.registerBroadcast(this, "ACTION_EXAM_STATUS_PUBLISH", new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int examId = intent.getIntExtra("EXTRA_EXAM_CHANGED_PUBLISH_EXAM_ID", 0);
                // list type 0 keeps the published exam and updates it, other lists drop it
                if (mType == 0) {
                    ExamInfo item = ((ExamAdapter) mRecyclerAdapter).getItemById(examId);
                    if (item == null) {
                        return;
                    }
                    // The row is patched locally to status 1 with a release time of now, then
                    // replaced in the adapter so it redraws without a new request.
                    item.setStatus(1);
                    item.setReleaseTime(System.currentTimeMillis());
                    mRecyclerAdapter.replaceItem(item);
                } else {
                    mRecyclerAdapter.remove(((ExamAdapter) mRecyclerAdapter).getItemById(examId));
                    // If removing the row leaves no rows, a page-1 reload runs through onLoadData.
                    if (mRecyclerAdapter.getList().size() == 0) {
                        onLoadData();
                    }
                }
            }
        });
        mEmptyLayout.setBackgroundColor(getResources().getColor(R.color.common_bg));
        ((ExamAdapter) mRecyclerAdapter).setClassId(mClassId);
    
        ((ExamAdapter) mRecyclerAdapter).setExamAdapterListener(new OnExamAdapterListener() {
            @Override
            public void onClickPublish(ExamInfo examInfoModel) {
                mPresenter.doRequestSendNow(examInfoModel.getExamId());
            }
    
            @Override
            public void onClickQueryAchievement(ExamInfo examInfoModel) {
                // Types other than 1 and 2 match no case and open nothing.
                switch (examInfoModel.getType()) {
                    case 1:
                        // Type 1 exams open the single-subject detail, passing the first subject
                        // as text, or "" when the subject list is null or empty.
                        AchievementSingleDetailFragment.Companion.redirectTo(MyActivityManager.getCurrentActivity(), examInfoModel.getExamId(), mClassId, mSubjectId, String.valueOf(examInfoModel.getSubjectList() != null && !examInfoModel.getSubjectList().isEmpty() ? examInfoModel.getSubjectList().get(0) : ""),true);
                        break;
                    case 2:
                        AchievementListDetailFragment.redirectTo(MyActivityManager.getCurrentActivity(), examInfoModel.getExamId(), mClassId,examInfoModel.getClassNum(),examInfoModel.getGradeNum());
                        break;
                }
            }
        });
        showLoading();
    }
    
    @Override
    public void onResponseExamList(List<ExamInfo> list, boolean isRefresh, boolean
            isSuccess) {
        // The isRefresh flag picks between the base class's refresh and load-more finish handlers,
        // and isSuccess passes through to either.
        if (isRefresh) {
            onLoadFinish(isSuccess, list);
        } else {
            onLoadMoreFinish(isSuccess, list);
        }
    }
    
    @Override
    public void onResponseSendNow(int examId) {
        // The receiver registered in initViews handles this broadcast and patches or removes the
        // row with this exam id.
        AppBroadcastManager.sendBroadcast(requireContext(), new Intent("ACTION_EXAM_STATUS_PUBLISH").putExtra("EXTRA_EXAM_CHANGED_PUBLISH_EXAM_ID", examId));
    }
}
