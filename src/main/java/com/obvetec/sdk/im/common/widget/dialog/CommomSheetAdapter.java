/*
 * Shows a collection of strings as RecyclerView rows, one TextView per row from the
 * item_sheet_commom layout; the constructors pass the collection, a multi-select flag or a click
 * listener on to BaseRecyclerAdapter, which calls the bind method below for each row.
 */
package com.obvetec.sdk.im.common.widget.dialog;

import android.graphics.Color;
import android.widget.TextView;

import com.obvetec.sdk.base.widget.adaptor.BaseRecyclerAdapter;
import com.obvetec.sdk.base.widget.adaptor.OnAdapterItemClickListener;
import com.obvetec.sdk.base.widget.adaptor.SmartViewHolder;
import com.obvetec.sdk.im.R;

import java.util.Collection;

public class CommomSheetAdapter extends BaseRecyclerAdapter<String> {

    public CommomSheetAdapter(Collection<String> collection) {
        super(collection);
    }

    public CommomSheetAdapter(Collection<String> collection, boolean isMultiple) {
        super(collection, isMultiple);
    }

    public CommomSheetAdapter(Collection<String> collection, OnAdapterItemClickListener listener) {
        super(collection, listener);
    }

    @Override
    protected int getContentViewId(int viewType) {
        return R.layout.item_sheet_commom;
    }

    /**
     * Both lookups fetch the same view, so the row text and its white background are set on one
     * TextView, and every bind sets them afresh.
     */
    @Override
    protected void onBindViewHolder(SmartViewHolder holder, String model, int position) {
        ((TextView) holder.getView(R.id.tv_grade_title)).setText(model);
        ((TextView) holder.getView(R.id.tv_grade_title)).setBackgroundColor(Color.WHITE);
    }
}
