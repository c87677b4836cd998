/*
 * Builds a vertical menu entry in code: a 48dp square icon centred above a 13sp title placed 8dp
 * below it. Both are then filled from the view's styled attributes. After construction the view
 * keeps only the two child views as state.
 */
package com.obvetec.school.module.work_study.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obvetec.school.R;
import com.obvetec.sdk.base.utils.Dimens;

/**
 * One entry of the publish menu: an icon above its title, both set from XML
 * (publishTaskIcon, publishTaskTitle). The whole entry is the click target.
 */
public class CommonPublishTaskView extends LinearLayout {

    private final ImageView mIconView;
    private final TextView mTitleView;

    public CommonPublishTaskView(Context context) {
        this(context, null);
    }

    public CommonPublishTaskView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonPublishTaskView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // Clickable so that presses on the icon or the title register on this layout, which is the
        // view that gets the click listener.
        setClickable(true);

        mIconView = new ImageView(context);
        int iconSize = Dimens.dpToPx(context, 48);
        addView(mIconView, new LayoutParams(iconSize, iconSize));

        mTitleView = new TextView(context);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        mTitleView.setTextColor(ContextCompat.getColor(context, R.color.color_333333));
        mTitleView.setGravity(Gravity.CENTER);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.topMargin = Dimens.dpToPx(context, 8);
        addView(mTitleView, titleParams);

        // Attributes are read after both children exist so the values land in them; a missing
        // attribute leaves that child empty.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CommonPublishTaskView);
        mIconView.setImageDrawable(a.getDrawable(R.styleable.CommonPublishTaskView_publishTaskIcon));
        mTitleView.setText(a.getString(R.styleable.CommonPublishTaskView_publishTaskTitle));
        // A TypedArray has to be recycled once it has been read.
        a.recycle();
    }
}
