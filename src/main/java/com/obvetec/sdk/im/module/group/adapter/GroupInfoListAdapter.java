/*
 * Binds group rows in a recycler list by handing both layout choice and row binding to
 * GroupInfoViewHelper, so every view type gets the same single layout.
 */
package com.obvetec.sdk.im.module.group.adapter;

import com.obvetec.sdk.base.widget.adaptor.BaseRecyclerAdapter;
import com.obvetec.sdk.base.widget.adaptor.SmartViewHolder;
import com.obvetec.sdk.im.database.po.GroupInfoPo;
import com.obvetec.sdk.im.module.group.helper.GroupInfoViewHelper;

import java.util.Collection;

public class GroupInfoListAdapter extends BaseRecyclerAdapter<GroupInfoPo> {


    public GroupInfoListAdapter(Collection<GroupInfoPo> groupInfoPoList) {
        super(groupInfoPoList);
    }

    @Override
    protected int getContentViewId(int viewType) {
        return GroupInfoViewHelper.getContentViewId();
    }

    @Override
    protected void onBindViewHolder(SmartViewHolder holder, GroupInfoPo model, int position) {
        // The position is passed on as is, and a null model leaves the row's views as they were.
        GroupInfoViewHelper.displayGroupInfo(holder, model, position);
    }
}
