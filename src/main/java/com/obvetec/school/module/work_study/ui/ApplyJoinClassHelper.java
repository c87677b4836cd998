/*
 * Binds one join-class application to a review row. It hides the divider on the last row, shows
 * the applicant name and apply time, and uses "-" placeholders when either is missing. It then
 * sets the accept and refuse buttons from the application's status and passes their taps to the
 * adapter listener with the application id and the chosen status code.
 */
package com.obvetec.school.module.work_study.ui;

import android.view.View;
import android.widget.TextView;

import com.obvetec.school.R;
import com.obvetec.school.module.work_study.adapter.ApplyJoinClassAdapter;
import com.obvetec.school.module.work_study.contract.OnApplyJoinClassAdapterListener;
import com.obvetec.school.module.work_study.entity.model.ApplyInfoModel;
import com.obvetec.sdk.base.utils.DateUtil;
import com.obvetec.sdk.base.widget.OnIntervalClickListener;
import com.obvetec.sdk.base.widget.ThemeButton;
import com.obvetec.sdk.base.widget.ThemeNegativeButton;
import com.obvetec.sdk.base.widget.adaptor.SmartViewHolder;

public class ApplyJoinClassHelper {
    public static void displayApplyJoinInfo(com.obvetec.sdk.base.widget.adaptor.SmartViewHolder viewHolder, ApplyInfoModel model, int position, OnApplyJoinClassAdapterListener onApplyJoinClassAdapterListener, ApplyJoinClassAdapter applyJoinClassAdapter) {
        View divider = viewHolder.getView(R.id.divider);
        // getItemCount() - 1 is the last position, so with 4 items only position 3 loses its
        // divider. The else branch restores the divider when a row is reused for another position.
        if (position == applyJoinClassAdapter.getItemCount() - 1) {
            divider.setVisibility(View.GONE);
        } else {
            divider.setVisibility(View.VISIBLE);
        }
        TextView tv_apply_info = viewHolder.getView(R.id.tv_apply_info);
        TextView tv_apply_time = viewHolder.getView(R.id.tv_apply_time);
        ThemeButton btn_accept = viewHolder.getView(R.id.btn_accept);
        ThemeNegativeButton btn_refuse = viewHolder.getView(R.id.btn_refuse);
        if (model != null && model.getNickName() != null) {
            tv_apply_info.setText(model.getNickName() + "申请加入班级");
        } else {
            tv_apply_info.setText("-申请加入班级");
        }
        // Both null and 0 count as no time, and the row shows "-".
        if (model.getApplyTime() != null && model.getApplyTime() != 0) {
            tv_apply_time.setText(DateUtil.formatDateTime(model.getApplyTime()));
        } else {
            tv_apply_time.setText("-");
        }
        int status = model.getStatus();
        // Pending rows show both buttons. Approved and refused rows keep a disabled accept button
        // as a status label and hide refuse, and any other status hides both.
        switch (status) {
            case 0://待审核
                btn_accept.setVisibility(View.VISIBLE);
                btn_accept.setText("同意");
                btn_accept.setEnabled(true);
                btn_refuse.setVisibility(View.VISIBLE);
                break;
            case 1://通过
                btn_accept.setVisibility(View.VISIBLE);
                btn_accept.setEnabled(false);
                btn_accept.setText("已同意");
                btn_refuse.setVisibility(View.GONE);
                break;
            case 2://拒绝
                btn_accept.setVisibility(View.VISIBLE);
                btn_accept.setEnabled(false);
                btn_accept.setText("已拒绝");
                btn_refuse.setVisibility(View.GONE);
                break;
            default:
                btn_accept.setVisibility(View.GONE);
                btn_refuse.setVisibility(View.GONE);
                break;
        }
        // Listeners are set in every state, but Android sends no clicks to disabled or hidden
        // buttons, so in practice these act only on pending rows.
        btn_accept.setOnClickListener(new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                if (onApplyJoinClassAdapterListener != null) {
                    // 1 and 2 are the same codes the switch above reads as approved and refused.
                    onApplyJoinClassAdapterListener.onClickAgree(model.getApplyId(), 1);
                }
            }
        });
        btn_refuse.setOnClickListener(new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                if (onApplyJoinClassAdapterListener != null) {
                    onApplyJoinClassAdapterListener.onClickRefuse(model.getApplyId(), 2);
                }
            }
        });
    }

    /**
     * Row layout holding the divider, the info and time texts, and both buttons.
     */
    public static int getContentViewId() {
        return R.layout.list_item_verify_join_class;
    }
}
