/*
 * Draws a local notice row built entirely in code: a vertical layout with an optional time line
 * above a centred grey tip line. updateChatMessage passes the message text through EmojiManager
 * into the tip, and showTime shows or hides the time. The touch and content methods of
 * SDKMessageView return zero or null, so the row reports no content area and keeps no bound
 * message.
 */
package com.obvetec.sdk.im.module.chat.ui.chat.view.message;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import com.obvetec.sdk.base.utils.DateUtil;
import com.obvetec.sdk.base.utils.Dimens;
import com.obvetec.sdk.im.database.po.ChatMessageV2PO;
import com.obvetec.sdk.im.module.chat.ui.chat.emoji.EmojiManager;

/**
 * 本地消息界面
 */
public class LocalMessageView extends LinearLayoutCompat implements SDKMessageView{
    protected TextView timeTextView;
    protected TextView tipTextView;

    public LocalMessageView(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);

        // The time view is created once here and only toggled by showTime, unlike
        // RecallMessageView, which adds its time view lazily.
        timeTextView = new TextView(getContext());
        timeTextView.setTextColor(0xFF000000);
        timeTextView.setTextSize(12f);
        timeTextView.setGravity(Gravity.CENTER);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.bottomMargin = Dimens.dpToPx(10);
        addView(timeTextView,layoutParams);

        tipTextView = new AppCompatTextView(context);
        setGravity(Gravity.CENTER);
        tipTextView.setTextSize(13);
        tipTextView.setTextColor(0xFFC2C2C2);
        tipTextView.setGravity(Gravity.CENTER);

        LayoutParams textViewLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        textViewLayoutParams.gravity = Gravity.CENTER;
        addView(tipTextView, textViewLayoutParams);
    }

    @Override
    public void updateChatMessage(ChatMessageV2PO chatMessageInfo) {
        tipTextView.setText(EmojiManager.handleEmojiCharSequence(tipTextView,chatMessageInfo.getText()));
    }

    @Override
    public void showTime(long time) {
        // A non-positive time hides the time line with GONE, so it takes no space. Any positive
        // value is formatted by DateUtil.convertChatTime.
        if (time <= 0) {
            timeTextView.setVisibility(View.GONE);
        } else {
            timeTextView.setVisibility(View.VISIBLE);
            timeTextView.setText(DateUtil.convertChatTime(time));
        }
    }

    @Override
    public int findChildViewType(float downX, float downY) {
        // Zero never equals VIEW_TYPE_CONTENT, so no touch on this row matches the content type.
        return 0;
    }


    @Override
    public float getContentDownX(float downX) {
        return 0;
    }

    @Override
    public float getContentDownY(float downY) {
        return 0;
    }

    @Override
    public void onContentClick() {

    }

    @Override
    public View getContentView() {
        return null;
    }

    @Override
    public ChatMessageV2PO getChatMessageInfo() {
        return null;
    }
}
