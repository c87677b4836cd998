/*
 * Fills one schedule-change card in a RecyclerView list. displayCourseScheduleInfo decides from
 * the status of the record's last ScheduleSubject whether the confirm button shows. It then calls
 * initCourseScheduleViews, which writes the publisher line and an ExpandableTextView body whose
 * wording depends on the record type. Types 0 to 2 build HTML strings with grey struck-through old
 * values and large bold new values, parsed by Html.fromHtml; type 3 builds plain text with one
 * line per subject. Week labels come from getWeek, which borrows the next-week test from
 * ScheduleHistoryHelper. initCourseScheduleViews needs a non-empty list, which the public method
 * guarantees by returning early.
 */
package com.obvetec.school.module.work_study.ui;

import android.text.Html;
import android.text.SpannedString;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvetec.school.R;
import com.obvetec.school.module.work_study.adapter.WorkStudioAdapter;
import com.obvetec.school.module.work_study.contract.OnWorkStudioAdapterListener;
import com.obvetec.school.module.work_study.entity.ScheduleSubject;
import com.obvetec.school.module.work_study.entity.model.ScheduleRepRecordModel;
import com.obvetec.sdk.base.utils.DateUtil;
import com.obvetec.sdk.base.widget.ExpandableTextView;
import com.obvetec.sdk.base.widget.OnIntervalClickListener;
import com.obvetec.sdk.base.widget.ThemeStrokeButton;
import com.obvetec.sdk.base.widget.adaptor.SmartViewHolder;

public class ScheduleHelper {

    /**
     * Shows the confirm button only when the last entry in the list has status 1, and clicking it
     * calls onClickDelete with the record. A null or empty list hides the confirm button and
     * returns before any other view is touched.
     */
    public static void displayCourseScheduleInfo(SmartViewHolder holder, final ScheduleRepRecordModel model,
                                                 int position, final OnWorkStudioAdapterListener onWorkStudioAdapterListener, WorkStudioAdapter adapter) {
        final ThemeStrokeButton confirmBtn = holder.getView(R.id.btn_confirm);

        if (model.getList() == null || model.getList().size() == 0) {
            confirmBtn.setVisibility(View.GONE);
            return;
        }
        // Only the last subject's status counts: statuses [1, 0] hide the button, while [0, 1]
        // show it.
        if (model.getList().get(model.getList().size() - 1).getStatus() != 1) {
            confirmBtn.setVisibility(View.GONE);
        } else {
            confirmBtn.setVisibility(View.VISIBLE);
            // The listener is attached only in the visible branch, and the null check lets the
            // card render when no listener was passed.
            confirmBtn.setOnClickListener(new OnIntervalClickListener() {
                @Override
                public void doClick(View v) {
                    if (onWorkStudioAdapterListener != null) {
                        onWorkStudioAdapterListener.onClickDelete(model);
                    }
                }
            });
        }
        // Reached only with at least one subject, which initCourseScheduleViews relies on when it
        // reads index 0.
        initCourseScheduleViews(holder, model, position, adapter);
    }

    /**
     * Reads the first subject for every type. Types 1 and 2 also read index 1, so those records
     * need at least two subjects or get() throws IndexOutOfBoundsException. A type outside 0 to 3
     * leaves both text views showing whatever they held before.
     */
    private static void initCourseScheduleViews(SmartViewHolder holder, ScheduleRepRecordModel model, int position, RecyclerView.Adapter adapter) {
        final TextView publishInfoTv = holder.getView(R.id.tv_publish_info);
        final ExpandableTextView expandableTextView = holder.getView(R.id.etv_schedule_content);

        ScheduleSubject subject = model.getList().get(0);
        int type = model.getType();
        String name;
        switch (type) {
            case 0:
                // 一节课的科目替换为另一科目
                name = TextUtils.isEmpty(model.getCreatorName()) ? "教务处" : model.getCreatorName();
                publishInfoTv.setText(String.format("%s 发布于 %s", name, DateUtil.parseTimeToWorkStr(model.getCreateTime())));

                // The slot label joins the week label, the date as month-day plus weekday, and the
                // section number. For example, a date in neither this week nor next, with weekNum
                // 5 and section 3, gives 第5周 followed by the date and 第3节课.
                String timeOf = String.format("%s %s 第%s节课", getWeek(subject.getTime(), subject.getWeekNum()), DateUtil.parseTimeToStr(subject.getTime(), "MM-dd EE"), subject.getSectionNum());
                String format = String.format("%s<br><font color='#999999'><strike>%s</strike></font> 改为 <font color='#333333'><big><strong>%s</strong></big></font>", timeOf, subject.getSubjectName(), subject.getToSubjectName());
                // Html.fromHtml turns the font, strike, big and strong tags into spans, and
                // SpannedString wraps them as immutable styled text for the view.
                expandableTextView.setText(new SpannedString(Html.fromHtml(format)));
                break;
            case 1:
                // 两节课各自的科目替换
                ScheduleSubject subjectExchange = model.getList().get(1);
                name = TextUtils.isEmpty(model.getCreatorName()) ? "教务处" : model.getCreatorName();
                publishInfoTv.setText(String.format("%s 发布于 %s", name, DateUtil.parseTimeToWorkStr(model.getCreateTime())));
                expandableTextView.setText(new SpannedString(Html.fromHtml(String.format("%s<br><font color='#999999'><strike>%s</strike></font> 改为 <font color='#333333'><big><strong>%s</strong></big></font><br>%s<br><font color='#999999'><strike>%s</strike></font> 改为 <font color='#333333'><big><strong>%s</strong></big></font>",
                        String.format("%s %s 第%s节课", getWeek(subject.getTime(), subject.getWeekNum()), DateUtil.parseTimeToStr(subject.getTime(), "MM-dd EE"), subject.getSectionNum()), subject.getSubjectName(), subject.getToSubjectName(),
                        String.format("%s %s 第%s节课", getWeek(subjectExchange.getTime(), subjectExchange.getWeekNum()), DateUtil.parseTimeToStr(subjectExchange.getTime(), "MM-dd EE"), subjectExchange.getSectionNum()), subjectExchange.getSubjectName(), subjectExchange.getToSubjectName()))));
                break;
            case 2:
                // 一节课调到另一节课的时间
                ScheduleSubject scheduleSubject = model.getList().get(1);
                name = TextUtils.isEmpty(model.getCreatorName()) ? "教务处" : model.getCreatorName();
                publishInfoTv.setText(String.format("%s 发布于 %s", name, DateUtil.parseTimeToWorkStr(model.getCreateTime())));

                String timeOfCourse = String.format("%s %s 第%s节课", getWeek(subject.getTime(), subject.getWeekNum()), DateUtil.parseTimeToStr(subject.getTime(), "MM-dd EE"), subject.getSectionNum());
                String newFormat = String.format("<font color='#999999'><strike>%s</strike></font> %s<br>改为<br><font color='#333333'><big><strong>%s</strong></big></font>", timeOfCourse, subject.getSubjectName(), String.format("%s %s 第%s节课", getWeek(scheduleSubject.getTime(), scheduleSubject.getWeekNum()), DateUtil.parseTimeToStr(scheduleSubject.getTime(), "MM-dd EE"), scheduleSubject.getSectionNum()));
                expandableTextView.setText(new SpannedString(Html.fromHtml(newFormat)));
                break;
            case 3:
                // 按天调整：设为无课、恢复初始状态或调到另一天
                name = TextUtils.isEmpty(model.getCreatorName()) ? "教务处" : model.getCreatorName();
                publishInfoTv.setText(String.format("%s 发布于 %s", name, DateUtil.parseTimeToWorkStr(model.getCreateTime())));
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < model.getList().size(); i++) {
                    subject = model.getList().get(i);
                    // A toTime of 0 marks the day as cleared, a toTime equal to time means a reset
                    // to the term's default, and any other value moves the day's lessons to
                    // toTime. Comparing the two longs as strings gives the same result as ==.
                    if (subject.getToTime() == 0) {
                        builder.append(String.format("%s%s课程设为无课", getWeek(subject.getTime(), subject.getWeekNum()), DateUtil.parseTimeToStr(subject.getTime(), "MM-dd(E)")));
                    } else if (TextUtils.equals(String.valueOf(subject.getTime()), String.valueOf(subject.getToTime()))) {
                        builder.append(String.format("%s全天课程恢复到学期初始状态", DateUtil.parseTimeToStr(subject.getTime(), "MM-dd(E)")));
                    } else {
                        builder.append(String.format("%s%s课程调到%s%s", getWeek(subject.getTime(), subject.getWeekNum()), DateUtil.parseTimeToStr(subject.getTime(), "MM-dd(E)"), getWeek(subject.getToTime(), subject.getToWeekNum()), DateUtil.parseTimeToStr(subject.getToTime(), "MM-dd(E)")));
                    }
                    // Separators go only between entries, so three subjects give two newlines and
                    // no trailing one.
                    if (i < model.getList().size() - 1) {
                        builder.append("\n");
                    }
                }
                // Plain text here, so no HTML markup is parsed for type 3.
                expandableTextView.setText(builder);
                break;
        }
    }

    // 本周、下周或第几周
    private static StringBuilder getWeek(long date, int num) {
        // This week is tested before next week, so the numbered form is used only for dates in
        // neither; num is printed as given, e.g. 12 gives 第12周.
        StringBuilder builder = new StringBuilder();
        if (DateUtil.isThisWeek(date)) {
            builder.append("本周");
        } else if (ScheduleHistoryHelper.isNextWeek(date)) {
            builder.append("下周");
        } else {
            builder.append(String.format("第%s周", num));
        }
        return builder;
    }

    /**
     * Item layout id that holds the btn_confirm, tv_publish_info and etv_schedule_content views
     * looked up above.
     */
    public static int getContentViewId() {
        return R.layout.list_item_work_studio_schedule;
    }

}
