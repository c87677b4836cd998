/*
 * A horizontal, bottom-aligned tab bar that treats every child as a BottomTabButton. On its first
 * layout pass it collects the children, wires each one's click to report its index to the
 * listener, and deselects them all. updateState then marks one index as selected. A click does not
 * change the selection by itself; the listener has to call updateState.
 */
package com.obvetec.sdk.base.widget.tab;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import com.obvetec.sdk.base.widget.OnIntervalClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>底部菜单栏</p>
 */
public class BottomTabLayout extends LinearLayout {

    protected OnTabLayoutListener mOnTabLayoutListener;
    protected List<BottomTabButton> mTabList;



    /**
     * This overload takes the tab listener, not a View.OnClickListener; it may be set before or
     * after the first layout because each click reads the field when it fires.
     */
    public void setOnClickListener(OnTabLayoutListener listener) {
        mOnTabLayoutListener = listener;
    }

    public BottomTabLayout(Context context) {
        this(context, null);
    }

    public BottomTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }


    public BottomTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.BOTTOM);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs on every layout pass, but initView returns early after the first, so children added
        // later are never registered.
        initView();

    }

    protected void initView() {
        if (mTabList != null) return;
        mTabList = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            // The cast throws ClassCastException if any child is not a BottomTabButton.
            BottomTabButton childAt = (BottomTabButton) getChildAt(i);
            // A per-iteration copy of i, captured by the click listener as this tab's index.
            final int tabIndex = i;
            childAt.setOnClickListener(new OnIntervalClickListener() {
                @Override
                public void doClick(View v) {
                    if (mOnTabLayoutListener != null) {
                        mOnTabLayoutListener.onSelectTabAction(tabIndex);
                    }
                }
            });
            childAt.setNavSelect(false);
            mTabList.add(childAt);
        }
    }

    /**
     * 更新菜单状态
     *
     * @param index 选中的菜单下标
     */
    public void updateState(int index) {

        // Does nothing before the first layout. An index outside 0..size-1 deselects every tab;
        // for example, index 2 of 4 selects the third tab and deselects the rest.
        if (mTabList == null) return;
        for (int i = 0; i < mTabList.size(); i++) {
            BottomTabButton menuButton = mTabList.get(i);
            if (i == index) {
                menuButton.setNavSelect(true);
            } else {
                menuButton.setNavSelect(false);
            }
        }
    }



    public interface OnTabLayoutListener {
        void onSelectTabAction(int index);
    }
}
