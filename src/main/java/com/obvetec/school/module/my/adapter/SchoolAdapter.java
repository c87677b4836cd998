/*
 * Shows schools as a single-choice list in which exactly one row's check image is selected at a
 * time, and getMyChoose reports that row's index. mChooseIndex starts at 0, so the first row is
 * chosen until the user taps another. A tap refreshes only the old and new rows instead of the
 * whole list.
 */
package com.obvetec.school.module.my.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvetec.school.R;
import com.obvetec.school.base.bo.SchoolBO;
import com.obvetec.sdk.base.widget.OnIntervalClickListener;
import com.obvetec.sdk.base.widget.adaptor.BaseRecyclerAdapter;
import com.obvetec.sdk.base.widget.adaptor.SmartViewHolder;

import java.util.List;

public class SchoolAdapter extends BaseRecyclerAdapter<SchoolBO> {

    /**
     * Position of the chosen row within the adapter's list; 0 by default, and it stays 0 even when
     * the list is empty.
     */
    private int mChooseIndex = 0;

    public SchoolAdapter(List<SchoolBO> dataList) {

        super(dataList);
    }

    @Override
    public int getContentViewId(int mViewType) {
        return R.layout.item_school;
    }


    @Override
    protected void onBindViewHolder(SmartViewHolder holder, final SchoolBO schoolBO, final int position) {
        TextView tvName = (TextView) holder.getView(R.id.tv_school_name);

        final ImageView cb = (ImageView) holder.getView(R.id.cb_school);

        // Each rebind recomputes selection from mChooseIndex, so rows that scroll out and back
        // show the current choice.
        cb.setSelected(position==mChooseIndex ? true :false);

        holder.itemView.setOnClickListener(new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                // The old row must be notified before mChooseIndex is reassigned, or its index
                // would be lost. Example: with row 0 chosen, tapping row 3 rebinds row 0
                // unselected, sets the index to 3, then rebinds row 3 selected.
                notifyItemChanged(mChooseIndex);//通知上次选中的学校刷新一下
                mChooseIndex = position;
                notifyItemChanged(mChooseIndex);//本次选中的学校刷新一下
            }
        });

        tvName.setText(schoolBO.getName());

    }


    public int getMyChoose() {
        return mChooseIndex;
    }
}
