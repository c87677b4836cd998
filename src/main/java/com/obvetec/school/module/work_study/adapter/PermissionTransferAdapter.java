/*
 * Shows permission-transfer member rows, with PermissionTransferHelper supplying the layout and
 * the binding. The adapter only stores an optional listener and hands it, along with itself, to
 * the helper for each row.
 */
package com.obvetec.school.module.work_study.adapter;

import com.obvetec.school.module.work_study.contract.OnPermissionTransferAdapterListener;
import com.obvetec.school.module.work_study.entity.PermissionTransferMemberEntity;
import com.obvetec.school.module.work_study.ui.PermissionTransferHelper;
import com.obvetec.sdk.base.widget.adaptor.BaseRecyclerAdapter;
import com.obvetec.sdk.base.widget.adaptor.SmartViewHolder;

import java.util.Collection;

public class PermissionTransferAdapter extends BaseRecyclerAdapter<PermissionTransferMemberEntity>{


    private OnPermissionTransferAdapterListener mOnPermissionTransferAdapterListener;

    public PermissionTransferAdapter(Collection<PermissionTransferMemberEntity> datas) {
        super(datas);
    }

    @Override
    protected int getContentViewId(int viewType) {
        return PermissionTransferHelper.getContentViewId();
    }

    @Override
    protected void onBindViewHolder(SmartViewHolder holder, PermissionTransferMemberEntity model, int position) {
        // The listener is null until setPermissionTransferClassAdapterListener has been called,
        // and it is forwarded as is.
        PermissionTransferHelper.displayPermissionTransferInfo(holder,model,position,mOnPermissionTransferAdapterListener,this);
    }

    public void setPermissionTransferClassAdapterListener(OnPermissionTransferAdapterListener listener) {
        this.mOnPermissionTransferAdapterListener = listener;
    }

}
