/*
 * A compound homework card that inflates its own layout into this FrameLayout, then fills the
 * title, content, icon, background, two action labels and their colors from the SDK_HomeWorkButton
 * XML attributes. Attributes left out keep whatever the layout already shows, except the label
 * colors, which fall back to the SDK-wide tab font color from getDefaultColorRes. An inactive
 * button (buttonViewIsActive false) is drawn in grayscale once at construction. Callers reach the
 * two labels through getTextDoOne and getTextDoTwo and drive the badge through setNoticeCount.
 */
package com.obvetec.module.homework;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvetec.module.widget.R;
import com.obvetec.sdk.base.SdkUIConfig;

public class HomeWorkButton extends FrameLayout {

    private LinearLayout taskLlLayout;
    private TextView taskTitleTextView;
    private TextView taskContentTextView;

    private TextView taskDoOneTextView;
    private TextView taskDoTwoTextView;

    private ImageView taskRightImageView;
    private TextView taskNoticeTextView;

    /**
     * Starts true and is set only from the XML attribute during initView; nothing here changes it
     * afterwards.
     */
    private boolean isActive;

    public HomeWorkButton(Context context) {
        this(context, null);
    }

    public HomeWorkButton(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public HomeWorkButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context,attrs);
    }

    public void initView(Context context, AttributeSet attrs) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // With attachToRoot true, inflate returns this FrameLayout itself, so the returned view is
        // the whole button rather than just the inflated child.
        View view = layoutInflater.inflate(R.layout.sdk_view_home_work_button_layout, this, true);
        taskLlLayout = view.findViewById(R.id.ll_home_work_content);
        taskTitleTextView = view.findViewById(R.id.tv_home_work_title);
        taskContentTextView = view.findViewById(R.id.tv_home_work_content);
        taskDoOneTextView =  view.findViewById(R.id.tv_home_work_do_one);
        taskDoTwoTextView =  view.findViewById(R.id.tv_home_work_do_two);
        taskRightImageView = view.findViewById(R.id.iv_task_right);
        taskNoticeTextView =view.findViewById(R.id.tv_task_notice);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SDK_HomeWorkButton);
        Drawable layoutBg = null;
        String homeWorkTitle = null;
        String homeWorkContent = null;
        Drawable homeWorkIcon = null;
        String homeWorkDoOne = null;
        String homeWorkDoTwo = null;
        ColorStateList homeWorkDoTextOneColor = null;
        ColorStateList homeWorkDoTextTwoColor = null;
        // Defaults to active when no attribute set is given.
        isActive = true;

        if (typedArray != null) {
            layoutBg =  typedArray.getDrawable(R.styleable.SDK_HomeWorkButton_buttonHomeWorkBg);
            homeWorkTitle = typedArray.getString(R.styleable.SDK_HomeWorkButton_buttonHomeWorkTitle);
            homeWorkContent = typedArray.getString(R.styleable.SDK_HomeWorkButton_buttonHomeWorkContent);
            homeWorkIcon = typedArray.getDrawable(R.styleable.SDK_HomeWorkButton_buttonHomeWorkIcon);

            homeWorkDoOne = typedArray.getString(R.styleable.SDK_HomeWorkButton_buttonHomeWorkDoOne);
            homeWorkDoTwo = typedArray.getString(R.styleable.SDK_HomeWorkButton_buttonHomeWorkDoTwo);
            homeWorkDoTextOneColor = typedArray.getColorStateList(R.styleable.SDK_HomeWorkButton_buttonHomeWorkDoOneColor);
            homeWorkDoTextTwoColor = typedArray.getColorStateList(R.styleable.SDK_HomeWorkButton_buttonHomeWorkDoTwoColor);

            isActive = typedArray.getBoolean(R.styleable.SDK_HomeWorkButton_buttonViewIsActive,true);

            typedArray.recycle();
        }

        if (null != layoutBg) {
            taskLlLayout.setBackground(layoutBg);
        }

        // Title and content skip empty strings as well as null, while the two action labels below
        // only skip null, so an empty label attribute still clears their text.
        if (!TextUtils.isEmpty(homeWorkTitle)) {
            taskTitleTextView.setText(homeWorkTitle);
        }

        if (!TextUtils.isEmpty(homeWorkContent)) {
            taskContentTextView.setText(homeWorkContent);
        }

        if(null != homeWorkIcon){
            taskRightImageView.setImageDrawable(homeWorkIcon);
        }

        if(null != homeWorkDoOne) {
            taskDoOneTextView.setText(homeWorkDoOne);
        }

        // The second label is made visible only when its attribute is present; otherwise it keeps
        // the visibility the layout gives it.
        if(null != homeWorkDoTwo) {
            taskDoTwoTextView.setVisibility(VISIBLE);
            taskDoTwoTextView.setText(homeWorkDoTwo);
        }

        if(null != homeWorkDoTextOneColor) {
            taskDoOneTextView.setTextColor(homeWorkDoTextOneColor);
        } else {
            // Each label falls back to the shared default color on its own, so setting only one
            // color attribute still gives the other label the theme color.
            taskDoOneTextView.setTextColor(getResources().getColorStateList(getDefaultColorRes(), null));
        }

        if(null != homeWorkDoTextTwoColor) {
            taskDoTwoTextView.setTextColor(homeWorkDoTextTwoColor);
        } else {
            taskDoTwoTextView.setTextColor(getResources().getColorStateList(getDefaultColorRes(), null));
        }

        // Runs last, after every child has been configured, so the grayscale filter covers the
        // final look of the whole button.
        if(!isActive){
            setMourn(view);
        }
    }

    public boolean IsActive(){
        return  isActive;
    }

    public TextView getTextDoOne(){
        return taskDoOneTextView;
    }

    public TextView getTextDoTwo(){
        return taskDoTwoTextView;
    }

    /**
     * Example: 0 or a negative count hides the badge but keeps its space; 12 shows it at 7sp
     * converted to pixels; 99 or more, e.g. 150, shows the full number at the smaller 5sp. The
     * size is written in pixels after the sp conversion, so the 0 left for a hidden badge is never
     * seen.
     */
    public void setNoticeCount(int noticeCount) {
        int textSize = 0;
        taskNoticeTextView.setVisibility(View.VISIBLE);
        if (noticeCount <= 0) {
            taskNoticeTextView.setVisibility(View.INVISIBLE);
        } else if (noticeCount < 99) {
            taskNoticeTextView.setVisibility(View.VISIBLE);
            textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 7, getContext().getResources().getDisplayMetrics());
        } else {
            taskNoticeTextView.setVisibility(View.VISIBLE);
            textSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 5, getContext().getResources().getDisplayMetrics());
        }
        taskNoticeTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        taskNoticeTextView.setText(String.valueOf(noticeCount));
    }

    /**
     * Returns a color resource id from the SDK UI config; subclasses can override it to change the
     * fallback color of both labels.
     */
    protected int getDefaultColorRes() {
        return SdkUIConfig.getSlTabFontTheme();
    }


    /**
     * Setting saturation to 0 turns every color to gray, and rendering the view through a hardware
     * layer with that paint applies the filter to the view and all of its children.
     */
    public void setMourn(View view) {
        Paint paint = new Paint();
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0);
        ColorMatrixColorFilter colorMatrixColorFilter = new ColorMatrixColorFilter(colorMatrix);
        paint.setColorFilter(colorMatrixColorFilter);
        view.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
    }
}
