/*
 * Renders one entry of the schedule-change history list into a SmartViewHolder, laid out as
 * separate date, slot and subject rows instead of one text body. displayCourseScheduleInfo first
 * tints the date badges by whether the record's creator is the logged-in teacher. If the record
 * has subjects, it sets a grey colour filter on the passed paint when the last subject's status is
 * 1, draws the item through a hardware layer with that paint, and hands off to
 * initCourseScheduleViews. That method switches rows on and off per record type (0 to 3) and fills
 * them, with week labels from getWeek. isNextWeek is public and also feeds ScheduleHelper's week
 * labels.
 */
package com.obvetec.school.module.work_study.ui;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.obvetec.school.MyLocalUserRepository;
import com.obvetec.school.R;
import com.obvetec.school.module.work_study.adapter.ScheduleHistoryAdapter;
import com.obvetec.school.module.work_study.entity.ScheduleSubject;
import com.obvetec.school.module.work_study.entity.model.ScheduleRepRecordModel;
import com.obvetec.sdk.base.utils.DateUtil;
import com.obvetec.sdk.base.widget.adaptor.SmartViewHolder;

import java.util.Calendar;

public class ScheduleHistoryHelper {

    public static void displayCourseScheduleInfo(SmartViewHolder holder, final ScheduleRepRecordModel model,
                                                 int position, Paint paint, ColorMatrix cm, final ScheduleHistoryAdapter adapter) {
        final RelativeLayout itemLayout = holder.getView(R.id.ll_schedule_history_item);
        final TextView subjectDateTv = holder.getView(R.id.tv_subject_date);
        final TextView toSubjectDateTv = holder.getView(R.id.tv_to_subject_date);
        // The creator name is compared with the current teacher's name: a match gets the yellow
        // badge, anything else (including null) blue. The second badge is restyled only for type
        // 1, the only type that fills it.
        if (TextUtils.equals(model.getCreatorName(), MyLocalUserRepository.getInstance().getUserInfo().getTeacherName())) {
            subjectDateTv.setBackgroundResource(R.drawable.shape_yellow_bg_ground_10);
            if (model.getType() == 1) {
                toSubjectDateTv.setBackgroundResource(R.drawable.shape_yellow_bg_ground_10);
            }
        } else {
            subjectDateTv.setBackgroundResource(R.drawable.shape_blue_bg_ground_10);
            if (model.getType() == 1) {
                toSubjectDateTv.setBackgroundResource(R.drawable.shape_blue_bg_ground_10);
            }
        }

        // Badges are styled even for an empty record, but no text, paint or layer is set in that
        // case.
        if (model.getList() == null || model.getList().size() == 0) {
            return;
        }
        // The last subject's status picks the look: 0 removes any shadow layer from the passed
        // paint, 1 sets a grey colour filter, and other values leave the paint as passed in.
        int status = model.getList().get(model.getList().size() - 1).getStatus();
        switch (status) {
            case 0:
                paint.clearShadowLayer();
                break;
            case 1:
                // 灰度显示
                cm.setSaturation(0);
                // A saturation of 0 maps each colour to its grey luminance, so the filter drains
                // colour from everything drawn with this paint.
                paint.setColorFilter(new ColorMatrixColorFilter(cm));
                break;
        }
        // A hardware layer composited with this paint applies its colour filter to the whole item
        // layout, children included.
        itemLayout.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
        initCourseScheduleViews(holder, model, position, adapter);
    }

    private static void initCourseScheduleViews(SmartViewHolder holder, ScheduleRepRecordModel model, int position, RecyclerView.Adapter adapter) {
        // Stops RecyclerView from reusing this holder for other positions, so the per-type
        // visibility and the layer paint set here stay with this one item.
        holder.setIsRecyclable(false);
        final TextView subjectDateView = holder.getView(R.id.tv_subject_date);
        final TextView subjectTimeView = holder.getView(R.id.tv_subject_time);
        final TextView subjectNameView = holder.getView(R.id.tv_subject_name);
        final LinearLayout subjectDateLayout = holder.getView(R.id.ll_subject);
        final LinearLayout subjectTimeLayout = holder.getView(R.id.ll_subject_time);
        final LinearLayout subjectNameLayout = holder.getView(R.id.ll_subject_name);
        final TextView toSubjectDateView = holder.getView(R.id.tv_to_subject_date);
        final TextView toSubjectTimeView = holder.getView(R.id.tv_to_subject_time);
        final TextView subjectContentView = holder.getView(R.id.tv_subject_content);
        final TextView toSubjectNameView = holder.getView(R.id.tv_to_subject_name);
        final TextView publishInfoTv = holder.getView(R.id.tv_publish_info);

        // Same index rule as the list card: index 0 for every type, and index 1 as well for types
        // 1 and 2.
        ScheduleSubject subject = model.getList().get(0);
        int type = model.getType();
        String name;
        switch (type) {
            case 0:
                // 一节课的科目替换为另一科目
                subjectDateLayout.setVisibility(View.GONE);
                subjectTimeLayout.setVisibility(View.VISIBLE);
                subjectNameLayout.setVisibility(View.VISIBLE);
                subjectContentView.setVisibility(View.GONE);
                // The badge shows two lines: the weekday name, then the date as MM.dd.
                subjectDateView.setText(String.format("%s\n%s", DateUtil.getWeek(subject.getTime()), DateUtil.parseTimeToStr(subject.getTime(), "MM.dd")));
                // The slot line is the week label, the section and the start-end times in
                // brackets, e.g. 本周-第2节课(start-end) for section 2 this week.
                subjectTimeView.setText(String.format("%s-第%s节课(%s-%s)", getWeek(subject.getTime(), subject.getWeekNum()), subject.getSectionNum(), subject.getStartTime(), subject.getEndTime()));
                subjectNameView.setText(Html.fromHtml(String.format("<font color='#999999'><strike>%s</strike></font> 改为 <font color='#333333'><big><strong>%s</strong></big></font>", subject.getSubjectName(), subject.getToSubjectName())));

                // 操作人
                name = TextUtils.isEmpty(model.getCreatorName()) ? "教务处" : model.getCreatorName();
                publishInfoTv.setText(String.format("%s 发布于 %s", name, DateUtil.parseTimeToWorkStr(model.getCreateTime())));
                break;
            case 1:
                // 两节课各自的科目替换
                subjectDateLayout.setVisibility(View.VISIBLE);
                subjectTimeLayout.setVisibility(View.VISIBLE);
                subjectNameLayout.setVisibility(View.VISIBLE);
                subjectContentView.setVisibility(View.GONE);
                ScheduleSubject subjectExchange = model.getList().get(1);
                subjectDateView.setText(String.format("%s\n%s", DateUtil.getWeek(subject.getTime()), DateUtil.parseTimeToStr(subject.getTime(), "MM.dd")));
                subjectTimeView.setText(String.format("%s-第%s节课(%s-%s)", getWeek(subject.getTime(), subject.getWeekNum()), subject.getSectionNum(), subject.getStartTime(), subject.getEndTime()));
                subjectNameView.setText(Html.fromHtml(String.format("<font color='#999999'><strike>%s</strike></font> 改为 <font color='#333333'><big><strong>%s</strong></big></font>", subject.getSubjectName(), subject.getToSubjectName())));

                toSubjectDateView.setText(String.format("%s\n%s", DateUtil.getWeek(subjectExchange.getTime()), DateUtil.parseTimeToStr(subjectExchange.getTime(), "MM.dd")));
                toSubjectTimeView.setText(String.format("%s-第%s节课(%s-%s)", getWeek(subjectExchange.getTime(), subjectExchange.getWeekNum()), subjectExchange.getSectionNum(), subjectExchange.getStartTime(), subjectExchange.getEndTime()));
                toSubjectNameView.setText(Html.fromHtml(String.format("<font color='#999999'><strike>%s</strike></font> 改为 <font color='#333333'><big><strong>%s</strong></big></font>", subjectExchange.getSubjectName(), subjectExchange.getToSubjectName())));

                // 操作人
                name = TextUtils.isEmpty(model.getCreatorName()) ? "教务处" : model.getCreatorName();
                publishInfoTv.setText(String.format("%s 发布于 %s", name, DateUtil.parseTimeToWorkStr(model.getCreateTime())));
                break;
            case 2:
                // 一节课调到另一节课的时间
                subjectDateLayout.setVisibility(View.GONE);
                subjectTimeLayout.setVisibility(View.VISIBLE);
                subjectNameLayout.setVisibility(View.VISIBLE);
                subjectContentView.setVisibility(View.GONE);
                ScheduleSubject scheduleSubject = model.getList().get(1);
                subjectDateView.setText(String.format("%s\n%s", DateUtil.getWeek(subject.getTime()), DateUtil.parseTimeToStr(subject.getTime(), "MM.dd")));
                // The old slot is struck through and followed by the subject name and 改为. The name
                // row then shows the new slot in bold, with no subject, since the lesson keeps its
                // subject.
                subjectTimeView.setText(Html.fromHtml(String.format("<font color='#999999'><strike>%s-第%s节课(%s-%s)</strike></font> %s 改为", getWeek(subject.getTime(), subject.getWeekNum()), subject.getSectionNum(), subject.getStartTime(), subject.getEndTime(), subject.getSubjectName())));
                subjectNameView.setText(Html.fromHtml(String.format("<font color='#333333'><big><strong>%s-第%s节课(%s-%s)</strong></big></font>", getWeek(scheduleSubject.getTime(), scheduleSubject.getWeekNum()), scheduleSubject.getSectionNum(), scheduleSubject.getStartTime(), scheduleSubject.getEndTime())));

                // 操作人
                name = TextUtils.isEmpty(model.getCreatorName()) ? "教务处" : model.getCreatorName();
                publishInfoTv.setText(String.format("%s 发布于 %s", name, DateUtil.parseTimeToWorkStr(model.getCreateTime())));
                break;
            case 3:
                // 按天调整：设为无课、恢复初始状态或调到另一天
                subjectDateLayout.setVisibility(View.GONE);
                subjectTimeLayout.setVisibility(View.GONE);
                subjectNameLayout.setVisibility(View.GONE);
                subjectContentView.setVisibility(View.VISIBLE);
                // Also hides the date text view itself; no other type sets it back to visible.
                subjectDateView.setVisibility(View.GONE);
                StringBuilder builder = new StringBuilder();
                for (int i = 0; i < model.getList().size(); i++) {
                    subject = model.getList().get(i);
                    // Same three-way rule as the list card: toTime 0 clears the day, a toTime
                    // equal to time resets it, and anything else moves it.
                    if (subject.getToTime() == 0) {
                        builder.append(String.format("%s%s课程设为无课", getWeek(subject.getTime(), subject.getWeekNum()), DateUtil.parseTimeToStr(subject.getTime(), "MM-dd(E)")));
                    } else if (TextUtils.equals(String.valueOf(subject.getTime()), String.valueOf(subject.getToTime()))) {
                        builder.append(String.format("%s全天课程恢复到学期初始状态", DateUtil.parseTimeToStr(subject.getTime(), "MM-dd(E)")));
                    } else {
                        builder.append(String.format("%s%s课程调到%s%s", getWeek(subject.getTime(), subject.getWeekNum()), DateUtil.parseTimeToStr(subject.getTime(), "MM-dd(E)"), getWeek(subject.getToTime(), subject.getToWeekNum()), DateUtil.parseTimeToStr(subject.getToTime(), "MM-dd(E)")));
                    }
                    if (i < model.getList().size() - 1) {
                        // A blank line separates entries here, where the list card uses a single
                        // newline; nothing follows the last entry.
                        builder.append("\n\n");
                    }
                }
                subjectContentView.setText(builder);

                // 操作人
                name = TextUtils.isEmpty(model.getCreatorName()) ? "教务处" : model.getCreatorName();
                publishInfoTv.setText(String.format("%s 发布于 %s", name, DateUtil.parseTimeToWorkStr(model.getCreateTime())));
                break;
        }
    }

    // 本周、下周或第几周
    private static StringBuilder getWeek(long date, int num) {
        // This week is tested before next week; other dates fall back to the numbered week from
        // num.
        StringBuilder builder = new StringBuilder();
        if (DateUtil.isThisWeek(date)) {
            builder.append("本周");
        } else if (isNextWeek(date)) {
            builder.append("下周");
        } else {
            builder.append(String.format("第%s周", num));
        }
        return builder;
    }

    /**
     * Takes epoch milliseconds and checks, in seconds, whether the moment lies between next Monday
     * 00:00:00 and next Sunday 23:59:59, both ends included. It uses the default time zone and
     * weeks that start on Monday.
     */
    public static boolean isNextWeek(long date) {
        // Comparing whole seconds drops the milliseconds that the set calls below never reset on
        // the calendar.
        date = date / 1000L;
        Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(Calendar.MONDAY);
        // Resets to today's midnight. Pinning DAY_OF_WEEK to Monday in a Monday-first week then
        // moves back to this week's Monday, and adding one week reaches next Monday; from a
        // Wednesday that lands five days ahead.
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), 0, 0, 0);
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        calendar.add(Calendar.WEEK_OF_YEAR, 1);
        long startNextWeek = calendar.getTimeInMillis() / 1000L;
        // Keeps next Monday's date and moves to 23:59:59. Setting Sunday in the same Monday-first
        // week then lands six days later, which closes the range.
        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE), 23, 59, 59);
        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        long endNextWeek = calendar.getTimeInMillis() / 1000L;
        return (date >= startNextWeek && date <= endNextWeek);
    }

    /**
     * Item layout id that holds the history row views looked up above.
     */
    public static int getContentViewId() {
        return R.layout.list_item_schedule_history;
    }

}
