/*
 * Placeholder bubble for message types with no dedicated view: a TextView on white with a fixed
 * "unsupported message" label.
 */
package com.obvetec.sdk.im.module.chat.ui.chat.view.message;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

public class UnknownMessageView extends BaseMessageView {

    public UnknownMessageView(Context context) {
        super(context);
    }

    @Override
    public View createContentView() {
        TextView contentView = new TextView(getContext());
        // The label is fixed and ignores the bound message's content.
        contentView.setText("不支持的消息");
        contentView.setBackgroundColor(Color.WHITE);
        return contentView;
    }

}
