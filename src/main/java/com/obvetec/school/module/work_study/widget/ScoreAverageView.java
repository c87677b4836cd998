/*
 * Shows four score statistics (average, excellent rate, pass rate and fail rate) under a title.
 * Styling comes from the ScoreTextView XML attributes. Construction inflates the layout into this
 * view, then applies any given value colour, name colour, backgrounds, title text and title
 * alignment. After that, the public setters write ready-formatted strings into the value fields.
 * Any attribute left unset keeps what the layout defines.
 */
package com.obvetec.school.module.work_study.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvetec.school.R;

public class ScoreAverageView extends LinearLayout {

    private TextView tvTitle;
    private TextView tvAverage;
    private TextView tvExcelRate;
    private TextView tvPassRate;
    private TextView tvFailRate;

    public ScoreAverageView(Context context) {
        this(context, null);
    }

    public ScoreAverageView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public ScoreAverageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView(context, attrs);
    }

    /**
     * Called from the three-argument constructor, which the other constructors also reach.
     */
    public void initView(Context context, AttributeSet attrs) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        // With attachToRoot true, the layout is added under this LinearLayout and the call returns
        // this view, so the lookups below search the inflated children.
        View view = mInflater.inflate(R.layout.layout_score_average, this, true);

        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvAverage = (TextView) view.findViewById(R.id.tv_average);
        tvExcelRate = (TextView)view.findViewById(R.id.tv_excel_rate);
        tvPassRate = (TextView)view.findViewById(R.id.tv_pass_rate);
        tvFailRate = (TextView)view.findViewById(R.id.tv_fail_rate);

        TextView tvAverageName = (TextView) view.findViewById(R.id.tv_average_name);
        TextView tvExcelRateName = (TextView)view.findViewById(R.id.tv_excel_rate_name);
        TextView tvPassRateName = (TextView)view.findViewById(R.id.tv_pass_rate_name);
        TextView tvFailRateName = (TextView)view.findViewById(R.id.tv_fail_rate_name);

        LinearLayout llRoot = (LinearLayout) view.findViewById(R.id.ll_root);

        // Reads the ScoreTextView styleable; any attribute missing from XML stays null, or 0 for
        // gravity.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ScoreTextView);
        ColorStateList valueColor = null, nameColor = null;
        Drawable bgDrawable = null;
        Drawable titleBgDrawable = null;
        String title = null;
        int gravity = 0;
        // All values are copied into locals before recycle, so the TypedArray is not touched
        // afterwards.
        if (typedArray != null) {
            gravity = typedArray.getInt(R.styleable.ScoreTextView_scoreTextGravity,0);
            valueColor = typedArray.getColorStateList(R.styleable.ScoreTextView_scoreColor);
            nameColor = typedArray.getColorStateList(R.styleable.ScoreTextView_scoreNameColor);
            bgDrawable = typedArray.getDrawable(R.styleable.ScoreTextView_scoreBackground);
            titleBgDrawable = typedArray.getDrawable(R.styleable.ScoreTextView_scoreTitleBackground);
            title = typedArray.getString(R.styleable.ScoreTextView_scoreTitleText);
            typedArray.recycle();
        }


        // This overload copies only width and height from the title's current params, so margins
        // are not carried over.
        LayoutParams param2 = new LayoutParams(tvTitle.getLayoutParams());

        // Gravity 0 left-aligns the title and 1 centres it. The alignment and title background
        // apply only when scoreTitleBackground is set: gravity 1 without it leaves the title as
        // laid out, and any other gravity value changes nothing.
        if (gravity == 0 && titleBgDrawable != null) {
            param2.gravity = Gravity.LEFT;
            tvTitle.setLayoutParams(param2);
            tvTitle.setBackground(titleBgDrawable);
        }else if ( gravity == 1 && titleBgDrawable != null) {
            param2.gravity = Gravity.CENTER_HORIZONTAL;
            tvTitle.setLayoutParams(param2);
            tvTitle.setBackground(titleBgDrawable);
        }

        // A null title keeps the layout's own text.
        if (title != null) {
            tvTitle.setText(title);
        }

        if (bgDrawable != null) {
            llRoot.setBackground(bgDrawable);
        }

        // One ColorStateList is shared by all four value views, so they change colour together
        // across states.
        if (valueColor != null) {
            tvAverage.setTextColor(valueColor);
            tvExcelRate.setTextColor(valueColor);
            tvPassRate.setTextColor(valueColor);
            tvFailRate.setTextColor(valueColor);
        }

        // Name labels are coloured separately from values, so a card can use two colour schemes.
        if (nameColor != null) {
            tvAverageName.setTextColor(nameColor);
            tvExcelRateName.setTextColor(nameColor);
            tvPassRateName.setTextColor(nameColor);
            tvFailRateName.setTextColor(nameColor);
        }
    }

    /**
     * The setters apply no formatting; callers pass display strings such as "85.5" or "92%".
     */
    public void setTitle(String titleStr){
        tvTitle.setText(titleStr);
    }

    public void setAverage(String averageStr){
        tvAverage.setText(averageStr);
    }

    public void setExcelRate(String excel){
        tvExcelRate.setText(excel);
    }

    public void setPassRate(String pass){
        tvPassRate.setText(pass);
    }

    public void setFailRate(String failRate){
        tvFailRate.setText(failRate);
    }
}
