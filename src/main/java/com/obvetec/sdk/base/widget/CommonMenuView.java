/*
 * Settings-style menu row: a fixed layout is inflated into this horizontal, vertically centered
 * LinearLayout. Its left icon, name, right-hand text or edit field, right image, arrow, switch,
 * tips label and divider are then configured from XML attributes. The showTextView flag chosen at
 * construction decides whether the right-hand value lives in the TextView or the EditText, and
 * setRightText follows that choice later. The other setters change single children after
 * inflation, and getters expose children for direct customization. The count badge next to the
 * left icon starts hidden and is driven by updateNumTip.
 */
package com.obvetec.sdk.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.obvetec.sdk.base.R;
import com.obvetec.sdk.base.utils.Dimens;

public class CommonMenuView extends LinearLayout {
    private ImageView mLeftImg;
    private TextView mLeftTipTv;

    public ImageView getRightImg() {
        return mRightImg;
    }

    private TextView menuNameTextView;
    private ImageView mArrowImg;
    private TextView mRightText;
    private EditText mRightEdit;
    private ImageView mRightImg;
    private Switch mRightSwitchButton;
    private Paint mPaint;
    private boolean isShowDivider;
    private View viewLine;
    protected boolean isDividerStartText;
    /**
     * Fixed at construction from commonShowTextview, default true. True routes the right-hand
     * value to mRightText; false routes it to mRightEdit.
     */
    private boolean showTextView;

    public CommonMenuView(Context context) {
        this(context, null);
    }

    public CommonMenuView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public CommonMenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        mPaint = new Paint();
        mPaint.setColor(0xffc4c4c4);
        mPaint.setAntiAlias(true);
        // ViewGroups skip their own drawing by default; clearing this flag lets the row draw
        // itself.
        setWillNotDraw(false);

        // Must run before the findViewById calls below, which look up children of the inflated
        // layout attached to this row.
        inflate(context, R.layout.sdk_layout_common_menu, this);

        mLeftImg = findViewById(R.id.sdk_imgLeft);
        mLeftTipTv = findViewById(R.id.sdk_tvLeftTip);

        menuNameTextView = findViewById(R.id.sdk_tvMenuName);
        mArrowImg = findViewById(R.id.sdk_imgArrow);
        mRightText = findViewById(R.id.sdk_tvRight);
        mRightEdit = findViewById(R.id.sdk_etRight);
        mRightImg = findViewById(R.id.sdk_imgRight);
        mRightSwitchButton = findViewById(R.id.sdk_switchBtnRight);
        viewLine = findViewById(R.id.view_line);
        // Read from the XML attributes only, so each flag below takes the default passed to its
        // getter when absent.
        TypedArray attrsArray = context.obtainStyledAttributes(attrs, R.styleable.CommonMenuView);
        Drawable d = attrsArray.getDrawable(R.styleable.CommonMenuView_commonMenuLeftIcon);
        if (d != null) {
            mLeftImg.setImageDrawable(d);
        }
        findViewById(R.id.sdk_tv_tips).setVisibility(attrsArray.getBoolean(R.styleable.CommonMenuView_commonShowTips, false) ? VISIBLE : GONE);

        if (attrsArray.getBoolean(R.styleable.CommonMenuView_commonMenuShowRightImg, false)) {
            mRightImg.setVisibility(VISIBLE);
        } else {

            mRightImg.setVisibility(GONE);
        }
        // Bounds are set to the drawable's minimum size before it is placed in the right image.
        if (attrsArray.getDrawable(R.styleable.CommonMenuView_commonMenuRightImgRes) != null) {
            Drawable drawableRight = attrsArray.getDrawable(R.styleable.CommonMenuView_commonMenuRightImgRes);
            drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(),
                    drawableRight.getMinimumHeight());
            mRightImg.setImageDrawable(drawableRight);
        }

        menuNameTextView.setText(attrsArray.getString(R.styleable.CommonMenuView_commonMenuName));//菜单名称
        isShowDivider = attrsArray.getBoolean(R.styleable.CommonMenuView_commonMenuShowDivider, false);//是否显示分割线
        isDividerStartText = attrsArray.getBoolean(R.styleable.CommonMenuView_commonMenuDividerStartText, false);//分割线开始位置是否与内容对齐
        // Provisional only: the showTextView branch below sets mRightText to VISIBLE or GONE
        // regardless of this attribute.
        mRightText.setVisibility(attrsArray.getBoolean(R.styleable.CommonMenuView_commonMenuShowRightText, false) ? VISIBLE : INVISIBLE);
        boolean isRightTextStartLeft = attrsArray.getBoolean(R.styleable.CommonMenuView_commonMenuRightTextStartLeft, false);
        mLeftImg.setVisibility(attrsArray.getBoolean(R.styleable.CommonMenuView_commonMenuShowLeftImg, false) ? VISIBLE : GONE);
        mArrowImg.setVisibility(attrsArray.getBoolean(R.styleable.CommonMenuView_commonMenuShowArrowImg, false) ? VISIBLE : GONE);
        mRightSwitchButton.setVisibility(attrsArray.getBoolean(R.styleable.CommonMenuView_commonMenuShowSwitchBtn, false) ? VISIBLE : GONE);
        mRightSwitchButton.setChecked(attrsArray.getBoolean(R.styleable.CommonMenuView_commonMenuSwitchBtnSelect, false));
        // Right alignment is the default. commonMenuRightTextStartLeft switches both the text and
        // the edit field to left alignment, so either mode lines up the same way.
        int gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        if (isRightTextStartLeft) {
            gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        }
        mRightEdit.setGravity(gravity);
        mRightText.setGravity(gravity);
        // In text mode commonMenuRightText becomes the displayed text; in edit mode the same
        // attribute becomes the hint.
        showTextView = attrsArray.getBoolean(R.styleable.CommonMenuView_commonShowTextview, true);
        if (showTextView) {
            mRightText.setVisibility(VISIBLE);
            mRightEdit.setVisibility(GONE);
            mRightText.setText(attrsArray.getString(R.styleable.CommonMenuView_commonMenuRightText));
        } else {
            mRightText.setVisibility(GONE);
            mRightEdit.setVisibility(VISIBLE);
            mRightEdit.setHint(attrsArray.getString(R.styleable.CommonMenuView_commonMenuRightText));
        }
        viewLine.setVisibility(isShowDivider ? VISIBLE : GONE);
        attrsArray.recycle();

        // The count badge always starts hidden and appears once updateNumTip receives a positive
        // count.
        mLeftTipTv.setVisibility(GONE);
    }


    public void setArrowImg(int resId) {
         mArrowImg.setImageResource(resId);
    }

    public void setArrowImgShow(boolean show) {
         mArrowImg.setVisibility(show ? VISIBLE : GONE);
    }

    public void setMenuNameText(CharSequence text) {
        // Made visible again in case it was hidden through getMenuNameTextView.
        menuNameTextView.setVisibility(VISIBLE);
        menuNameTextView.setText(text);
    }

    public void setLeftImgWidth(int width) {
        // Casts to FrameLayout params, so the left image must sit directly in a FrameLayout in the
        // inflated layout or this throws ClassCastException. Both sides take the given value,
        // which keeps the icon square.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mLeftImg.getLayoutParams();
        params.height = width;
        params.width = width;
        mLeftImg.setLayoutParams(params);
    }

    public void setRightText(CharSequence text) {
        // Writes to whichever child the construction-time mode selected and makes it visible; the
        // other child is left as it was.
        if (showTextView) {
            mRightText.setText(text);
            mRightText.setVisibility(VISIBLE);
        } else {
            mRightEdit.setText(text);
            mRightEdit.setVisibility(VISIBLE);
        }

    }

    public void setRightImg(int res) {
        mRightImg.setImageResource(res);
        mRightImg.setVisibility(VISIBLE);
    }

    public void setRightImg(String url) {
        // Glide crops the image to a circle and sizes it to 30 dp square. If loading fails, the
        // default avatar mipmap is shown instead.
        Glide.with(mRightImg)
                .load(url)
                .apply(
                        RequestOptions.bitmapTransform(new CircleCrop())
                                .error(R.mipmap.ic_avatar_default)
                                .override(Dimens.dpToPx(getContext(), 30), Dimens.dpToPx(getContext(), 30)))
                .into(mRightImg);
        // Shown right away, before the asynchronous load completes.
        mRightImg.setVisibility(VISIBLE);
    }

    public void setShowRightImg(boolean show) {
        mRightImg.setVisibility(show ? VISIBLE : GONE);
    }

    public ImageView getLeftImg() {
        return mLeftImg;
    }

    public void checkSwitchButtonNoAnim(boolean checked) {
        // Only calls setChecked, as checkSwitchButton does, so a registered
        // OnCheckedChangeListener is notified whenever the state changes.
        mRightSwitchButton.setChecked(checked);
    }

    public void checkSwitchButton(boolean checked) {
        mRightSwitchButton.setChecked(checked);
    }

    public void setSwitchButtonListener(CompoundButton.OnCheckedChangeListener listener) {
        mRightSwitchButton.setOnCheckedChangeListener(listener);
    }

    public boolean isShowDivider() {
        return isShowDivider;
    }

    public void setShowDivider(boolean isShowDivider) {
        // Keeps the stored flag and the divider view's visibility in step; isShowDivider reports
        // the flag.
        this.isShowDivider = isShowDivider;
        viewLine.setVisibility(isShowDivider ? VISIBLE : GONE);
    }

    /**
     * HTML templates for the badge: the first placeholder takes a color, the second the count. The
     * overflow template nests one extra small tag, so "99+" renders smaller than a plain count.
     */
    static String countTip = "<font color='%s'><small><small>%d</small></small></font>";
    static String countMoreTip = "<font color='%s'><small><small><small>%s</small></small></small></font>";
    /**
     * 更新提示消息数目
     */
    public void updateNumTip(int number) {
        // Zero or negative hides the badge. For example, 5 renders "5" and 150 renders "99+", both
        // in white.
        if (number < 1) {
            mLeftTipTv.setVisibility(GONE);
        } else {
            mLeftTipTv.setVisibility(VISIBLE);
            if (number>99){
                mLeftTipTv.setText(Html.fromHtml(String.format(countMoreTip, "#ffffff", "99+")));
            }else {
                mLeftTipTv.setText(Html.fromHtml(String.format(countTip, "#ffffff", number)));
            }
        }
    }

    public TextView getLeftTipTv() {
        return mLeftTipTv;
    }

    public TextView getRightText() {
        return mRightText;
    }

    public EditText getRightEditText() {
        return mRightEdit;
    }

    public TextView getMenuNameTextView() {
        return menuNameTextView;
    }

    public Switch getRightSwitchButton() {
        return mRightSwitchButton;
    }

}
