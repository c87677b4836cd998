/*
 * Node provider for member rows (view type 1) in the expandable class member list, used with the
 * header provider of view type 0. When binding, it gives the last member a background with rounded
 * bottom corners, shows 我 for the signed-in user matched by IM id, and styles the role badge.
 * Tapping a row opens that member's profile by IM id.
 */
package com.obvetec.school.module.work_study.adapter;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.provider.BaseNodeProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obvetec.school.MyLocalUserRepository;
import com.obvetec.school.R;
import com.obvetec.school.module.work_study.entity.ClassMemberChildrenItemInfo;
import com.obvetec.sdk.im.module.contact.OtherProfileActivity;

public class ClassMemberChildrenItemProvider extends BaseNodeProvider {
    @Override
    public int getItemViewType() {
        return 1;
    }

    @Override
    public int getLayoutId() {
        return R.layout.item_class_member_info;
    }

    @Override
    public void convert(BaseViewHolder helper, BaseNode data) {
        // A null node leaves the recycled row unchanged.
        if (data == null) {
            return;
        }
        // The last member gets the half-bottom-radius background and the others plain white, so
        // the background is set on every bind.
        ClassMemberChildrenItemInfo entity = (ClassMemberChildrenItemInfo) data;
        ((RelativeLayout)helper.getView(R.id.rl_top)).setBackgroundResource(entity.isLastMember()?R.drawable.bg_half_bottom_radius_10_white:R.color.white);
        // TextUtils.equals treats two nulls as equal, so a member with no IM id shows 我 when the
        // local IM id is also null.
        if(TextUtils.equals(entity.getImid(), MyLocalUserRepository.getInstance().getImId())){
            helper.setText(R.id.tv_member_name,"我");
        }else {
            helper.setText(R.id.tv_member_name,  entity.getName());
        }
        TextView role = helper.findView(R.id.tv_role);
        // An isLeader value of 0 shows the member's own role in a blue badge, or an empty
        // transparent badge when no role is set; any other value shows the 管理员 badge in orange.
        // The empty branch resets only the background, so the text colour stays as it was.
        if (entity.getIsLeader() == 0) {
            if (!TextUtils.isEmpty(entity.getRole())) {
                role.setTextColor(Color.parseColor("#3D7EFF"));
                role.setBackgroundResource(R.drawable.bg_radius_5_blue);
                helper.setText(R.id.tv_role, entity.getRole());
            } else {
                helper.setText(R.id.tv_role, "");
                role.setBackgroundResource(R.color.transparent);
            }
        } else {
            role.setTextColor(Color.parseColor("#FF9A26"));
            role.setBackgroundResource( R.drawable.bg_radius_5_yellow);
            helper.setText(R.id.tv_role, "管理员");
        }

    }

    @Override
    public void onClick(BaseViewHolder helper, View view, BaseNode data, int position) {
        // The instanceof check means clicks on other node types do nothing.
        if (data instanceof ClassMemberChildrenItemInfo) {
            ClassMemberChildrenItemInfo entity = (ClassMemberChildrenItemInfo) data;
            OtherProfileActivity.redirectTo(getContext(), entity.getImid());

        }
    }

}
