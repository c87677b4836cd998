/*
 * Binds one member row of the permission-transfer list: a one-character avatar and the full name
 * from the member entity, a divider that is hidden on the last row, and a confirm button that
 * passes the member's user id to the listener.
 */
package com.obvetec.school.module.work_study.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obvetec.school.R;
import com.obvetec.school.module.work_study.adapter.PermissionTransferAdapter;
import com.obvetec.school.module.work_study.contract.OnPermissionTransferAdapterListener;
import com.obvetec.school.module.work_study.entity.PermissionTransferMemberEntity;
import com.obvetec.sdk.base.widget.OnIntervalClickListener;
import com.obvetec.sdk.base.widget.ThemeButton;
import com.obvetec.sdk.base.widget.adaptor.SmartViewHolder;

public class PermissionTransferHelper {
    public static int getContentViewId() {
        return R.layout.list_item_permission_transfer;
    }

    public static void displayPermissionTransferInfo(SmartViewHolder holder,
                                                     final PermissionTransferMemberEntity model, int position,
                                                     final OnPermissionTransferAdapterListener onPermissionTransferAdapterListener,
                                                     final PermissionTransferAdapter adapter) {
        View viewLine = holder.getView(R.id.divider);
        // For example, with 5 items only position 4 hides the divider; every other row shows it.
        if (position == adapter.getItemCount()-1) {
            viewLine.setVisibility(View.GONE);
        } else {
            viewLine.setVisibility(View.VISIBLE);
        }
        TextView tvTeacherSurname = (TextView) holder.getView(R.id.tv_teacher_surname);
        TextView tvTeacherName = (TextView) holder.getView(R.id.tv_teacher_name);
        ThemeButton agreeButton = (ThemeButton) holder.getView(R.id.btn_sure);
        // TextUtils.isEmpty covers both null and empty names, which show '#' and '-' instead;
        // otherwise the avatar shows the name's first character.
        if (!TextUtils.isEmpty(model.getName())) {
            tvTeacherSurname.setText(String.valueOf(model.getName().charAt(0)));
            tvTeacherName.setText(model.getName());
        } else {
            tvTeacherSurname.setText("#");
            tvTeacherName.setText("-");
        }

        agreeButton.setOnClickListener(new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                // A click does nothing when no listener was supplied.
                if (onPermissionTransferAdapterListener != null) {
                    onPermissionTransferAdapterListener.onClickAgree(model.getUserId());
                }
            }
        });
    }
}
