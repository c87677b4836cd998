/*
 * Full-screen placeholder drawn over content that shows a loading spinner, an error tip or a
 * no-data tip, chosen by setErrorType, and hides itself on dismiss. The chosen state is kept in
 * mErrorState. clickEnable decides whether taps on the layout or on its image reach the listener
 * given to setOnLayoutClickListener: loading turns taps off, and the error and no-data states turn
 * them on. Image resources and the no-data text come from chained setters and are only read when
 * setErrorType next shows the matching state.
 */
package com.obvetec.sdk.base.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvetec.sdk.base.R;
import com.obvetec.sdk.base.utils.NetworkUtils;
import com.obvetec.sdk.base.widget.utils.QMUILoadingView;

public class EmptyLayout extends FrameLayout implements View.OnClickListener {
      public static final int STATE_ERROR = 1; //加载失败
    public static final int STATE_LOADING = 2; //加载中
    public static final int STATE_NODATA = 3;  //没有数据
    public static final int STATE_HIDE_LAYOUT = 4; //隐藏加载层
    public static final int STATE_NODATA_ENABLE_CLICK = 5; //点击刷新无数据
    public static final int NO_LOGIN = 6;

    private final Context context;
    /**
     * Starts at 0, which matches no state constant, until setErrorType, dismiss or
     * setVisibility(GONE) sets it.
     */
    private int mErrorState;
    protected int mEmptyResId;
    protected int mErrorResId;
    protected int mNotNetResId;

    /**
     * Cleared only while loading, so taps during loading are ignored by both click paths.
     */
    private boolean clickEnable = true;

    public ImageView mIvTip;
    private TextView mTvTip;
    private CharSequence mTipCharSeq;
    private OnClickListener listener;

    private com.obvetec.sdk.base.widget.utils.QMUILoadingView mLoading;

    public EmptyLayout(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public EmptyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        // Inflated without attaching so the listeners can be wired before the tree is added by
        // addView below.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.sdk_view_empty_layout, this, false);
        mIvTip = v.findViewById(R.id.img_error_layout);
        mTvTip = v.findViewById(R.id.tv_error_layout);
        mLoading = v.findViewById(R.id.qmuiViewLoading);

        setBackgroundColor(Color.WHITE);
        // The whole overlay is clickable, so taps anywhere land in onClick, which applies the same
        // clickEnable check as the image.
        setOnClickListener(this);
        mIvTip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same guard as onClick is needed here, since a clickable child consumes its taps
                // before the parent sees them.
                if(clickEnable && listener != null) {
                    listener.onClick(v);
                }
            }
        });
        addView(v);
        // Empty hook here, as is onSkinChanged, which runs on every attach to a window.
        changeErrorLayoutBgMode(context);
    }

    /**
     * 隐藏
     */
    public void dismiss() {
        mErrorState = STATE_HIDE_LAYOUT;
        setVisibility(GONE);
    }

    public int getErrorState() {
        return mErrorState;
    }

    /***
     *判断是否是加载失败状态
     * @return true表示处于加载失败状态
     */
    public boolean isLoadError() {
        return mErrorState == STATE_ERROR;
    }

    /**
     * 是否正在加载
     *
     * @return true表示处于加载中状态
     */
    public boolean isLoading() {
        return mErrorState == STATE_LOADING;
    }

    @Override
    public void onClick(View v) {
        if (clickEnable) {
           if(listener != null) {
               listener.onClick(v);
           }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        onSkinChanged();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void onSkinChanged() {

    }

    /**
     * 设置错误消息
     * @param str
     */
    public void setErrorMessage(String str){
        mTvTip.setText(str);
    }

    /**
     * Shows the layout first, so every case starts visible, and STATE_HIDE_LAYOUT then hides it
     * again. A state with no case, such as NO_LOGIN, only makes the layout visible and leaves
     * mErrorState, texts and images as they were. Each case overwrites the tip text, so a message
     * from setErrorMessage must be set after this call.
     */
    public void setErrorType(int state) {
        setVisibility(VISIBLE);
        switch (state) {
            case STATE_LOADING://正在加载
                mErrorState = STATE_LOADING;
                mLoading.setVisibility(View.VISIBLE);
                mLoading.start();
                mIvTip.setVisibility(View.GONE);
                mTvTip.setText(R.string.sdk_view_loading);
                clickEnable = false;
                break;
            case STATE_ERROR://加载错误
                mErrorState = STATE_ERROR;
                // Example: with a network available the tip reads the load-error text over
                // mErrorResId, and offline it reads the network-error text over mNotNetResId. The
                // drawable is then cleared so only the background shows.
                if (NetworkUtils.isAvailable()) {
                    mTvTip.setText(R.string.sdk_view_load_error_click_to_refresh);
                    mIvTip.setBackgroundResource(mErrorResId);
                }else {
                    mTvTip.setText(R.string.sdk_view_network_error_click_to_refresh);
                    mIvTip.setBackgroundResource(mNotNetResId);
                }
                mIvTip.setImageDrawable(null);
                mIvTip.setVisibility(View.VISIBLE);
                mLoading.setVisibility(View.GONE);
                clickEnable = true;
                break;

            case STATE_HIDE_LAYOUT://隐藏
                // mErrorState becomes STATE_HIDE_LAYOUT through the setVisibility override.
                setVisibility(View.GONE);
                break;

            case STATE_NODATA://无数据状态
                mErrorState = STATE_NODATA;
                // Unlike the error case, the image drawable is not cleared, so one set by
                // setEmptyResId stays drawn above this background.
                mIvTip.setBackgroundResource(mEmptyResId);
                mIvTip.setVisibility(View.VISIBLE);
                mLoading.setVisibility(View.GONE);
                setTvNoDataContent();
                clickEnable = true;
                break;
            case STATE_NODATA_ENABLE_CLICK://无数据状态可点击刷新
                mErrorState = STATE_NODATA_ENABLE_CLICK;
                mIvTip.setBackgroundResource(mEmptyResId);
                mIvTip.setVisibility(View.VISIBLE);
                mLoading.setVisibility(View.GONE);
                setTvNoDataContent();
                clickEnable = true;
                break;
        }
    }

    /**
     * 设置无数据内容
     *
     * @param noDataContent
     */
    public EmptyLayout setNoDataContent(String noDataContent) {
        this.mTipCharSeq = noDataContent;
       return this;
    }

    /**
     * 布局点击事件
     *
     * @param listener
     */
    public EmptyLayout setOnLayoutClickListener(OnClickListener listener) {
        this.listener = listener;
        return this;
    }

    protected void setTvNoDataContent() {
        // A null or empty custom text falls back to the default no-data string.
        if (!TextUtils.isEmpty(mTipCharSeq))
            mTvTip.setText(mTipCharSeq);
        else
            mTvTip.setText(R.string.sdk_view_no_data);
    }

    @Override
    public void setVisibility(int visibility) {
        // Every hide through GONE marks the layout as hidden, so dismiss and STATE_HIDE_LAYOUT
        // both leave getErrorState at STATE_HIDE_LAYOUT.
        if (visibility == View.GONE) {
            mErrorState = STATE_HIDE_LAYOUT;
        }
        super.setVisibility(visibility);
    }

    /**
     * 无数据的贴图
     * @param emptyResId
     * @return
     */
    public EmptyLayout setEmptyResId(int emptyResId) {
        this.mEmptyResId = emptyResId;
        // Any exception from setImageResource is swallowed, so the id is still stored for the
        // no-data background.
        try {
            this.mIvTip.setImageResource(emptyResId);
        } catch (Exception e) {
        }
        return this;
    }

    /**
     * 加载错误的贴图
     * @param errorResId
     * @return
     */
    public EmptyLayout setErrorResId(int errorResId) {
        this.mErrorResId = errorResId;
        return this;
    }

    public EmptyLayout setNotNetResId(int notNetResId) {
        this.mNotNetResId = notNetResId;
        return this;
    }

    public void changeErrorLayoutBgMode(Context context) {

    }
}
