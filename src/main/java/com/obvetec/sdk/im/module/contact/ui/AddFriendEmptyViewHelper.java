/*
 * Supplies the layout for the add-friend empty state and writes a given string into its name text
 * view, such as a no-user message or an empty string.
 */
package com.obvetec.sdk.im.module.contact.ui;

import android.view.View;
import android.widget.TextView;

import com.obvetec.sdk.im.R;

public class AddFriendEmptyViewHelper {

    public static int getContentViewId() {
        return R.layout.im_sdk_view_add_friend_empty;
    }

    /**
     * 绑定数据
     */
    public static void displayContactGroup(View view, String groupNickName) {
        TextView tvName = view.findViewById(R.id.im_sdk_nameTextView);
        tvName.setText(groupNickName);
    }
}
