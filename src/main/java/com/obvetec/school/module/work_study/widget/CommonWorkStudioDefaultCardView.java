/*
 * Builds a horizontal card in code: a 44dp icon, then a column with a 16sp title above a 12sp
 * description, and fills them from the card's styled attributes. The column takes all width left
 * beside the icon. The description is hidden when empty, so the title alone centres against the
 * icon. A white rounded background is drawn only when no background came from XML or a style.
 */
package com.obvetec.school.module.work_study.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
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
 * White card of the empty work studio (bind a school, create or join a class): an icon, a title
 * and a line of description, set from XML (defaultCardIcon, defaultCardTitle,
 * defaultCardContent). The whole card is the click target.
 */
public class CommonWorkStudioDefaultCardView extends LinearLayout {

    public CommonWorkStudioDefaultCardView(Context context) {
        this(context, null);
    }

    public CommonWorkStudioDefaultCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonWorkStudioDefaultCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
        int padding = Dimens.dpToPx(context, 15);
        setPadding(padding, padding, padding, padding);
        // The super constructor has already applied any background from the layout, so a
        // background given there is kept rather than replaced.
        if (getBackground() == null) {
            GradientDrawable background = new GradientDrawable();
            background.setColor(ContextCompat.getColor(context, R.color.white));
            // The dp value is converted to px before use, because the drawable takes its corner
            // radius in px.
            background.setCornerRadius(Dimens.dpToPx(context, 10));
            setBackground(background);
        }

        ImageView iconView = new ImageView(context);
        int iconSize = Dimens.dpToPx(context, 44);
        addView(iconView, new LayoutParams(iconSize, iconSize));

        LinearLayout textColumn = new LinearLayout(context);
        textColumn.setOrientation(VERTICAL);
        // Width 0 with weight 1 gives the column all the width left after the icon and its 12dp
        // margin. Long text then wraps instead of pushing the card wider.
        LayoutParams columnParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f);
        columnParams.leftMargin = Dimens.dpToPx(context, 12);
        addView(textColumn, columnParams);

        TextView titleView = new TextView(context);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        titleView.setTextColor(ContextCompat.getColor(context, R.color.color_333333));
        textColumn.addView(titleView);

        TextView contentView = new TextView(context);
        contentView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        contentView.setTextColor(ContextCompat.getColor(context, R.color.color_999999));
        // LinearLayout params because the parent is textColumn; the 4dp top margin is the gap
        // below the title.
        LayoutParams contentParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        contentParams.topMargin = Dimens.dpToPx(context, 4);
        textColumn.addView(contentView, contentParams);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CommonWorkStudioDefaultCardView);
        iconView.setImageDrawable(a.getDrawable(R.styleable.CommonWorkStudioDefaultCardView_defaultCardIcon));
        titleView.setText(a.getString(R.styleable.CommonWorkStudioDefaultCardView_defaultCardTitle));
        String content = a.getString(R.styleable.CommonWorkStudioDefaultCardView_defaultCardContent);
        contentView.setText(content);
        // GONE rather than INVISIBLE, so an empty description takes no height and the vertically
        // centred column holds just the title.
        contentView.setVisibility(TextUtils.isEmpty(content) ? GONE : VISIBLE);
        // Recycled only after all three attributes have been read.
        a.recycle();
    }
}
