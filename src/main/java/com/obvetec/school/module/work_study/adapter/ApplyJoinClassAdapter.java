/*
 * Recycler adapter for requests to join a class, with both the layout and the row binding in
 * ApplyJoinClassHelper. The binder receives the listener set through
 * setApplyJoinClassAdapterListener along with the adapter itself. getItemById lets callers look up
 * a loaded request by its apply id.
 */
package com.obvetec.school.module.work_study.adapter;

import android.app.Activity;

import com.obvetec.school.module.work_study.contract.OnApplyJoinClassAdapterListener;
import com.obvetec.school.module.work_study.entity.model.ApplyInfoModel;
import com.obvetec.school.module.work_study.ui.ApplyJoinClassHelper;
import com.obvetec.sdk.base.widget.adaptor.BaseRecyclerAdapter;
import com.obvetec.sdk.base.widget.adaptor.SmartViewHolder;

import java.util.Collection;

public class ApplyJoinClassAdapter extends BaseRecyclerAdapter<ApplyInfoModel> {
    private Activity mActivity;
    /**
     * Null until the owner sets it; it is passed to the helper as it stands on every bind, so rows
     * bound before it is set receive null.
     */
    private OnApplyJoinClassAdapterListener mOnApplyJoinClassAdapterListener;

    public ApplyJoinClassAdapter(Activity activity, Collection<ApplyInfoModel> list) {
        super(list);
        mActivity = activity;
    }


    @Override
    protected int getContentViewId(int viewType) {
        return ApplyJoinClassHelper.getContentViewId();
    }

    @Override
    protected void onBindViewHolder(SmartViewHolder holder, ApplyInfoModel model, int position) {
        ApplyJoinClassHelper.displayApplyJoinInfo(holder,model,position,mOnApplyJoinClassAdapterListener,this);
    }

    public void setApplyJoinClassAdapterListener(OnApplyJoinClassAdapterListener listener) {
        this.mOnApplyJoinClassAdapterListener = listener;
    }

    /**
     * 根据id获取info
     */
    public ApplyInfoModel getItemById(int applyId) {
        // Linear scan of the loaded rows: the first match wins, and the method returns null when
        // no row has that id.
        for (ApplyInfoModel info : mList){
            if (applyId==info.getApplyId()){
                return info;
            }
        }
        return null;
    }
}
