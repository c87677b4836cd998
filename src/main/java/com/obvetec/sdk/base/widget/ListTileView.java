/*
 * List row made of a leading icon, a title, a subtitle and a divider line, all inflated from one
 * layout into this RelativeLayout. The constructors chain to the three-argument one. It must find
 * the child views before reading the XML attributes, because the attribute values are then pushed
 * through the same public setters that callers use later. Each setter returns this so calls can be
 * chained, and the getters expose the inner views for styling that no setter covers.
 */
package com.obvetec.sdk.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obvetec.sdk.base.R;

public class ListTileView extends RelativeLayout {
    private ImageView mIvIcon;
    private TextView mTvTitle, mTvSubTitle;
    private View mDiver;

    private String mTitle, mSubTitle;
    private int mTitleColor;
    private float mTitleSize;

    private int mSubTitleColor;
    private float mSubTitleSize;
    private float mDiverHeight;
    private int mDiverColor;
    private boolean mShowDiver = true;
    private int mTitleLeft;
    private int mTitleTop;
    private int mTitleRight;
    private int mTitleBottom;
    private int mSubTitleLeft;
    private int mSubTitleTop;
    private int mSubTitleRight;
    private int mSubTitleBottom;
    private int mDiverLeft;
    private int mDiverTop;
    private int mDiverRight;
    private int mDiverBottom;
    private Drawable mResource;


    public ListTileView(Context context) {
        this(context, null);
    }

    public ListTileView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ListTileView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Must stay before initTypedArray, because every setter it calls dereferences the child
        // views found here.
        initViews(context);
        initTypedArray(context, attrs);
    }

    private void initTypedArray(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ListTileView);
        if (typedArray != null) {
            mTitle = typedArray.getString(R.styleable.ListTileView_title);
            mTitleColor = typedArray.getColor(R.styleable.ListTileView_titleColor, Color.parseColor("#1F1F1F"));
            // Sizes are read as whole pixels, kept as float and applied with COMPLEX_UNIT_PX, so
            // they are not scaled a second time. The default is the sp_14 dimension resource.
            mTitleSize = typedArray.getDimensionPixelSize(R.styleable.ListTileView_titleSize, getResources().getDimensionPixelSize(R.dimen.sp_14));
            mSubTitle = typedArray.getString(R.styleable.ListTileView_subtitle);
            mSubTitleColor = typedArray.getColor(R.styleable.ListTileView_subTitleColor, Color.parseColor("#666666"));
            mSubTitleSize = typedArray.getDimensionPixelSize(R.styleable.ListTileView_subTitleSize, getResources().getDimensionPixelSize(R.dimen.sp_10));
            mDiverColor = typedArray.getColor(R.styleable.ListTileView_diverColor, Color.parseColor("#EEEEEE"));
            // The default 1 is a raw pixel count, and a value such as 1.5px is later truncated to
            // 1 by setDivierHeight.
            mDiverHeight = typedArray.getDimension(R.styleable.ListTileView_diverHeight, 1);
            mShowDiver = typedArray.getBoolean(R.styleable.ListTileView_showDiver, true);
            // Margins are read as float pixels and cast to int, dropping any fraction, so 10.75
            // becomes 10. Defaults come from dimen resources or are 0.
            mTitleLeft = (int) typedArray.getDimension(R.styleable.ListTileView_titleMagginLeft, getResources().getDimension(R.dimen.dp_10));
            mTitleTop = (int) typedArray.getDimension(R.styleable.ListTileView_titleMagginTop, getResources().getDimension(R.dimen.dp_5));
            mTitleRight = (int) typedArray.getDimension(R.styleable.ListTileView_titleMagginRight, 0);
            mTitleBottom = (int) typedArray.getDimension(R.styleable.ListTileView_titleMagginBottom, 0);
            mSubTitleLeft = (int) typedArray.getDimension(R.styleable.ListTileView_subTitleMagginLeft, 0);
            mSubTitleTop = (int) typedArray.getDimension(R.styleable.ListTileView_subTitleMagginTop, getResources().getDimension(R.dimen.dp_5));
            mSubTitleRight = (int) typedArray.getDimension(R.styleable.ListTileView_subTitleMagginRight, 0);
            mSubTitleBottom = (int) typedArray.getDimension(R.styleable.ListTileView_subTitleMagginBottom, 0);
            mDiverLeft = (int) typedArray.getDimension(R.styleable.ListTileView_diverMagginLeft, 0);
            mDiverTop = (int) typedArray.getDimension(R.styleable.ListTileView_diverMagginTop, getResources().getDimension(R.dimen.dp_10));
            mDiverRight = (int) typedArray.getDimension(R.styleable.ListTileView_diverMagginRight, 0);
            mDiverBottom = (int) typedArray.getDimension(R.styleable.ListTileView_diverMagginBottom, getResources().getDimension(R.dimen.dp_10));
            mResource = typedArray.getDrawable(R.styleable.ListTileView_leadIcon);
            // Recycled after the last read, so no typedArray access may follow.
            typedArray.recycle();
        }

        setLeadIcon(mResource);
        setTitle(mTitle);
        setTitleColor(mTitleColor);
        setTitleSize(mTitleSize);
        setSubTitle(mSubTitle);
        // The subtitle colour has no setter and is applied straight to the view.
        mTvSubTitle.setTextColor(mSubTitleColor);
        setSubTitleSize(mSubTitleSize);
        setDivierHeight(mDiverHeight);
        setDivierColor(mDiverColor);
        showDiver(mShowDiver);
        setTitleMargins(mTitleLeft, mTitleTop, mTitleRight, mTitleBottom);
        setSubTitleMargins(mSubTitleLeft, mSubTitleTop, mSubTitleRight, mSubTitleBottom);
        setDiverMargins(mDiverLeft, mDiverTop, mDiverRight, mDiverBottom);
    }

    private void initViews(Context context) {
        // With this as root, the inflated children are attached directly and the returned view is
        // this layout itself.
        View rootView = View.inflate(context, R.layout.sdk_layout_common_listtitle, this);
        mIvIcon = rootView.findViewById(R.id.iv_icon);
        mTvTitle = rootView.findViewById(R.id.tvTitle);
        mTvSubTitle = rootView.findViewById(R.id.tvSubTitle);
        mDiver = rootView.findViewById(R.id.diver);
    }

    public ListTileView setLeadIcon(Drawable drawable) {
        if (drawable != null) {
            mIvIcon.setImageDrawable(drawable);
            mIvIcon.setVisibility(View.VISIBLE);
        } else {
            // A null drawable still sets a fallback image but hides the icon as INVISIBLE, so the
            // icon keeps its space in the layout.
            mIvIcon.setImageDrawable(getContext().getDrawable(R.mipmap.sdk_ic_voice));
            mIvIcon.setVisibility(View.INVISIBLE);
        }
        return this;
    }

    public ListTileView setTitle(String title) {
        // Null or empty text is ignored, leaving whatever the view already shows, so the title
        // cannot be cleared through this method.
        if (!TextUtils.isEmpty(title)) {
            mTvTitle.setText(title);
        }
        return this;
    }

    public ListTileView setTitleColor(int color) {
        mTvTitle.setTextColor(color);
        return this;
    }
    public ListTileView setTitleSize(float size) {
        // Size is in pixels, not sp.
        mTvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        return this;
    }
    public ListTileView setSubTitle(String subTitle) {
        // Same rule as setTitle: empty text keeps the previous subtitle.
        if (!TextUtils.isEmpty(subTitle)) {
            mTvSubTitle.setText(subTitle);
        }
        return this;
    }
    public ListTileView setSubTitleSize(float size) {
        mTvSubTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        return this;
    }

    public ListTileView setDivierHeight(float height) {
        // The cast needs the divider's params to be RelativeLayout params, which the three margin
        // setters also require for their views; otherwise it throws ClassCastException.
        LayoutParams params = (LayoutParams) mDiver.getLayoutParams();
        // Any fraction is truncated, so 2.9 becomes 2.
        params.height = (int) height;
        mDiver.setLayoutParams(params);
        return this;
    }

    /**
     * Changes the existing params in place and reapplies them through setLayoutParams.
     */
    public ListTileView setSubTitleMargins(int left, int top, int right, int bottom) {
        LayoutParams params = (LayoutParams) mTvSubTitle.getLayoutParams();
        params.setMargins(left, top, right, bottom);
        mTvSubTitle.setLayoutParams(params);
        return this;
    }

    public ListTileView setTitleMargins(int left, int top, int right, int bottom) {
        LayoutParams params = (LayoutParams) mTvTitle.getLayoutParams();
        params.setMargins(left, top, right, bottom);
        mTvTitle.setLayoutParams(params);
        return this;
    }
    public ListTileView setDiverMargins(int left, int top, int right, int bottom) {
        LayoutParams params = (LayoutParams) mDiver.getLayoutParams();
        params.setMargins(left, top, right, bottom);
        mDiver.setLayoutParams(params);
        return this;
    }

    public ListTileView setDivierColor(int color) {
        mDiver.setBackgroundColor(color);
        return this;
    }
    public ListTileView showDiver(boolean isShow) {
        // GONE removes the divider from layout, so its margins no longer take space.
        mDiver.setVisibility(isShow ? View.VISIBLE : View.GONE);
        return this;
    }

    /**
     * Exposes the inner view so callers can change what no setter covers, such as clearing the
     * title text.
     */
    public TextView getTvTitle() {
        return mTvTitle;
    }

    public TextView getTvSubTitle() {
        return mTvSubTitle;
    }

    public View getDiver() {
        return mDiver;
    }

}
