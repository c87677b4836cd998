/*
 * Draws a recall notice row in code: a centred grey tip line, with a time line added above it only
 * when a positive time is shown. updateChatMessage writes a fixed notice for the user's own
 * recall, or formats the sender nickname into the notice otherwise. setContent overwrites the tip
 * with any text. The touch and content methods of SDKMessageView return zero or null.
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

public class RecallMessageView extends LinearLayoutCompat implements SDKMessageView{
    private TextView timeTextView;
    protected TextView tipTextView;
    public RecallMessageView(Context context) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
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
        if (chatMessageInfo.isSelf()) {
            tipTextView.setText("你撤回了一条消息");
        } else {
            tipTextView.setText(String.format("%s 撤回了一条消息", chatMessageInfo.getSenderNickname()));
        }
    }

    /**
     * Text set here lasts only until the next updateChatMessage call, which replaces it.
     */
    public void setContent(String content) {
        tipTextView.setText(content);
    }



    @Override
    public void showTime(long time) {
        if (time > 0) {
            // The time view is built on the first positive time and kept afterwards, so later
            // calls only re-attach and relabel it.
            if (timeTextView == null) {
                timeTextView = new TextView(getContext());
                timeTextView.setTextColor(0xFF000000);
                timeTextView.setTextSize(12f);
                timeTextView.setPadding(0, 0, 0, Dimens.dpToPx(getContext(), 10));
                LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                timeTextView.setLayoutParams(layoutParams);
                timeTextView.setGravity(Gravity.CENTER);
            }
            // Attaching at index 0 puts the time above the tip. The parent check avoids a second
            // addView, which throws for a view that already has a parent.
            if (timeTextView.getParent() != this) {
                addView(timeTextView, 0);
            }
            timeTextView.setText(DateUtil.convertChatTime(time));
        } else {
            // A non-positive time detaches the view but keeps the instance for the next positive
            // time.
            if (timeTextView != null && timeTextView.getParent() == this) {
                removeView(timeTextView);
            }
        }
    }


    @Override
    public int findChildViewType(float downX, float downY) {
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
