/*
 * Builds a single-line search box from an inflated layout that holds an edit field, a clear icon
 * and a search icon. The constructor reads text colour, hint colour and hint text from XML,
 * falling back to built-in colours and a string resource, and limits input to 64 units where each
 * CJK ideograph counts as two. Typing shows or hides the clear icon and reports the text. The
 * keyboard search action and the search icon both report the current text, and the keyboard action
 * also hides the keyboard. One optional listener receives these events, and each callback checks
 * it for null first.
 */
package com.obvetec.sdk.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvetec.sdk.base.BaseSdkManager;
import com.obvetec.sdk.base.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchInputView extends LinearLayout {
    private static final int DEFAULT_TEXT_COLOR = Color.rgb(255,255,255);
    private static final int DEFAULT_TEXT_HINT_COLOR = Color.argb(255,246,246,246);
    protected EditText mEditText;
    protected ImageView mClearImg;
    protected ImageView mSearchImg;
    protected IMyInputViewListener mIMyInputViewListener;

    public SearchInputView(Context context) {
        this(context,null);
    }

    public SearchInputView(Context context, AttributeSet attrs) {
        this(context, attrs,-1);
    }

    public SearchInputView(Context context, AttributeSet attrs,int defStyleAttr) {
        super(context, attrs,defStyleAttr);
        setOrientation(LinearLayout.VERTICAL);
        int textColor =0;
        int inputBoxHintColor = 0;
        TypedArray typedArray = context.obtainStyledAttributes(attrs,R.styleable.SearchInputView);
        String hintText = null;
        if(typedArray != null){
            textColor = typedArray.getColor(R.styleable.SearchInputView_searchInputColor, DEFAULT_TEXT_COLOR);
            inputBoxHintColor = typedArray.getColor(R.styleable.SearchInputView_searchInputHintColor,DEFAULT_TEXT_HINT_COLOR );
            hintText = typedArray.getString(R.styleable.SearchInputView_searchInputHintText);
            typedArray.recycle();
        }
        View view = LayoutInflater.from(context).inflate(R.layout.sdk_view_search_input,this,true);
        mEditText = view.findViewById(R.id.sdk_edit_input);
        mEditText.setBackground(null);
        mEditText.setMaxLines(1);
        mEditText.setSingleLine();
        // With no hint attribute, the hint comes from a string resource.
        mEditText.setHint(hintText == null ? getResources().getString(R.string.sdk_hint_input_search) : hintText);
        // textColor is 0 when typedArray is null or when the attribute is set to fully
        // transparent, and both cases get the default colour.
        if(textColor !=0) {
            mEditText.setTextColor(textColor);
        }else{
            mEditText.setTextColor(DEFAULT_TEXT_COLOR);
        }
        if(inputBoxHintColor != 0){
            mEditText.setHintTextColor(inputBoxHintColor);
        }else{
            mEditText.setHintTextColor(DEFAULT_TEXT_HINT_COLOR);
        }
        mClearImg = view.findViewById(R.id.sdk_img_clear);
        mSearchImg = view.findViewById(R.id.sdk_img_search);
        // The field starts empty, so the clear icon starts hidden; the text watcher keeps the icon
        // in step afterwards.
        mClearImg.setVisibility(View.INVISIBLE);
        // setFilters replaces any input filters set by the inflated layout.
        mEditText.setFilters(new InputFilter[]{new NameLengthFilter(64)});
        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Empty text is reported to the listener as null, not as an empty string.
                if(TextUtils.isEmpty(editable.toString())){
                    mClearImg.setVisibility(View.INVISIBLE);
                    if(mIMyInputViewListener != null){
                        mIMyInputViewListener.onContentChange(null);
                    }
                }else{
                    mClearImg.setVisibility(View.VISIBLE);
                    if(mIMyInputViewListener != null){
                        mIMyInputViewListener.onContentChange(editable.toString());
                    }
                }
            }
        });
        mEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed. Returning false for any other action leaves
                // it to default handling.
                if(actionId == EditorInfo.IME_ACTION_SEARCH){
                    ((InputMethodManager)BaseSdkManager.getApp().getSystemService(Context.INPUT_METHOD_SERVICE))
                            .hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
                    if(mIMyInputViewListener != null){
                        mIMyInputViewListener.onClickSearchBtn(getTextValue());
                    }
                    return true;
                }
                return false;
            }
        });
        mClearImg.setOnClickListener(new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                // Clearing the field fires afterTextChanged, which hides this icon and reports
                // null to the listener.
                mEditText.setText(null);
            }
        });
        mSearchImg.setOnClickListener(new OnIntervalClickListener() {
            @Override
            public void doClick(View v) {
                if(mIMyInputViewListener != null){
                    mIMyInputViewListener.onClickSearchBtn(getTextValue());
                }
            }
        });

    }
    /**
     * Reapplies the colours with the same rule the constructor uses, where 0 selects the default.
     */
    public void setInitView(int textColor,int inputBoxHintColor,int textInputLeftMargin){
        mEditText.setBackground(null);
        if(textColor !=0) {
            mEditText.setTextColor(textColor);
        }else{
            mEditText.setTextColor(DEFAULT_TEXT_COLOR);
        }
        if(inputBoxHintColor != 0){
            mEditText.setHintTextColor(inputBoxHintColor);
        }else{
            mEditText.setHintTextColor(DEFAULT_TEXT_HINT_COLOR);
        }
    }
    /**
     * setText also runs the text watcher, so the listener hears the new value. The cursor moves to
     * the end only for non-empty text, since null has no length.
     */
    public void setTextValue(String text){
        mEditText.setText(text);
        if(!TextUtils.isEmpty(text)){
            mEditText.setSelection(text.length());
        }
    }
    public void setEditHintText(String text){
        mEditText.setHint(text);
    }
    public EditText getEditText(){
        return mEditText;
    }
    /**
     * Never returns null; it returns "" when the field has no text.
     */
    public String getTextValue(){
        if(mEditText.getText() == null){
            return "";
        }
        return mEditText.getText().toString();
    }
    /**
     * setFocusable(false) drops focus and also clears focusable-in-touch-mode, which is why
     * requestEditFocus restores both before calling requestFocus.
     */
    public void clearEditFocus(){
        mEditText.setFocusable(false);
    }
    public void requestEditFocus(){
        mEditText.setFocusable(true);
        mEditText.setFocusableInTouchMode(true);
        mEditText.requestFocus();
    }

    public void setIMyInputViewListener(IMyInputViewListener inputViewListener){
        this.mIMyInputViewListener = inputViewListener;
    }
    /**
     * onContentChange gets null for empty text. onClickSearchBtn gets getTextValue(), so it
     * receives "" rather than null.
     */
    public interface IMyInputViewListener{
        void onContentChange(String content);
        void onClickSearchBtn(String content);
    }
    /**
     * Caps the weighted length of the field by counting each character in the CJK ideograph range
     * twice. The 64 used here therefore allows 64 Latin characters or 32 ideographs.
     */
    private static class NameLengthFilter implements InputFilter {
        String regEx="[\\u4e00-\\u9fa5]";
        int MAX_EN;

        public NameLengthFilter(int maxEn) {
            MAX_EN = maxEn;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end,
                                   Spanned dest, int dstart, int dend) {
            // Chinese characters count twice toward the limit
            String kept = dest.subSequence(0, dstart).toString() + dest.subSequence(dend, dest.length()).toString();
            // kept is dest with the range being replaced removed, so text under a replaced
            // selection no longer counts toward the limit.
            int destCount = kept.length() + getChineseCount(kept);
            int sourceCount = source.toString().length() + getChineseCount(source.toString());
            // Input that fits is returned unchanged and accepted whole; otherwise it is cut to the
            // remaining budget.
            if(destCount + sourceCount > MAX_EN)
            {
                int remaining =  MAX_EN - destCount;
                StringBuilder result = new StringBuilder();
                int i=0;
                // The loop always stops inside source, because source's weight exceeds remaining
                // and each character uses 1 or 2. Example: with limit 64 and 60 Latin characters
                // kept, pasting "ab中c" (weight 5) leaves a budget of 4 and yields "ab中". If
                // remaining starts at 0 or below, the result is empty and the input is rejected.
                while(remaining > 0) {
                    char c = source.charAt(i);
                    if(isChinest(String.valueOf(c))) {
                        // An ideograph that no longer fits is left out but still costs 2. That
                        // drives remaining to 0 or below and ends the loop, so nothing after it is
                        // kept.
                        if(remaining >=2) {
                            result.append(c);
                        }
                        remaining = remaining - 2;
                    }else  {
                            result.append(c);
                            remaining = remaining - 1;
                    }
                    i++;
                }

                source = result.toString();
            }

            return source;
        }

        /**
         * The pattern has no groups, so groupCount() is 0 and the inner loop adds exactly 1 per
         * match. The result is the number of ideographs in str.
         */
        private int getChineseCount(String str){
            Pattern p = Pattern.compile(regEx);
            Matcher m = p.matcher(str);
            int count = 0;
            while (m.find()) {
                for (int i = 0; i <= m.groupCount(); i++) {
                    count = count + 1;
                }
            }
            return count;
        }

        /**
         * 判断是否是中文汉字
         *
         * @param str 传入新值
         */
        private boolean isChinest(String str) {
            // matches() requires the whole string to be one ideograph, so this is only useful on
            // single characters.
            return Pattern.matches(regEx, str);
        }
    }
}
