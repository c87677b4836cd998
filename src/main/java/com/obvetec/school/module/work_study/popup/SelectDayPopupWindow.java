/*
 * Shows a full-screen wheel popup for picking one day, from today through ten days ahead. The
 * constructor refills the shared weeks table. countDays then turns the current time and the time
 * ten days later into display labels in mDayList, and these become the wheel's entries with the
 * first one selected. The sure button hands the selected label to the listener set through
 * setSureOnclickListener, while cancel only dismisses.
 */
package com.obvetec.school.module.work_study.popup;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cncoderx.wheelview.Wheel3DView;
import com.obvetec.school.R;
import com.obvetec.sdk.base.utils.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SelectDayPopupWindow extends PopupWindow {
    private Activity activity;
    private View view;
    /**
     * Static, so every instance shares this one list. The constructor clears it and refills it in
     * Sunday-first order, and countDays relies on that order when it steps through weekday names
     * by index.
     */
    public static final ArrayList<String> weeks = new ArrayList<>();//星期几数组
    private List<String> mDayList = new ArrayList<>();//日期选项集合
    private Wheel3DView wvDay;//日期滑动控件
    private TextView tvSure;
    private TextView tvCancel;
    private SureOnclickListener sureOnclickListener;
    /**
     * Milliseconds in a day: 1000 * 60 * 60 * 24 = 86,400,000. The cast makes the whole product
     * long, and it also keeps later multiplications by day counts in long arithmetic.
     */
    final static long ONE_DAY_MS = (long) 1000 * 60 * 60 * 24;

    public SelectDayPopupWindow(Activity activity) {
        this.activity = activity;
        // Clearing first keeps the list at seven entries no matter how many popups have been
        // built.
        weeks.clear();
        weeks.add("星期日");
        weeks.add("星期一");
        weeks.add("星期二");
        weeks.add("星期三");
        weeks.add("星期四");
        weeks.add("星期五");
        weeks.add("星期六");
        view = LayoutInflater.from(activity).inflate(R.layout.popup_window_choose_day, null);
        long currentTime = DateUtil.millis();   //开始时间 现在时间
        long endTime = DateUtil.millis() + 10 * ONE_DAY_MS;   //结束时间 现在时间向后的十天
        // After both ends are cut to midnight, this range normally spans ten whole days, so
        // countDays yields eleven labels: today plus the next ten.
        countDays(currentTime, endTime, DateUtil.getYear(currentTime));
        wvDay = (Wheel3DView) view.findViewById(R.id.wv_one_day);
        wvDay.setEntries(mDayList);
        wvDay.setCurrentIndex(0);
        //设置按钮监听
        tvSure = (TextView) view.findViewById(R.id.tv_popup_sure);
        tvCancel = (TextView) view.findViewById(R.id.tv_popup_cancel);
        tvSure.setOnClickListener(v -> {
            if (sureOnclickListener != null) {
                // The selected label text is passed as it is, with 0 as the endTime argument. The
                // popup stays open after the callback.
                sureOnclickListener.onSureOnclick(wvDay.getCurrentItem().toString(), 0);
            }
        });
        tvCancel.setOnClickListener(v -> {
            dismiss();
        });
        //设置弹窗的View
        this.setContentView(view);
        //设置弹窗的高
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置弹窗的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        //设置弹窗显示动画
        this.setAnimationStyle(R.style.popup_window_anim);
        this.setOutsideTouchable(false);
        this.setFocusable(false);
    }

    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
    }


    @Override
    public void dismiss() {
        super.dismiss();
    }

    public void setSureOnclickListener(SureOnclickListener sureOnclickListener) {
        this.sureOnclickListener = sureOnclickListener;
    }

    public interface SureOnclickListener {
        void onSureOnclick(String time, long endTime);
    }

    /**
     * Fills mDayList from startTime to endTime, both cut to local midnight so the difference counts whole
     * calendar days. nowYear decides which entries use the short MM-dd form.
     */
    private void countDays(long startTime, long endTime, int nowYear) {
        mDayList.clear();
        List<String> dateList = new ArrayList<>();
        Date ds = new Date(startTime);
        Date de = new Date(endTime);
        Calendar cs = Calendar.getInstance();
        cs.setTime(ds);
        cs.set(Calendar.HOUR_OF_DAY, 0);
        cs.set(Calendar.MINUTE, 0);
        cs.set(Calendar.SECOND, 0);
        cs.set(Calendar.MILLISECOND, 0);

        Calendar ce = Calendar.getInstance();
        ce.setTime(de);
        ce.set(Calendar.HOUR_OF_DAY, 0);
        ce.set(Calendar.MINUTE, 0);
        ce.set(Calendar.SECOND, 0);
        ce.set(Calendar.MILLISECOND, 0);
        long diff = ce.getTimeInMillis() - cs.getTimeInMillis();
        // Whole days between the two midnights, for example 10 for the range the constructor
        // passes.
        int days = (int) (diff / ONE_DAY_MS);
        if (days > 0) {
            String date;
            int index = 0;
            // The bound is inclusive, so both the start day and the end day get a label.
            for (int i = 0; i <= days; i++) {
                long timeStamp = cs.getTimeInMillis() + i * ONE_DAY_MS;
                int year = DateUtil.getYear(timeStamp);
                boolean isThisYear = year == nowYear;
                date = DateUtil.parseTimeToStr(timeStamp, isThisYear ? "MM-dd" : "yyyy-MM-dd");
                // Days outside nowYear keep the full yyyy-MM-dd text with no weekday suffix.
                if (isThisYear) {
                    if (i == 0) {
                        date = "今天";
                    } else if (i == 1) {
                        String week = DateUtil.getWeek(timeStamp);
                        // Seeds the running weekday index from the real weekday of the second day.
                        // If that day is 星期三, index becomes 3 and then 4, so the third day gets
                        // 星期四.
                        index = weeks.indexOf(week);
                        date += week;
                        index++;
                    } else {
                        // Wraps after Saturday: index 7 resets to 0, so the next label is 星期日.
                        if (index > weeks.size() - 1) {
                            index = 0;
                        }
                        date += weeks.get(index);
                        index++;
                    }
                }
                mDayList.add(date);
                dateList.add(DateUtil.parseTimeToStr(timeStamp, "yyyy-MM-dd"));
            }
        } else {
            // When there is no whole day between start and end, a single entry is shown: the MM-dd
            // date followed by 今天.
            String simpleDateFormat = DateUtil.parseTimeToStr(startTime, "MM-dd");
            mDayList.add(simpleDateFormat + "今天");
            dateList.add(DateUtil.parseTimeToStr(startTime, "yyyy-MM-dd"));
        }
    }
}
