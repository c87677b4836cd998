/*
 * Renders each course cell of a schedule grid built by ScheduleCourseView. For each cell it
 * inflates a layout and shows the substituted subject when one is set, otherwise the original
 * subject. It styles the cell by colour type and by whether the course falls on today, and can add
 * a grade/class line. Cells with a substituted subject are clickable and open a dialog comparing
 * the old and new subjects. isShowClassName is read inside each createCourseView call, so
 * setShowClassName only affects cells created after it is set.
 */
package com.obvetec.school.module.work_study.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obvetec.school.R;
import com.obvetec.school.utils.CommonStrUtil;
import com.obvetec.sdk.base.widget.dialog.CustomerDialog;
import com.obvetec.sdk.base.widget.schedule.ScheduleCourseView;
import com.obvetec.sdk.base.widget.schedule.ScheduleInfo;

public class MyScheduleView extends ScheduleCourseView{

    /**
     * When true, each course cell shows a second line with grade and class; when false, that line
     * is hidden.
     */
    protected  boolean isShowClassName;

    public MyScheduleView(Context context) {
        super(context);
    }

    public MyScheduleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyScheduleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setShowClassName(boolean showClassName) {
        isShowClassName = showClassName;
    }

    @Override
    protected View createSectionTimeView(int sectionNum, ScheduleInfo.SectionTimeItem sectionTimeItem) {
        return super.createSectionTimeView(sectionNum, sectionTimeItem);
    }

    @Override
    protected View createCourseView( final ScheduleInfo.CourseItem courseInfo, boolean isToday) {
        // The cell is inflated without a parent, so the layout root's own layout_ attributes are
        // not applied here.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.view_schedule_course, null);
        final String courseName;
        // An empty or null toSubjectName means there is no substitution. For example, subject
        // "Math" with toSubjectName "Art" displays "Art".
        if(TextUtils.isEmpty(courseInfo.getToSubjectName())) {
            courseName =  courseInfo.getSubjectName();
        } else {
            courseName =  courseInfo.getToSubjectName();
        }
        // A colorType beyond mCourseTextColor uses the normal text colour, and one beyond
        // mCourseBgColor gets no background colour.
        final int colorType = courseInfo.getColorType();
        final int textColor = colorType < mCourseTextColor.length ? mCourseTextColor[colorType] : mNormalCourseTextColor;

        TextView tvName = (TextView) v.findViewById(R.id.tv_name);
        TextView tvDetail = (TextView) v.findViewById(R.id.tv_detail);

        tvName.setGravity(Gravity.CENTER);
        tvName.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));


        // Today's cells get 16sp names and the selected state, which drawable state lists can
        // react to; other days use 14sp.
        if (isToday) {
            tvName.setTextColor(textColor);
            tvDetail.setTextColor(textColor);
            tvName.setTextSize(16);
            v.setSelected(true);
        } else {
            tvName.setTextSize(14);
            tvName.setTextColor(textColor);
            tvDetail.setTextColor(textColor);
            v.setBackgroundColor(colorType<mCourseBgColor.length?mCourseBgColor[colorType]:0);
        }
        // Only colorType 1 gets the separate drawable; every other value, including out-of-range
        // ones, gets the general one.
        v.setBackgroundResource(colorType==1?R.drawable.sl_self_course_select_bg:R.drawable.sl_course_select_bg);

        // Without a substitution, the iv_bg marker is hidden and the cell gets no click listener.
        if(TextUtils.isEmpty(courseInfo.getToSubjectName()) ) {
            v.findViewById(R.id.iv_bg).setVisibility(GONE);
        } else {
            v.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CustomerDialog dialog = new CustomerDialog(getContext());
                    dialog.setTitle("调课详情");
                    // Html.fromHtml shows the original subject struck through in grey and the new
                    // subject in a darker colour, inside a "course change details" dialog.
                    dialog.setMessage(Html.fromHtml(String.format("原 <font color='#999999'><strike>%s课</strike></font> 调成 <font color='#333333'>%s</font>课",
                            courseInfo.getSubjectName(), courseInfo.getToSubjectName())));

                    dialog.setPositiveButton("知道了",null);
                    dialog.show();
                }
            });
        }
        tvName.setText(courseName);
        if(isShowClassName) {
            tvDetail.setVisibility(VISIBLE);
            tvDetail.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            // The detail text is built from grade name, grade number and class number, and is
            // always 10sp whether or not the cell is today.
            tvDetail.setText(CommonStrUtil.INSTANCE.packageTotalClassName(courseInfo.getGradeName(),courseInfo.getGradeNum(), courseInfo.getClassNum(), false));
        } else {
            tvDetail.setVisibility(GONE);
        }
        return v;
    }

}
