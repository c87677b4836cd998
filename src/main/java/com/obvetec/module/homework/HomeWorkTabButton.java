/*
 * A tab header made of a title and an underline that toggles between a selected and an unselected
 * look. Both title colors are read once from the HomeWorkTabView attributes and kept in fields, so
 * setSelect can switch between them later without the attributes. The initial state comes from
 * tabShowLine and follows the same rules as setSelect: the line shown with the selected color, or
 * the line hidden with the normal color.
 */
package com.obvetec.module.homework;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvetec.module.widget.R;

public class HomeWorkTabButton extends LinearLayout {

    private TextView tabTitle;
    private View viewBottomLine;

    /**
     * Either color may stay null when its attribute is absent; the title then keeps its current
     * color on that state change.
     */
    private ColorStateList colorTitle = null;
    private ColorStateList colorSelectTitle = null;

    public HomeWorkTabButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    public HomeWorkTabButton( Context context) {
        this(context, null);
    }

    public HomeWorkTabButton(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public void initView(Context context, AttributeSet attrs) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.home_work_tab_button_view, this, true);

        tabTitle = view.findViewById(R.id.tv_tab_name);
        viewBottomLine =  view.findViewById(R.id.view_tab_bottom_line);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.HomeWorkTabView);
        String title = null;
        boolean isShowLine = false;

        if (typedArray != null) {
            title = typedArray.getString(R.styleable.HomeWorkTabView_tabHomeWorkTitle);
            isShowLine = typedArray.getBoolean(R.styleable.HomeWorkTabView_tabShowLine,false);
            colorTitle = typedArray.getColorStateList(R.styleable.HomeWorkTabView_tabColor);
            colorSelectTitle = typedArray.getColorStateList(R.styleable.HomeWorkTabView_tabSelectColor);
            // Applied as a background tint, so the underline's own background drawable supplies
            // the shape and this only recolors it.
            ColorStateList bottomLineColor = typedArray.getColorStateList(R.styleable.HomeWorkTabView_tabLineColor);

            typedArray.recycle();
            if(null != bottomLineColor){
                viewBottomLine.setBackgroundTintList(bottomLineColor);
            }
        }

        if (!TextUtils.isEmpty(title)) {
            tabTitle.setText(title);
        }

        if(isShowLine) {
            viewBottomLine.setVisibility(View.VISIBLE);
            if (null != colorSelectTitle) {
                tabTitle.setTextColor(colorSelectTitle);
            }
        } else {
            if (null != colorTitle) {
                tabTitle.setTextColor(colorTitle);
            }
            // INVISIBLE rather than GONE, so the tab keeps the same height whether or not it is
            // selected.
            viewBottomLine.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Only changes visuals; it does not notify anyone or touch other tabs, so callers must
     * unselect the sibling tabs themselves.
     */
    public void setSelect(boolean isSelect) {
        if(isSelect) {
            viewBottomLine.setVisibility(View.VISIBLE);
            if (null != colorSelectTitle) {
                tabTitle.setTextColor(colorSelectTitle);
            }
        } else {
            viewBottomLine.setVisibility(View.INVISIBLE);
            if (null != colorTitle) {
                tabTitle.setTextColor(colorTitle);
            }
        }
    }
}
