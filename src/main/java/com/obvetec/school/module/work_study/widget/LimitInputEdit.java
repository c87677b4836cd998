/*
 * Wraps an EditText with a counter that shows used weight over a maximum, where ASCII chars weigh
 * 1 and others weigh 2. The max, both counter colors and the counter row gravity come from the
 * LimitInputEditView attributes and are applied once in findViews. They then drive a TextWatcher
 * that snapshots the text before each edit and puts it back when the edit would exceed the max.
 * Getters hand out the inner views for further styling.
 */
package com.obvetec.school.module.work_study.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obvetec.school.R;

public class LimitInputEdit extends FrameLayout {

    private TextView mMaxView;
    private TextView mProgressView;
    private EditText mContent;
    private LinearLayout mBottom;

    private int mMaxLimitValue;
    private int mProgressColor , mMaxLimitColor;
    private int mLimitHintGrarity;
    /**
     * Text as it was before the latest edit, captured in beforeTextChanged and restored when an
     * edit goes over the limit.
     */
    String mBeforeStr = "";

    public LimitInputEdit(Context context) {
        this(context,null);
    }

    public LimitInputEdit(Context context, AttributeSet attrs) {
        this(context, attrs,-1);
    }

    public LimitInputEdit(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.layout_limit_edit_view,this);
        mMaxView = findViewById(R.id.tv_max);
        mProgressView = findViewById(R.id.tv_process);
        mContent = findViewById(R.id.et_content);
        mBottom = findViewById(R.id.ll_bottom);

        // When attrs is null, as from the one-argument constructor, each attribute falls back to
        // its default: max 10, colorPrimary for both colors and gravity 3.
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.LimitInputEditView);

        //获取变量
        mMaxLimitValue = typedArray.getInt(R.styleable.LimitInputEditView_limitMaxValue,10);

        mProgressColor = typedArray.getColor(R.styleable.LimitInputEditView_limitProgressColor,ContextCompat.getColor(getContext(),R.color.colorPrimary));

        mMaxLimitColor = typedArray.getColor(R.styleable.LimitInputEditView_limitMaxColor, ContextCompat.getColor(getContext(),R.color.colorPrimary));

        mLimitHintGrarity = typedArray.getInt(R.styleable.LimitInputEditView_limitHintGravity,3);
        typedArray.recycle();

        findViews();

        initListener();

    }

    private void initListener() {
        mContent.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                mBeforeStr = s.toString();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int progress = calChatAmount(s.toString());
                if(progress > mMaxLimitValue){
                    // Rejects the whole edit, not just the excess. Setting the old text fires this
                    // watcher again, and that nested pass sees the earlier text and updates the
                    // counter; the cursor then moves to the end.
                    mContent.setText(mBeforeStr);
                    mContent.setSelection(mContent.length());
                    return;
                }
                mProgressView.setText(""+progress);

                // The counter uses the progress color while text exists and the max color when the
                // field is empty.
                if(s.length()>0){
                    mProgressView.setTextColor(mProgressColor);
                }else {
                    mProgressView.setTextColor(mMaxLimitColor);
                }
            }
        });
    }

    /**
     * 计算内容的字数，ASCII字符计1，其他字符计2
     * 超过最大值后停止计数并返回
     */
    private int calChatAmount(String des){
        // With max 10, ten ASCII letters return 10 and are kept. Six non-ASCII chars stop the loop
        // at 12, and the rest of a long paste is never scanned.
        int count = 0;
        int chatAmount = 0;
        while (chatAmount<=mMaxLimitValue&&count<des.length()){
            if(des.charAt(count)<128){
                chatAmount+=1;
            }else {
                chatAmount +=2;
            }
            count++;
        }
        return chatAmount;
    }

    private void findViews(){
        //处理 最大值
        mMaxView.setText("/"+mMaxLimitValue);
        mMaxView.setTextColor(mMaxLimitColor);
        mProgressView.setTextColor(mMaxLimitColor);
        mBottom.setGravity(mLimitHintGrarity|Gravity.CENTER);

    }

    public EditText getContentView(){
        return mContent;
    }

    public TextView getMaxView(){
        return mMaxView;
    }

    public TextView getProgressView(){
        return mProgressView;
    }

    public LinearLayout getBottomView(){
        return mBottom;
    }
}
