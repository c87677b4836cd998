/*
 * Lists one group's members in a searchable list; tapping a row opens that member's profile. The
 * first data load calls refreshList with a null key, and every search change calls it with the
 * typed key. refreshList asks the group service for the members (with false as the second
 * argument) and passes the result to onLoadFinish; an error reports a failed load with no data.
 */
package com.obvetec.sdk.im.module.group.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.obvetec.sdk.base.SdkUIConfig;
import com.obvetec.sdk.base.fragment.BaseListTitleBarFragment;
import com.obvetec.sdk.base.mvp.CommonFragmentActivity;
import com.obvetec.sdk.base.rx.OnBaseTaskListener;
import com.obvetec.sdk.base.rx.task.ControllerTaskBuilder;
import com.obvetec.sdk.base.widget.adaptor.BaseRecyclerAdapter;
import com.obvetec.sdk.base.widget.adaptor.OnAdapterItemClickListener;
import com.obvetec.sdk.im.database.po.GroupMemberJoinResult;
import com.obvetec.sdk.im.module.contact.OtherProfileActivity;
import com.obvetec.sdk.im.module.group.adapter.GroupMemberListAdapter;
import com.obvetec.sdk.im.service.BaseServiceFactory;

import java.util.List;

public class GroupMemberListFragment extends BaseListTitleBarFragment {

    public static final String EXTRA_GROUP_ID = "EXTRA_GROUP_ID";
    protected String mGroupId;

    /**
     * Stores the group id under EXTRA_GROUP_ID, which initViews reads back.
     */
    public static void startFragment(Activity activity, String groupId) {
        Bundle bundle = new Bundle();
        bundle.putString(EXTRA_GROUP_ID, groupId);
        CommonFragmentActivity.startFragment(activity, GroupMemberListFragment.class, bundle, true);
    }

    @Override
    protected int getTopBgResId() {
        return SdkUIConfig.getImCommonTopBtRes();
    }

    @Override
    protected BaseRecyclerAdapter getRecyclerAdapter() {
        // Starts with null data; rows arrive later through onLoadFinish.
        return new GroupMemberListAdapter(null);
    }

    @Override
    protected void initViews() {
        super.initViews();

        getRecyclerView().addItemDecoration(new CommonItemDecoration());

        // Assumes arguments are present, as startFragment supplies them; otherwise this line
        // throws.
        this.mGroupId = getArguments().getString(EXTRA_GROUP_ID);
        mRecyclerAdapter.setOnItemClickListener(new OnAdapterItemClickListener() {
            @Override
            public void onItemClick(View view, int position, long itemId) {
                // Casts every row to GroupMemberJoinResult, which holds as long as refreshList is
                // the only source of data.
                GroupMemberJoinResult memberPo = (GroupMemberJoinResult) mRecyclerAdapter.getItem(position);
                OtherProfileActivity.redirectTo(getActivity(), memberPo.getImId());
            }

            @Override
            public boolean onItemLongClick(View view, int position, long itemId) {
                // Long clicks are not consumed.
                return false;
            }
        });
    }

    @Override
    public void onLoadData() {
        super.onLoadData();
        refreshList(null);
    }

    @Override
    protected void onSearchContentChange(String searchKey) {
        refreshList(searchKey);
    }

    protected void refreshList(String searchKey) {
        // Every call starts a new task named "search", for the initial load as well as for each
        // search.
        ControllerTaskBuilder.newBuilder(this)
                .source(BaseServiceFactory.getInstance().getGroupServiceV2().getGroupMemberList(mGroupId, false, searchKey))
                .setTaskName("search")
                .execute(new OnBaseTaskListener<List<GroupMemberJoinResult>, Throwable>() {
                    @Override
                    public void onNext(List<GroupMemberJoinResult> value) {
                        onLoadFinish(true, value);
                    }

                    @Override
                    public void onError(Throwable exception) {
                        super.onError(exception);
                        onLoadFinish(false, null);
                    }
                });
    }

    @Override
    protected int getSkinType() {
        return 2;
    }

    @Override
    protected String getTitleBarText() {
        return "群成员列表";
    }

    @Override
    protected boolean isShowTitleBar() {
        return true;
    }

    @Override
    protected boolean isShowSearchView() {
        return true;
    }
}
