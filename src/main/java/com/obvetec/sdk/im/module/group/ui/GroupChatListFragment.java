/*
 * Shows the group list as a plain list fed by the group service's LiveData, and opens the chat
 * screen for a tapped group. Pull-to-refresh and load-more are both finished with no more data and
 * then switched off, and onLoadData does nothing. As a result, the list changes only when the
 * observed LiveData emits again.
 */
package com.obvetec.sdk.im.module.group.ui;

import android.view.View;

import com.obvetec.sdk.base.SdkUIConfig;
import com.obvetec.sdk.base.fragment.BaseListTitleBarFragment;
import com.obvetec.sdk.base.widget.adaptor.BaseRecyclerAdapter;
import com.obvetec.sdk.base.widget.adaptor.OnAdapterItemClickListener;
import com.obvetec.sdk.im.database.po.GroupInfoPo;
import com.obvetec.sdk.im.module.chat.ChatActivity;
import com.obvetec.sdk.im.module.group.adapter.GroupInfoListAdapter;
import com.obvetec.sdk.im.service.BaseServiceFactory;

public final class GroupChatListFragment extends BaseListTitleBarFragment {
    @Override
    protected BaseRecyclerAdapter getRecyclerAdapter() {
        // Starts with no data; rows arrive through onLoadFinish from the LiveData observer set up
        // in initViews.
        return new GroupInfoListAdapter(null);
    }

    @Override
    protected int getTopBgResId() {
        return SdkUIConfig.getImCommonTopBtRes();
    }

    @Override
    public void initViews() {
        super.initViews();
        getRecyclerView().addItemDecoration(new CommonItemDecoration());

        if (mRefreshLayout != null) {
            mRefreshLayout.finishRefreshWithNoMoreData();
            mRefreshLayout.setEnableRefresh(false);
            mRefreshLayout.finishLoadMoreWithNoMoreData();
            mRefreshLayout.setEnableLoadMore(false);
        }

        // Taps on items that are not GroupInfoPo are ignored, and long presses return false so
        // they are left unconsumed.
        mRecyclerAdapter.setOnItemClickListener(new OnAdapterItemClickListener() {
            @Override
            public void onItemClick(View view, int position, long poiId) {
                Object item = mRecyclerAdapter.getItem(position);
                if (item instanceof GroupInfoPo) {
                    onItemClickAction((GroupInfoPo) item);
                }
            }

            @Override
            public boolean onItemLongClick(View view, int position, long poiId) {
                return false;
            }
        });

        // observe data
        BaseServiceFactory.getInstance().getGroupServiceV2().getGroupListLiveData()
                .observe(this, list -> {
                    // Each emitted list is passed on as a successful load. Using the fragment as
                    // the lifecycle owner stops delivery once the fragment's lifecycle ends.
                    onLoadFinish(true, list);
                });
    }

    @Override
    protected int getSkinType() {
        return 2;
    }

    @Override
    protected String getTitleBarText() {
        return "群聊";
    }

    @Override
    public void onLoadData() {

    }

    private void onItemClickAction(GroupInfoPo item) {
        ChatActivity.redirectTo(getActivity(), item.getGroupId(), item.getName(), 1);
    }
}
