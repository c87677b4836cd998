/*
 * A bottom-navigation tab button that inflates a layout holding an icon, a title, a top background
 * image and a badge text, then applies the title, title colour and icon given as XML attributes.
 * Two LinearLayout params are built up front, one for the selected state and one 70% as tall for
 * the unselected state, and setNavSelect swaps between them. The button therefore expects a
 * LinearLayout parent. setTipsNum drives the badge independently of selection. setMaxHeight only
 * rebuilds the params, so a new height shows after the next setNavSelect call.
 */
package com.obvetec.sdk.base.widget.tab;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvetec.sdk.base.R;
import com.obvetec.sdk.base.SdkUIConfig;
import com.obvetec.sdk.base.common.BaseConstant;
import com.obvetec.sdk.base.utils.Dimens;

public class BottomTabButton extends FrameLayout {


    protected int mHeight;          //自己配置高度

    private ImageView mIvTabIcon;
    private ImageView mIvTop;
    private TextView mTvTabTitle;
    private TextView mTvTipsNum;

    /**
     * Last count passed to setTipsNum; what the badge shows is decided from the argument, not from
     * this field.
     */
    protected int mTipsNumber;//小红点

    /**
     * Mirrors the last setNavSelect call; false until the first call.
     */
    protected boolean isNavSelect;

    private LinearLayout mllBottomBtn;
    /**
     * These two params objects are reused by every setNavSelect call rather than rebuilt.
     */
    private LinearLayout.LayoutParams rootLayoutSelect;
    private LinearLayout.LayoutParams rootLayoutUnselect;



    public BottomTabButton(Context context) {
        this(context, null);
    }

    public BottomTabButton(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public BottomTabButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Runs before initView so both params exist before any selection change; the default
        // maximum is 70dp.
        setMaxHeight(Dimens.dpToPx(70.0F));
        initView(context, attrs);
    }


    /**
     * For example, 100px gives a selected height of 100 and an unselected height of (int)(100 *
     * 0.7) = 70, both with weight 1 so sibling tabs share the row by weight.
     */
    public void setMaxHeight(int height){
        rootLayoutSelect = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        rootLayoutSelect.weight = 1;

        // 未选中时高度为选中时的 70%
        rootLayoutUnselect = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (height * 0.7));
        rootLayoutUnselect.weight = 1;
    }
    /**
     * 初始化视图
     *
     * @param attrs          自定义属性
     */
    public void initView(Context context, AttributeSet attrs) {
        // attachToRoot is true, so the inflated children go straight into this FrameLayout and the
        // lookups below search this view.
        View mView = LayoutInflater.from(context).inflate(
                R.layout.sdk_view_bottom_menu_button_layout, this, true);
        mllBottomBtn = mView.findViewById(R.id.sdk_ll_bottom_button);
        mIvTop = mView.findViewById(R.id.sdk_iv_tab_top_bg);
        mIvTabIcon = mView.findViewById(R.id.sdk_img_menu_icon);
        mTvTabTitle = mView.findViewById(R.id.sdk_tv_menu_title);
        mTvTipsNum = mView.findViewById(R.id.sdk_tv_tip_num);


        ColorStateList mTabTextColor = null;
        Drawable navIcon = null;
        String navTitle = null;

        // The TypedArray is recycled right after the three reads, so it must not be touched after
        // this block.
        TypedArray mTypedArray = context.obtainStyledAttributes(attrs, R.styleable.BottomTabButton);
        if (mTypedArray != null) {
            navTitle = mTypedArray.getString(R.styleable.BottomTabButton_tabButtonTitle);
            mTabTextColor = mTypedArray.getColorStateList(R.styleable.BottomTabButton_tabButtonTitleColor);
            navIcon = mTypedArray.getDrawable(R.styleable.BottomTabButton_tabButtonIcon);
            mTypedArray.recycle();
        }

        if (navIcon != null) {
            mIvTabIcon.setImageDrawable(navIcon);
        }

        // A missing or empty title keeps whatever text the inflated layout already has.
        if (!TextUtils.isEmpty(navTitle)) {
            mTvTabTitle.setText(navTitle);
        }


        if (mTabTextColor != null) {
            mTvTabTitle.setTextColor(mTabTextColor);
        } else {
            // Falls back to the colour state list from getDefaultColorRes; as a state list, the
            // title colour follows the setSelected calls in setNavSelect.
            mTvTabTitle.setTextColor(getResources().getColorStateList(getDefaultColorRes(), null));
        }


    }

    /**
     * Subclasses may override this to supply another default colour resource.
     */
    protected int getDefaultColorRes(){
        return SdkUIConfig.getSlTabFontTheme();
    }

    public void setTabTextColor(ColorStateList mColorStateList){
        mTvTabTitle.setTextColor(mColorStateList);
    }


    /**
     * For example, 150 shows "99+" in white through the BaseConstant.small_2_s HTML template, 5
     * shows "5", and 0 or any negative number hides the badge.
     */
    public void setTipsNum(int num) {
        mTipsNumber = num;
        if (num > 99) {
            mTvTipsNum.setVisibility(View.VISIBLE);
            String text = String.format(BaseConstant.small_2_s, "#ffffff", "99+");
            mTvTipsNum.setText(Html.fromHtml(text));
        } else if (num > 0) {
            mTvTipsNum.setVisibility(View.VISIBLE);
            mTvTipsNum.setText(String.valueOf(num));
        } else {
            mTvTipsNum.setVisibility(View.GONE);
        }
    }


    /**
     * Selected gives full-height params, 10dp top padding and a visible top image; unselected
     * gives 70% height, 8dp padding and a hidden top image, and both states set the selected flag
     * on the icon and title.
     */
    public void setNavSelect(boolean navSelect) {
        this.isNavSelect = navSelect;
        if (navSelect) {
            mIvTabIcon.setSelected(true);
            mTvTabTitle.setSelected(true);
            setLayoutParams(rootLayoutSelect);
            mllBottomBtn.setPadding(0, Dimens.dpToPx(10.0F), 0, 0);
            mIvTop.setVisibility(VISIBLE);
        }else {
            setLayoutParams(rootLayoutUnselect);
            mIvTabIcon.setSelected(false);
            mTvTabTitle.setSelected(false);
            mllBottomBtn.setPadding(0, Dimens.dpToPx(8.0F), 0, 0);
            mIvTop.setVisibility(GONE);
        }
    }

    public boolean isNavSelect() {
        return isNavSelect;
    }
}
