/*
 * Supplies the row layout for a first-letter section header in the contact list and writes the
 * header text into it; the position argument is not used.
 */
package com.obvetec.sdk.im.module.contact.ui;

import android.widget.TextView;

import com.obvetec.sdk.base.widget.adaptor.SmartViewHolder;
import com.obvetec.sdk.im.R;

/**
 * 用途:首字母分类信息显示帮助类
 */
public class ContactGroupViewHelper {

    public static int getContentViewId() {
        return R.layout.sdk_view_list_item_select_group;
    }

    /**
     * 绑定数据
     */
    public static void displayContactGroup(SmartViewHolder helper, String groupNickName, int position) {
        TextView tvName = (TextView) helper.getView(R.id.nameTextView);
        tvName.setText(groupNickName);
    }
}
