/*
 * Pressable notice tile that inherits the touch animations of ButtonFrameLayout and shows an icon,
 * a title and a count badge. The icon, title and title color come from XML attributes; the color
 * defaults to the common_font_black_66 resource. setTipsNum drives the badge, and getTipsNumber
 * returns the last count set.
 */
package com.obvetec.sdk.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvetec.sdk.base.R;
import com.obvetec.sdk.base.common.BaseConstant;

public class CommonTaskNoticeView extends ButtonFrameLayout{
    private ImageView mIconImg;
    private TextView mTitleTv;
    private TextView mTvTipsNum;

    public CommonTaskNoticeView(Context context) {
        this(context, null);
    }

    public CommonTaskNoticeView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public CommonTaskNoticeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.layout_common_task_notice_view, this);
        mIconImg = findViewById(R.id.iv_task_notice_icon);
        mTitleTv = findViewById(R.id.iv_task_notice_title);
        mTvTipsNum = findViewById(R.id.sdk_tv_tip_num);

        TypedArray attrsArray = context.obtainStyledAttributes(attrs, R.styleable.CommonTaskNoticeView);
        if (null != attrsArray) {
            // When no icon attribute is given, getDrawable returns null and the image is left
            // empty.
            mIconImg.setImageDrawable(attrsArray.getDrawable(R.styleable.CommonTaskNoticeView_imageView_icon));
            mTitleTv.setText(attrsArray.getString(R.styleable.CommonTaskNoticeView_textView_title));
            mTitleTv.setTextColor(attrsArray.getColor(R.styleable.CommonTaskNoticeView_textView_color,
                    getResources().getColor(R.color.common_font_black_66)));
            attrsArray.recycle();
        }
    }

    protected int mTipsNumber;
    public int getTipsNumber() {
        return mTipsNumber;
    }

    public void setTipsNum(int number) {
        // Stored before display, so getTipsNumber reports the raw value, such as 150, even while
        // the badge shows "99+".
        mTipsNumber = number;
        if (mTipsNumber > 99) {
            mTvTipsNum.setVisibility(VISIBLE);
            // Above 99, the text goes through the BaseConstant HTML template with white and "99+".
            // Counts from 1 to 99 are set as plain text in the TextView's own style, and zero or
            // negative hides the badge.
            mTvTipsNum.setText(Html.fromHtml(String.format(BaseConstant.small_2_s, "#ffffff", "99+")));
        } else if (mTipsNumber > 0) {
            mTvTipsNum.setVisibility(VISIBLE);
            mTvTipsNum.setText(String.valueOf(number));
        } else {
            mTvTipsNum.setVisibility(GONE);
        }
    }
}
