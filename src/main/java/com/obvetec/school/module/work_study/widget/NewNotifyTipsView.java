/*
 * Shows a banner with a running count of new messages. addTipsNum adds to the total and rewrites
 * the banner text, and setTipNum clears the total.
 */
package com.obvetec.school.module.work_study.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvetec.school.R;

public class NewNotifyTipsView extends RelativeLayout {

    protected int mTipNum;

    private TextView mTvNewsContent;

    public NewNotifyTipsView(Context context) {
        this(context,null);
    }

    public NewNotifyTipsView(Context context, AttributeSet attrs) {
        this(context, attrs,-1);
    }

    public NewNotifyTipsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View v = View.inflate(context,R.layout.view_new_task_notice,null);
        mTvNewsContent = (TextView) v.findViewById(R.id.tv_news_content);
        addView(v);
    }

    public void addTipsNum(int tipsNum) {
        // Counts accumulate across calls: adding 2 and then 3 shows "You have 5 new messages,
        // please tap to refresh!".
        mTipNum += tipsNum;
        mTvNewsContent.setText(String.format("您有%d条新消息，请点击刷新!",mTipNum));
    }

    /**
     * Only the counter is reset; the shown text keeps its last value until the next addTipsNum,
     * which then counts up from zero.
     */
    public void setTipNum() {
        mTipNum = 0;
    }
}
