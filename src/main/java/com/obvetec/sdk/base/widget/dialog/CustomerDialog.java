/*
 * Wraps a Dialog that cannot be cancelled by default and is 80% of the screen wide; its title,
 * message, input field and two buttons all start hidden. The chainable setters only store text,
 * listeners and show-flags. show() runs setLayout, which turns those flags into visibility and
 * button handlers, and then displays the dialog, so the setters must come before show(). If
 * neither title nor message is given, a default title appears. If no button is set, a default
 * confirm button appears that only closes the dialog.
 */
package com.obvetec.sdk.base.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;

import com.obvetec.sdk.base.R;
import com.obvetec.sdk.base.utils.ViewUtils;
import com.obvetec.sdk.base.utils.device.QMUIDisplayHelper;
import com.obvetec.sdk.base.widget.OnIntervalClickListener;

public class CustomerDialog {
    private Dialog dialog;
    private LinearLayout lLayout_bg;
    private TextView mTvTitle,mTvMsg ;
    private EditText mContentEdit ;
    private TextView mPosTvBtn;
    private TextView mNegTvBtn;
    private View.OnClickListener mPosOnClickListener,mNegOnClickListener;
    private boolean showTitle = false;
    private boolean showMsg = false;
    private boolean showPosBtn = false;
    private boolean showNegBtn = false;
    private boolean showEdit = false;
    private Context context ;
    public CustomerDialog(Context context) {
        this.context = context ;
        builder() ;
    }

    public CustomerDialog builder() {
        // 获取Dialog布局
        View view = LayoutInflater.from(context).inflate(R.layout.sdk_view_dialog_customer, null);

        // 获取自定义Dialog布局中的控件
        lLayout_bg = view.findViewById(R.id.lLayout_bg);
        // Every part starts GONE. setLayout only ever makes parts VISIBLE, so a part nobody asked
        // for stays hidden.
        mTvTitle = view.findViewById(R.id.sdk_tv_title);
        mTvTitle.setVisibility(View.GONE);
        mTvMsg = view.findViewById(R.id.sdk_tv_msg);
        mTvMsg.setVisibility(View.GONE);
        mNegTvBtn = view.findViewById(R.id.btn_neg);
        mNegTvBtn.setVisibility(View.GONE);
        mPosTvBtn = view.findViewById(R.id.btn_pos);
        mPosTvBtn.setVisibility(View.GONE);
        mContentEdit=view.findViewById(R.id.sdk_edit_dialog_content);
        mContentEdit.setVisibility(View.GONE);
        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.sdk_common_dialog);
        dialog.setContentView(view);
        // Back presses do not cancel the dialog until setCancelable(true) is called. The
        // background layout is then fixed at 80% of the screen width with wrapped height; for
        // example, a 1080 px wide screen gives 864 px.
        dialog.setCancelable(false);

        // 调整dialog背景大小
        lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams((int) (QMUIDisplayHelper.getScreenWidth(context) * 0.80), ViewGroup.LayoutParams.WRAP_CONTENT));
        return this;
    }

    public CustomerDialog setTitle(String title) {
        // A null or empty title clears the flag but leaves any earlier text on the view. If there
        // is no message either, setLayout overwrites that text with the default title.
        if(TextUtils.isEmpty(title)) {
            showTitle = false;
        }else {
            showTitle = true;
            mTvTitle.setText(title);
        }
        return this;
    }

    public CustomerDialog setTitle(CharSequence title) {
        if(TextUtils.isEmpty(title)) {
            showTitle = false;
        }else {
            showTitle = true;
            mTvTitle.setText(title);
        }
        return this;
    }

    public CustomerDialog setMessage(String msg) {
        // Unlike setTitle, the flag is set even for an empty or null message, so the message view
        // is shown blank.
        showMsg = true;
        mTvMsg.setText(msg);
        return this;
    }

    public CustomerDialog setMessage(CharSequence msg) {
        showMsg = true;
        mTvMsg.setText(msg);
        return this;
    }

    public CustomerDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public CustomerDialog setPositiveButton(String text,View.OnClickListener listener) {
        showPosBtn = true;
        // Null or empty text falls back to the default confirm label. A null listener is allowed,
        // and the button then only dismisses.
        if (TextUtils.isEmpty(text)) {
            mPosTvBtn.setText("确定");
        } else {
            mPosTvBtn.setText(text);
        }
        this.mPosOnClickListener = listener;
        return this;
    }

    public CustomerDialog setNegativeButton(String text, View.OnClickListener listener) {
        showNegBtn = true;
        // Same fallback as setPositiveButton, using the default cancel label.
        if (TextUtils.isEmpty(text)) {
            mNegTvBtn.setText("取消");
        } else {
            mNegTvBtn.setText(text);
        }
        this.mNegOnClickListener = listener;
        return this;
    }

    public CustomerDialog setEditView(int maxSize,String text,String hint){
        // Input type 0 is passed on to ViewUtils.setInputType, which is only reached when maxSize
        // is positive.
        setEditView(0,maxSize,text,hint);
        return this;
    }

    public CustomerDialog setEditView(int inputType,int maxSize,String text,String hint){
        showEdit=true;
        mContentEdit.setText(text);
        mContentEdit.setHint(hint);
        // With maxSize 0 or below, no length filter or input type is applied and the cursor is not
        // moved. Otherwise, input is capped at maxSize characters and the cursor moves to the end
        // of the text.
        if (maxSize>0){
            mContentEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxSize)});
            ViewUtils.setInputType(mContentEdit,inputType,maxSize);
            Selection.setSelection(mContentEdit.getText(), mContentEdit.length());
        }

        return this;
    }

    public CustomerDialog setEditInputNumber(){
        // Replaces whatever input type the field has at call time, so the result depends on the
        // order of calls relative to setEditView.
        mContentEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        return this;
    }

    public String getEditContent(){
        return mContentEdit.getText()==null?null:mContentEdit.getText().toString();
    }

    private void setLayout() {
        // With neither title nor message, the title view shows the default text.
        if(!showTitle && !showMsg) {
            mTvTitle.setText("提示");
            mTvTitle.setVisibility(View.VISIBLE);
        }
        if (showTitle) {
            mTvTitle.setVisibility(View.VISIBLE);
        }
        if (showMsg) {
            mTvMsg.setVisibility(View.VISIBLE);
        }

        // No button was configured, so mPosOnClickListener is still null here and a tap on the
        // default button only dismisses.
        if (!showPosBtn && !showNegBtn) {
            mPosTvBtn.setText("确定");
            mPosTvBtn.setVisibility(View.VISIBLE);
            mPosTvBtn.setOnClickListener(new OnIntervalClickListener() {
                @Override
                public void doClick(View view) {
                    // Each handler dismisses first and then calls the caller's listener, so the
                    // callback runs with the dialog already closed. getEditContent still reads the
                    // field, because the EditText is held as a field.
                    dismiss();
                    if (mPosOnClickListener != null) {
                        mPosOnClickListener.onClick(view);
                    }
                }
            });
        }

        // Handlers are rebuilt on every show(), replacing any set earlier through setClick or the
        // button getters.
        if (showPosBtn && showNegBtn) {
            mPosTvBtn.setVisibility(View.VISIBLE);
            mNegTvBtn.setVisibility(View.VISIBLE);
            mPosTvBtn.setOnClickListener(new OnIntervalClickListener() {
                @Override
                public void doClick(View view) {
                    dismiss();
                    if (mPosOnClickListener != null) {
                        mPosOnClickListener.onClick(view);
                    }
                }

            });
            mNegTvBtn.setOnClickListener(new OnIntervalClickListener() {
                @Override
                public void doClick(View view) {
                    dismiss();
                    if (mNegOnClickListener != null) {
                        mNegOnClickListener.onClick(view);
                    }
                }
            });
        } else if (showPosBtn) {
            mPosTvBtn.setVisibility(View.VISIBLE);
            mPosTvBtn.setOnClickListener(new OnIntervalClickListener() {
                @Override
                public void doClick(View view) {
                    dismiss();
                    if (mPosOnClickListener != null) {
                        mPosOnClickListener.onClick(view);
                    }
                }
            });
        } else if (showNegBtn) {
            mNegTvBtn.setVisibility(View.VISIBLE);
            mNegTvBtn.setOnClickListener(new OnIntervalClickListener() {
                @Override
                public void doClick(View view) {
                    dismiss();
                    if (mNegOnClickListener != null) {
                        mNegOnClickListener.onClick(view);
                    }
                }
            });
        }

        if (showEdit){
            mContentEdit.setVisibility(View.VISIBLE);
        }
    }

    /**
     * setLayout must run before dialog.show() so that visibility and handlers are in place when
     * the dialog appears.
     */
    public void show() {
        setLayout();
        dialog.show();
    }
    public boolean isShowing(){
        return dialog == null ? false : dialog.isShowing();
    }
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
    /**
     * Searches the dialog's content view and casts the result to T unchecked. An id not in the
     * layout gives null.
     */
    public <T extends View> T findViewById(@IdRes int id) {
        if (dialog != null) {
            return dialog.findViewById(id);
        } else {
            return null;
        }
    }
    public CustomerDialog setVisiable(int viewId, boolean visiable) {
        // There is no null check: an id missing from the layout throws a NullPointerException
        // here, as it also does in setText, setTextColor and setClick.
        findViewById(viewId).setVisibility(visiable ? View.VISIBLE : View.GONE);
        return this;
    }

    public CustomerDialog setText(int viewId, CharSequence text) {
        ((TextView) findViewById(viewId)).setText(text);
        return this;
    }
    /**
     * color goes straight to setTextColor, so it must be a color value, not a resource id.
     */
    public CustomerDialog setTextColor(int viewId, int color) {
        ((TextView) findViewById(viewId)).setTextColor(color);
        return this;
    }
    public CustomerDialog setClick(int viewId, View.OnClickListener listener) {
        findViewById(viewId).setOnClickListener(listener);
        return this;
    }

    /**
     * The getters expose the views directly. Because setLayout never hides anything, a part made
     * visible through them stays visible.
     */
    public TextView getTitleView(){
        return mTvTitle;
    }

    public TextView getMessageView(){
        return mTvMsg;
    }

    public EditText getContentView(){
        return mContentEdit;
    }

    public TextView getNegTvView(){
        return mNegTvBtn;
    }

    public TextView getPosTvView(){
        return mPosTvBtn;
    }
}
