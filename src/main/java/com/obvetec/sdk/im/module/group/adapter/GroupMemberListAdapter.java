/*
 * Binds group member rows in a recycler list. Each row shows the member's avatar and display name,
 * plus a role label only when the member is the creator or a manager.
 */
package com.obvetec.sdk.im.module.group.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvetec.sdk.base.utils.GlideUtils;
import com.obvetec.sdk.base.widget.adaptor.BaseRecyclerAdapter;
import com.obvetec.sdk.base.widget.adaptor.SmartViewHolder;
import com.obvetec.sdk.im.R;
import com.obvetec.sdk.im.core.entity.GroupMemberInfoModel;
import com.obvetec.sdk.im.database.po.GroupMemberJoinResult;

import java.util.Collection;

public class GroupMemberListAdapter extends BaseRecyclerAdapter<GroupMemberJoinResult> {


    public GroupMemberListAdapter(Collection<GroupMemberJoinResult> groupMemberJoinResultList) {
        super(groupMemberJoinResultList);
    }

    @Override
    protected int getContentViewId(int viewType) {
        // One layout for every row; viewType is ignored.
        return R.layout.im_sdk_view_list_item_group_member;
    }

    @Override
    protected void onBindViewHolder(SmartViewHolder holder, GroupMemberJoinResult model, int position) {
        ImageView mAvatar = holder.getView(R.id.sdk_avatar);
        TextView mTvName = holder.getView(R.id.sdk_tv_name);
        TextView mTvRole = holder.getView(R.id.sdk_tv_role);

        // 展示头像
        GlideUtils.loadAvatarImg(mAvatar, model.getAvatar());

        // 展示昵称
        mTvName.setText(model.getShowName());

        // Each branch sets the label's visibility because recycled holders may still show a label
        // from an earlier creator or manager row. Without GONE in the default branch, an ordinary
        // member could show a stale role.
        switch (model.getRole()) {
            case GroupMemberInfoModel.ROLE_CREATOR:
                mTvRole.setVisibility(View.VISIBLE);
                mTvRole.setText("群主");
                break;
            case GroupMemberInfoModel.ROLE_MANAGER:
                mTvRole.setVisibility(View.VISIBLE);
                mTvRole.setText("管理员");
                break;
            default:
                mTvRole.setVisibility(View.GONE);
        }
    }
}
