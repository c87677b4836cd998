/*
 * Lists the requests to join one class and lets the user accept or refuse each one. The list
 * reloads by itself when a matching chat broadcast arrives. Each row click goes through the
 * adapter listener to the presenter. A successful answer updates only that row's status, with no
 * reload. The broadcast listener is registered in initViews and removed in onDestroyView, so a
 * destroyed view no longer receives reloads.
 */
package com.obvetec.school.module.work_study.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.obvetec.school.R;
import com.obvetec.school.module.work_study.adapter.ApplyJoinClassAdapter;
import com.obvetec.school.module.work_study.contract.ApplyJoinClassInfoListContract;
import com.obvetec.school.module.work_study.contract.OnApplyJoinClassAdapterListener;
import com.obvetec.school.module.work_study.entity.model.ApplyInfoModel;
import com.obvetec.school.module.work_study.presenter.ApplyJoinClassInfoListPresenter;
import com.obvetec.sdk.base.fragment.BaseListTitleBarFragment;
import com.obvetec.sdk.base.mvp.CommonFragmentActivity;
import com.obvetec.sdk.base.widget.adaptor.BaseRecyclerAdapter;
import com.obvetec.sdk.im.core.entity.model.BroadcastCustomContent;
import com.obvetec.sdk.im.core.entity.model.BroadcastCustomerType;
import com.obvetec.sdk.im.module.chat.message.ChatMessageManager;

import java.util.ArrayList;
import java.util.List;

public class ApplyJoinListFragment extends BaseListTitleBarFragment<ApplyInfoModel, ApplyJoinClassInfoListPresenter> implements ApplyJoinClassInfoListContract.MvpView {

    public static void redirectTo(Activity activity, int classId){
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_CLASSID, classId);
        CommonFragmentActivity.startFragment(activity, ApplyJoinListFragment.class, bundle, false);
    }

    private static String EXTRA_CLASSID="EXTRA_CLASSID";
    private int mClassId;
    /**
     * Any custom broadcast with subtype CLASS_MANAGE_APPLY_JOIN reloads the list from page 1, so
     * new requests appear without a manual refresh. Other subtypes only reach the base
     * implementation.
     */
    private ChatMessageManager.OnMessageListener onMessageListener = new ChatMessageManager.OnMessageListener() {
        @Override
        public void onReceiveCustomerBroadcastMessage(BroadcastCustomContent customContent) {
            super.onReceiveCustomerBroadcastMessage(customContent);
            if(customContent.getSubType() == BroadcastCustomerType.CLASS_MANAGE_APPLY_JOIN){
                // 更新入群审核列表消息
                onLoadData();
            }
        }
    };

    @Override
    public int getContentViewId() {
        return R.layout.fragment_join_class_record;
    }

    @Override
    protected int getTitleBarBgResId() {
        return R.color.white;
    }

    @Override
    protected String getTitleBarText() {
        return "申请加入记录";
    }

    @Override
    protected void afterViewCreated(View cacheView, Bundle savedInstanceState) {

    }

    @Override
    protected void initViews() {
        super.initViews();
        if(getArguments()!=null){
            mClassId = getArguments().getInt(EXTRA_CLASSID);
        }
        ((ApplyJoinClassAdapter)mRecyclerAdapter).setApplyJoinClassAdapterListener(new OnApplyJoinClassAdapterListener() {
            @Override
            public void onClickAgree(int position, int status) {
                // Accept and refuse share one presenter call. The two differ only in the status
                // value passed through.
                mPresenter.doRequestAgreeOrRefuseApply(position, status);
            }

            @Override
            public void onClickRefuse(int position, int status) {
                mPresenter.doRequestAgreeOrRefuseApply(position, status);
            }
        });
        // A transparent background lets the empty state show the page behind it.
        mEmptyLayout.setBackgroundColor(getResources().getColor(R.color.transparent));
        addMessageListener();
    }

    @Override
    protected BaseRecyclerAdapter getRecyclerAdapter() {
        return new ApplyJoinClassAdapter(null, new ArrayList<>());
    }

    /**
     * Removing before adding keeps this listener instance from being registered twice if initViews
     * runs again for a new view.
     */
    private void addMessageListener(){
        ChatMessageManager.getInstance().removeOnMessageListener(onMessageListener);
        ChatMessageManager.getInstance().addOnMessageListener(onMessageListener);
    }

    @Override
    public void onLoadData() {
        // Every reload, including one triggered by a broadcast, resets paging to page 1 with 20
        // items.
        mPageIndex = 1;
        mPageSize = 20;
        if(mPresenter!=null){
                mPresenter.doRequestApplyInfoList(mClassId, mPageIndex, mPageSize);
        }
    }

    @Override
    public void onLoadMoreData() {
        // The base load-more step runs first, and the request then uses the current mPageIndex and
        // mPageSize.
        super.onLoadMoreData();
        if(mPresenter!=null){
                mPresenter.doRequestApplyInfoList(mClassId, mPageIndex, mPageSize);
        }
    }

    @Override
    public void onResponseApplyInfoList(List<ApplyInfoModel> itemList, boolean isRefresh, boolean isSuccess) {
        if(isRefresh){
            onLoadFinish(isSuccess, itemList);
        }else{
            onLoadMoreFinish(isSuccess, itemList);
        }
    }

    @Override
    public void onResponseAgreeOrRefuseResult(boolean isSuccess, int applyId, int status) {
        // On failure the row keeps its old status. On success, the item is found by applyId, its
        // status is set and replaceItem redraws it in place.
        if(isSuccess){
            ApplyInfoModel applyInfoModel = ((ApplyJoinClassAdapter)mRecyclerAdapter).getItemById(applyId);
            applyInfoModel.setStatus(status);
            mRecyclerAdapter.replaceItem(applyInfoModel);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the listener added in initViews, so broadcasts no longer call onLoadData on
        // a fragment whose view is gone.
        ChatMessageManager.getInstance().removeOnMessageListener(onMessageListener);
    }
}
