/*
 * Shows a spinner dialog with a tip line and an optional cancel button. Callers set the tip and
 * the button through setLoadingTip and setCancelTvBtn before the first show(). onCreate then
 * copies those fields into the views through initView.
 */
package com.obvetec.sdk.im.common.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.obvetec.sdk.base.widget.utils.QMUILoadingView;
import com.obvetec.sdk.im.R;

/**
 * Loading 在转，使用 Dialog
 */
public class LoadingConfirmDialog extends Dialog {

    protected QMUILoadingView mQMUILoadingView;
    protected TextView mTipContentTv;

    protected  View.OnClickListener mCancelClickListener;

    protected String mTipContent;
    protected String mCancelTitle;
    protected TextView tvCancelBtn;



    public LoadingConfirmDialog(Context context) {
        super(context, R.style.im_sdk_custom_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_dialog_loading_confirm);
        // Outside touches and, through setCancelable(false) below, the back key both leave the
        // dialog open, so it closes only through dismiss, for example from the cancel button's
        // listener.
        setCanceledOnTouchOutside(false);

        initView();
    }

    @Override
    public void show() {
        super.show();
    }

    private void initView() {
        mQMUILoadingView = findViewById(R.id.im_sdk_empty_view_loading);
        mTipContentTv = findViewById(R.id.im_sdk_tvTipContent);
        tvCancelBtn = findViewById(R.id.im_sdk_tvCancelBtn);

        // A null or empty tip falls back to the built-in loading text.
        if(!TextUtils.isEmpty(mTipContent)){
            mTipContentTv.setText(mTipContent);
        }else{
            mTipContentTv.setText("数据加载中");
        }

        // The cancel button appears only when a title was given, and its listener is attached
        // together with the title.
        if(TextUtils.isEmpty(mCancelTitle)){
            tvCancelBtn.setVisibility(View.GONE);
        }else{
            tvCancelBtn.setVisibility(View.VISIBLE);
            tvCancelBtn.setText(mCancelTitle);
            tvCancelBtn.setOnClickListener(mCancelClickListener);
        }



        setCancelable(false);
    }

    public LoadingConfirmDialog setLoadingTip(String loadingTip) {
        this.mTipContent = loadingTip;
        return this;
    }

    /**
     * Takes effect only if called before onCreate runs, since the button is set up only in
     * initView.
     */
    public void setCancelTvBtn(String title, View.OnClickListener viewOnClickListener) {
        this.mCancelTitle = title;
        this.mCancelClickListener = viewOnClickListener;
    }
}
