/*
 * Card that shows a subject's name, a letter grade and a score line, each in its own TextView from
 * an inflated layout. The grade label is hidden for a null or empty level; otherwise it gets a
 * colored rounded background chosen by the letter. The score line is rendered from HTML.
 */
package com.obvetec.sdk.base.widget;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obvetec.sdk.base.R;

public class CommonSubjectAchievementView extends FrameLayout{
    private TextView mSubjectName;
    private TextView mSubjectLevel;
    private TextView mSubjectScore;

    public CommonSubjectAchievementView(Context context) {
        this(context, null);
    }

    public CommonSubjectAchievementView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public CommonSubjectAchievementView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.layout_common_subject_achievement_view, this);
        mSubjectName = findViewById(R.id.sdk_tv_subject_name);
        mSubjectLevel = findViewById(R.id.sdk_tv_subject_level);
        mSubjectScore = findViewById(R.id.sdk_tv_subject_score);
    }

    public void setSubjectName(String subjectName) {
        mSubjectName.setText(subjectName);
    }

    /**
     * Last value passed to setSubjectLevel, kept for subclasses; null or empty means the grade
     * label is hidden.
     */
    protected String mLevel;
    public void setSubjectLevel(String level) {
        mLevel = level;
        if (!TextUtils.isEmpty(mLevel)) {
            mSubjectLevel.setVisibility(VISIBLE);
            mSubjectLevel.setText(mLevel);
            // A, B, C and D each pick their own background. Any other non-empty value, such as
            // lowercase "a", falls back to the same background as A, because the string switch is
            // case-sensitive.
            switch (mLevel) {
                case "A":
                    mSubjectLevel.setBackgroundResource(R.drawable.bg_radius_3_green);
                    break;
                case "B":
                    mSubjectLevel.setBackgroundResource(R.drawable.bg_radius_3_blue);
                    break;
                case "C":
                    mSubjectLevel.setBackgroundResource(R.drawable.bg_radius_3_orange);
                    break;
                case "D":
                    mSubjectLevel.setBackgroundResource(R.drawable.bg_radius_3_red);
                    break;
                default:
                    mSubjectLevel.setBackgroundResource(R.drawable.bg_radius_3_green);
                    break;
            }
        } else {
            mSubjectLevel.setVisibility(GONE);
        }
    }
    public void setSubjectScore(Integer score, Integer fullScore) {
        // A null score shows "-" and a null full score defaults to 100. For example, (85, null)
        // renders a large bold dark 85 followed by a gray "/100分".
        String scoreText = null == score ? "-" : String.valueOf(score);
        String fullScoreText = null == fullScore ? "100" : String.valueOf(fullScore);
        mSubjectScore.setText(Html.fromHtml(
                String.format("<font color='#333333'><big><strong>%s</strong></big></font><font color='#999999'>/%s分</font>"
                , scoreText, fullScoreText)));
    }
}
