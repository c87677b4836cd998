/*
 * Shows a loading indicator and a tip line in a dialog that taps outside do not close. When
 * onCreate inflates the layout, the tip is taken from mTipContent, with a default text used when
 * it is null or empty.
 */
package com.obvetec.sdk.base.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.obvetec.sdk.base.R;
import com.obvetec.sdk.base.widget.utils.QMUILoadingView;

public class LoadingDialog extends Dialog {
    protected QMUILoadingView mQMUILoadingView;
    protected TextView mTipContentTv;
    protected String mTipContent;

    public LoadingDialog(@NonNull Context context) {
        super(context, R.style.sdk_custom_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk_view_dialog_loading);
        setCanceledOnTouchOutside(false);
        initView();
    }

    @Override
    public void show() {
        super.show();
    }

    private void initView(){
        mQMUILoadingView=findViewById(R.id.sdk_empty_view_loading);


        mTipContentTv = findViewById(R.id.sdk_tvTipContent);
        if(mTipContentTv != null) {
            if(!TextUtils.isEmpty(mTipContent)) {
                mTipContentTv.setText(mTipContent);
            }else {
                mTipContentTv.setText("数据加载中");
            }
        }
    }

    /**
     * Dialog.onCreate runs once, on the first show, so a tip set after that is stored but never
     * reaches the view.
     */
    public LoadingDialog setLoadingTip(String tip){
        mTipContent = tip;
        return this;
    }
}
