/*
 * Header row provider (view type 0) for the expandable member list. It shows the group title with
 * its count in brackets and switches the arrow, the background and the divider according to the
 * expanded state; a tap expands or collapses the group through the adapter.
 */
package com.obvetec.school.module.work_study.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.chad.library.adapter.base.entity.node.BaseNode;
import com.chad.library.adapter.base.provider.BaseNodeProvider;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.obvetec.school.R;
import com.obvetec.school.module.work_study.entity.ClassMemberGroupInfo;

public class ClassMemberGroupProvider extends BaseNodeProvider {
    @Override
    public int getItemViewType() {
        return 0;
    }

    @Override
    public int getLayoutId() {
        return R.layout.class_member_section_head;
    }

    @Override
    public void convert(BaseViewHolder helper, BaseNode data) {
        ClassMemberGroupInfo entity = (ClassMemberGroupInfo) data;
        // For example, the title Teachers with a count of 3 shows Teachers(3).
        helper.setText(R.id.header,entity.getTitle()+"("+entity.getCount()+")");
        ImageView more=(ImageView) helper.getView(R.id.more);
        if (entity.isExpanded()){
            more.setBackgroundResource(R.mipmap.ic_open_up);
        }else {
            more.setBackgroundResource(R.mipmap.ic_close_down);
        }
        LinearLayout ll_view=(LinearLayout) helper.getView(R.id.ll_view);
        // Expanded headers use the half-radius background and show the divider, while collapsed
        // headers use the fully rounded background with the divider hidden.
        ll_view.setBackgroundResource(entity.isExpanded()?R.drawable.bg_half_radius_10_white:R.drawable.bg_radius_10_white);
        helper.getView(R.id.line).setVisibility(entity.isExpanded()?View.VISIBLE:View.GONE);
    }

    @Override
    public void onClick(BaseViewHolder helper, View view, BaseNode data, int position) {
        // Expands or collapses the children of the tapped header at this adapter position.
        getAdapter().expandOrCollapse(position, false, true,
                110);
    }
}
