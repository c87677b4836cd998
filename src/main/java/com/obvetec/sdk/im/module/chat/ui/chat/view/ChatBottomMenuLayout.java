/*
 * Lays out menu items in a grid of four per row. It also acts as an IPanelView whose trigger view
 * id and toggle flag come from CusPanelView attributes. addMenu builds one MenuView per
 * ChatMoreMenu and tags it with that menu, which lets removeMenu find it by type. onMeasure splits
 * the width into four equal item widths after margins and gaps, and onLayout walks the children in
 * add order using the same margins and gaps.
 */
package com.obvetec.sdk.im.module.chat.ui.chat.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.effective.android.panel.view.panel.IPanelView;
import com.obvetec.sdk.base.utils.Dimens;
import com.obvetec.sdk.base.widget.OnIntervalClickListener;
import com.obvetec.sdk.im.R;

/**
 * 输入更多面板 公共菜单布局
 */
public class ChatBottomMenuLayout extends ViewGroup implements IPanelView {

    /**
     * onLayout breaks rows with this value, but onMeasure hard-codes 4 columns and 3 gaps, so both
     * must change together.
     */
    private final int columnCount = 4;
    private int triggerViewId = 0;
    private boolean isToggle = true;
    /**
     * Used for menus added later; setMenuTextColor also recolours the existing ones.
     */
    private int menuTextColor = 0xFF1F1F1F;

    public ChatBottomMenuLayout(Context context) {
        this(context, null);
    }

    public ChatBottomMenuLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatBottomMenuLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CusPanelView, defStyleAttr, 0);
        // A missing trigger attribute yields -1, which assertView rejects. The field's initial 0
        // is always overwritten here.
        triggerViewId = typedArray.getResourceId(R.styleable.CusPanelView_cus_panel_trigger, -1);
        isToggle = typedArray.getBoolean(R.styleable.CusPanelView_cus_panel_toggle, isToggle);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int totalWidth = MeasureSpec.getSize(widthMeasureSpec);
        // Takes the total width minus three gaps of 28.5 and two edge margins of 25, then splits
        // it four ways. For example, if those came to 86 and 75 pixels, a 1080-pixel width gives
        // (1080 - 258 - 150) / 4 = 168 per item.
        int iconWidth = (totalWidth - Dimens.dpToPx(getContext(), 28.5f) * 3 - Dimens.dpToPx(getContext(), 25f) * 2) / 4;
        int childWidthSpec = MeasureSpec.makeMeasureSpec(iconWidth, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            // addMenu gives each item a MATCH_PARENT width, so getChildMeasureSpec turns the
            // EXACTLY spec into exactly iconWidth.
            childView.measure(getChildMeasureSpec(childWidthSpec, 0, childView.getLayoutParams().width)
                    , getChildMeasureSpec(heightMeasureSpec, 0, childView.getLayoutParams().height));
        }
        // Height is fixed at 300 whatever the row count or the incoming height spec.
        setMeasuredDimension(totalWidth, Dimens.dpToPx(getContext(), 300f));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The starting left and top offsets match the two edge margins subtracted in onMeasure.
        int left = Dimens.dpToPx(getContext(), 25f);
        int rowTop = Dimens.dpToPx(getContext(), 25f);
        for (int i = 0; i < getChildCount(); i++) {
            View childView = getChildAt(i);
            childView.layout(left, rowTop, left + childView.getMeasuredWidth(), rowTop + childView.getMeasuredHeight());
            // Every columnCount-th child breaks the row.
            // The row step uses the last child's height in that row plus 25dp.
            if ((i + 1) % columnCount == 0) {
                rowTop += (childView.getMeasuredHeight() + Dimens.dpToPx(getContext(), 25f));
                left = Dimens.dpToPx(getContext(), 25f);
            } else {
                // Each step adds the gap plus the item width, which is the same spacing onMeasure
                // reserved.
                left += (Dimens.dpToPx(getContext(), 28.5f) + childView.getMeasuredWidth());
            }
        }
    }

    @Override
    public int getBindingTriggerViewId() {
        return triggerViewId;
    }

    @Override
    public boolean isShowing() {
        return isShown() && getParent() != null;
    }

    @Override
    public boolean isTriggerViewCanToggle() {
        return isToggle;
    }

    @Override
    public void assertView() {
        // Throws for the -1 that a missing attribute leaves, so a panel without a trigger id fails
        // at this check.
        if (triggerViewId == -1) {
            throw new RuntimeException("PanelView -- you must set 'panel_layout' and panel_trigger by Integer id");
        }
    }

    /**
     * Items are appended, so call order is grid order. The same type may be added more than once.
     */
    public void addMenu(ChatMoreMenu menu) {
        MenuView menuView = new MenuView(getContext());
        menuView.iconView.setImageResource(menu.getIcon());
        menuView.nameTextView.setText(menu.getName());
        menuView.nameTextView.setTextColor(menuTextColor);
        menuView.setLayoutParams(
                new LayoutParams(
                        LayoutParams.MATCH_PARENT,
                        LayoutParams.WRAP_CONTENT));
        // The click passes the MenuView itself as v.
        menuView.setOnClickListener(new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                menu.onClick(v);
            }
        });
        // 设置标签为menu
        menuView.setTag(menu);
        // The tag set above is what removeMenu matches on.
        addView(menuView);
    }

    /**
     * Removes only the first child whose tag is a ChatMoreMenu of that type, and does nothing when
     * none matches. Later items shift back one cell on the next layout.
     */
    public void removeMenu(final int type) {
        View menuView = null;
        for (int i = 0, childCount = getChildCount(); i < childCount; i++) {
            View childView = getChildAt(i);
            Object tag = childView.getTag();
            if (tag instanceof ChatMoreMenu && ((ChatMoreMenu) tag).getType() == type) {
                menuView = childView;
                break;
            }
        }
        if (menuView != null) {
            removeView(menuView);
        }
    }

    public void setMenuTextColor(int menuTextColor) {
        this.menuTextColor = menuTextColor;
        int childCount = getChildCount();
        if (childCount == 0) {
            return;
        }
        for (int i = 0; i < childCount; i++) {
            View v = getChildAt(i);
            if (v instanceof MenuView) {
                ((MenuView) v).nameTextView.setTextColor(menuTextColor);
            }
        }
    }


    /**
     * Stacks a square icon above a horizontally centred label, with an 8 gap between them.
     */
    private static class MenuView extends ViewGroup {

        /**
         * Field initializers run after super(context), so getContext() is already set here.
         */
        private ImageView iconView = new ImageView(getContext());
        private TextView nameTextView;

        public MenuView(Context context) {
            super(context);
            iconView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            iconView.setBackgroundResource(R.drawable.im_sdk_bg_chat_more_menu);
            iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

            nameTextView = new TextView(getContext());
            nameTextView.setTextSize(12);
            nameTextView.setTextColor(0xFF1F1F1F);
            addView(iconView);
            // addView gives the label default WRAP_CONTENT layout params, which onMeasure reads.
            addView(nameTextView);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int contentHeight = 0;
            int totalContentWidth = MeasureSpec.getSize(widthMeasureSpec);
            // The icon is measured square at the item width, so a 168-wide item gets a 168 by 168
            // icon. The 8 gap and the label height then make up the rest of the total.
            iconView.measure(MeasureSpec.makeMeasureSpec(totalContentWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(totalContentWidth, MeasureSpec.EXACTLY));
            contentHeight += iconView.getMeasuredHeight();
            contentHeight += Dimens.dpToPx(getContext(), 8f);
            nameTextView.measure(getChildMeasureSpec(widthMeasureSpec, 0, nameTextView.getLayoutParams().width)
                    , getChildMeasureSpec(heightMeasureSpec, 0, nameTextView.getLayoutParams().height));
            contentHeight += nameTextView.getMeasuredHeight();
            setMeasuredDimension(totalContentWidth, contentHeight);
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            int top = 0;
            iconView.layout(0, top, iconView.getMeasuredWidth(), top + iconView.getMeasuredHeight());
            top += iconView.getMeasuredHeight();
            top += Dimens.dpToPx(getContext(), 8f);
            // Centres the label by placing half its measured width on each side of the item's
            // midpoint.
            nameTextView.layout(getMeasuredWidth() / 2 - nameTextView.getMeasuredWidth() / 2, top, getMeasuredWidth() / 2 + nameTextView.getMeasuredWidth() / 2, top + nameTextView.getMeasuredHeight());
        }
    }
}
