/*
 * Drives six linked wheels (year, month, day, hour, minute, second) for picking a date-time
 * between a start and an end Calendar. setRangDate stores the bounds and calls initSolarView,
 * which finds each wheel in the given view, builds its adapter top down, attaches cascading
 * listeners and applies the visibility flags. Each reset method reads the wheels above it, asks
 * the getStart/getEnd helpers for its bounds and selects the first item, so changing a wheel
 * rebuilds every wheel below it. In week mode the day items are DayModel entries whose own year
 * and month replace those of the year and month wheels.
 */
package com.obvetec.sdk.picker.pickerview.view;

import android.view.View;

import com.obvetec.sdk.base.R;
import com.obvetec.sdk.picker.pickerview.adapter.ArrayWheelAdapter;
import com.obvetec.sdk.picker.pickerview.adapter.NumericWheelAdapter;
import com.obvetec.sdk.picker.pickerview.entity.DayModel;
import com.obvetec.sdk.picker.pickerview.listener.ISelectTimeCallback;
import com.obvetec.sdk.picker.pickerview.utils.DateUtil;
import com.obvetec.sdk.picker.wheelview.adapter.WheelAdapter;
import com.obvetec.sdk.picker.wheelview.listener.OnItemSelectedListener;
import com.obvetec.sdk.picker.wheelview.view.WheelView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class WheelTimeWithWeek {
    /**
     * The wheel fields stay null until initSolarView runs the reset methods, which assign each one
     * by view id; every public setter that touches a wheel therefore needs setRangDate to have run
     * first.
     */
    private WheelView wv_year;
    private WheelView wv_month;
    private WheelView wv_day;
    private WheelView wv_hours;
    private WheelView wv_minutes;
    private WheelView wv_seconds;

    /**
     * Visibility flags for year, month, day, hour, minute and second in that order; initSolarView
     * throws if the array does not hold exactly six entries.
     */
    private boolean[] type;
    /**
     * Fallback bounds read by the getStart and getEnd helpers whenever mStartDate or mEndDate is
     * null; with no range at all the picker spans 1900-01-01 00:00:00 to 2100-12-31 23:59:59.
     */
    private static final int DEFAULT_START_YEAR = 1900;
    static final int DEFAULT_END_YEAR = 2100;
    private static final int DEFAULT_START_MONTH = 1;
    static final int DEFAULT_END_MONTH = 12;
    private static final int DEFAULT_START_DAY = 1;
    static final int DEFAULT_END_DAY = 31;
    private static final int DEFAULT_START_HOURS = 0;
    private static final int DEFAULT_END_HOURS = 23;
    private static final int DEFAULT_START_MINUTES = 0;
    private static final int DEFAULT_END_MINUTES = 59;
    private static final int DEFAULT_START_SECONDS = 0;
    private static final int DEFAULT_END_SECONDS = 59;
    /**
     * Notified only from the year and month listeners, after their cascade of rebuilds has
     * finished.
     */
    private ISelectTimeCallback mSelectChangeCallback;
    private int gravity;
    /**
     * Inclusive bounds of the selectable range, read again on every wheel rebuild; week mode needs
     * both to be non-null because getMinDay and getMaxDay read them directly.
     */
    protected Calendar mStartDate;
    protected Calendar mEndDate;

    /**
     * Holds either an ArrayWheelAdapter of DayModel in week mode or a NumericWheelAdapter of day
     * numbers, so every reader checks the item type before casting.
     */
    private WheelAdapter mDayAdapter;
    private NumericWheelAdapter mSecondAdapter;
    private NumericWheelAdapter mHoursAdapter;
    private NumericWheelAdapter mMinutesAdapter;
    private NumericWheelAdapter mMonthAdapter;
    private NumericWheelAdapter mYearAdapter;

    public static DateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd HH:mm");
    private int textSize;
    private View view;

    /**
     * Only stores its arguments; nothing is looked up or built until setRangDate. The view must
     * contain the sdk_year, sdk_month, sdk_day, sdk_hour, sdk_min and sdk_second wheels.
     */
    public WheelTimeWithWeek(View view, boolean[] type, int gravity, int textSize) {
        this.view = view;
        this.type = type;
        this.gravity = gravity;
        this.textSize = textSize;
    }

    /**
     * 设置日期是否展示周
     */
    private boolean dayIsShowWeek;

    /**
     * Read by resetDayWheelView and setSelectDate, so it must be set before setRangDate for the
     * first day wheel to be built in week mode; a later change only shows at the next day-wheel
     * rebuild.
     */
    public void setDayIsShowWeek(boolean dayIsShowWeek) {
        this.dayIsShowWeek = dayIsShowWeek;
    }


    /**
     * 设置是否是农历 false就是阳历 true是阴历
     */
    private boolean isLunarCalendar = false;

    /**
     * Only setLabels checks this flag, and it sets no labels while the flag is true; the wheel
     * contents are built the same way in both modes.
     */
    public void setLunarMode(boolean isLunarCalendar) {
        this.isLunarCalendar = isLunarCalendar;
    }

    public boolean isLunarMode() {
        return isLunarCalendar;
    }

    /**
     * Months with 31 and 30 days, kept as strings so getEndDay can look them up with
     * String.valueOf; any month in neither list is treated as February.
     */
    private static String[] months_big = {"1", "3", "5", "7", "8", "10", "12"};
    private static String[] months_little = {"4", "6", "9", "11"};
    private final List<String> list_big = Arrays.asList(months_big);
    private final List<String> list_little = Arrays.asList(months_little);


    /**
     * 重置年份  这里也是全局变量
     */
    private void resetYearWheelView() {

        // getEndYear raises the end year to at least the start year, so the adapter range is never
        // reversed.
        int startYear = getStartYear();
        int endYear = getEndYear();

        wv_year = view.findViewById(R.id.sdk_year);
        mYearAdapter = new NumericWheelAdapter(startYear, endYear);
        wv_year.setAdapter(mYearAdapter);
        wv_year.setGravity(gravity);
        // Selecting the first item makes a rebuilt wheel land on its earliest allowed value, which
        // the lower wheels then read when they are rebuilt.
        wv_year.setCurrentItem(0);
    }

    /**
     * 重置月份
     */
    private void resetMonthWheelView() {


        wv_month = view.findViewById(R.id.sdk_month);

        // Only the boundary years narrow the months: the start year begins at the start month, the
        // end year stops at the end month, and any other year gives 1 to 12.
        int current_year = mYearAdapter.getItem(wv_year.getCurrentItem());
        int startMonth = getStartMonth(current_year);
        int endMonth = getEndMonth(current_year);

        mMonthAdapter = new NumericWheelAdapter(startMonth, endMonth);
        wv_month.setAdapter(mMonthAdapter);
        wv_month.setGravity(gravity);
        wv_month.setCurrentItem(0);
    }

    private int position = 0;

    /**
     * 重置日子
     */
    private void resetDayWheelView() {

        wv_day = view.findViewById(R.id.sdk_day);

        // Week mode ignores the selected year and month and lists every day from the start date to
        // the end date, counted as day offsets from today.
        if (dayIsShowWeek) {
            int minDay = getMinDay();
            int maxDay = getMaxDay();

            mDayAdapter = new ArrayWheelAdapter<>(getSolarDayWeekList(minDay, maxDay));
            wv_day.setAdapter(mDayAdapter);

        } else {

            // The month wheel must already be rebuilt, since the day bounds come from its current
            // item; for example February 2024 away from the boundary months gives days 1 to 29.
            int current_year = mYearAdapter.getItem(wv_year.getCurrentItem());
            int current_month = mMonthAdapter.getItem(wv_month.getCurrentItem());
            int startDay = getStartDay(current_year, current_month);
            int endDay = getEndDay(current_year, current_month);

            mDayAdapter = new NumericWheelAdapter(startDay, endDay);
            wv_day.setAdapter(mDayAdapter);
        }
        wv_day.setGravity(gravity);
        wv_day.setCurrentItem(0);
    }


    /**
     * 重置小时
     */
    private void resetHoursWheelView() {


        wv_hours = view.findViewById(R.id.sdk_hour);
        int current_year = mYearAdapter.getItem(wv_year.getCurrentItem());
        int current_month = mMonthAdapter.getItem(wv_month.getCurrentItem());
        int current_day;
        // In week mode the day item is a DayModel whose own year and month replace those read from
        // the year and month wheels; otherwise the item is unboxed as a plain day number.
        if (mDayAdapter.getItem(wv_day.getCurrentItem()) instanceof DayModel) {
            current_day = ((DayModel) mDayAdapter.getItem(wv_day.getCurrentItem())).getDay();
            current_year = ((DayModel) mDayAdapter.getItem(wv_day.getCurrentItem())).getYear();
            current_month = ((DayModel) mDayAdapter.getItem(wv_day.getCurrentItem())).getMonth();
        } else {
            current_day = (int) mDayAdapter.getItem(wv_day.getCurrentItem());
        }
        // Hour bounds narrow only on the exact start or end day: with a start of 2024-03-15 10:30
        // the hours run 10 to 23 on that day and 0 to 23 on any other day.
        int startHours = getStartHours(current_year, current_month, current_day);
        int endHours = getEndHours(current_year, current_month, current_day);

        mHoursAdapter = new NumericWheelAdapter(startHours, endHours);
        wv_hours.setAdapter(mHoursAdapter);
        wv_hours.setGravity(gravity);
        wv_hours.setCurrentItem(0);


    }


    /**
     * 重置分钟
     */
    private void resetMinutesWheelView() {


        wv_minutes = view.findViewById(R.id.sdk_min);

        int current_year = mYearAdapter.getItem(wv_year.getCurrentItem());
        int current_month = mMonthAdapter.getItem(wv_month.getCurrentItem());
        int current_day;//day是model 或者是数字
        if (mDayAdapter.getItem(wv_day.getCurrentItem()) instanceof DayModel) {
            current_day = ((DayModel) mDayAdapter.getItem(wv_day.getCurrentItem())).getDay();
            current_year = ((DayModel) mDayAdapter.getItem(wv_day.getCurrentItem())).getYear();
            current_month = ((DayModel) mDayAdapter.getItem(wv_day.getCurrentItem())).getMonth();
        } else {
            current_day = (int) mDayAdapter.getItem(wv_day.getCurrentItem());
        }
        // Hours must be rebuilt before minutes, since the minute bounds depend on the selected
        // hour as well as the date.
        int current_hour = mHoursAdapter.getItem(wv_hours.getCurrentItem());
        // With a start of 2024-03-15 10:30, hour 10 on that day gives minutes 30 to 59, while hour
        // 11 gives 0 to 59.
        int startMinutes = getStartMinutes(current_year, current_month, current_day, current_hour);
        int endMinutes = getEndMinutes(current_year, current_month, current_day, current_hour);

        mMinutesAdapter = new NumericWheelAdapter(startMinutes, endMinutes);
        wv_minutes.setAdapter(mMinutesAdapter);
        wv_minutes.setGravity(gravity);
        wv_minutes.setCurrentItem(0);

    }

    /**
     * 重置秒
     */
    private void resetSecondsWheelView() {

        wv_seconds = view.findViewById(R.id.sdk_second);

        int current_year = mYearAdapter.getItem(wv_year.getCurrentItem());
        int current_month = mMonthAdapter.getItem(wv_month.getCurrentItem());
        int current_day;//day是model 或者是数字
        if (mDayAdapter.getItem(wv_day.getCurrentItem()) instanceof DayModel) {
            current_day = ((DayModel) mDayAdapter.getItem(wv_day.getCurrentItem())).getDay();
            current_year = ((DayModel) mDayAdapter.getItem(wv_day.getCurrentItem())).getYear();
            current_month = ((DayModel) mDayAdapter.getItem(wv_day.getCurrentItem())).getMonth();
        } else {
            current_day = (int) mDayAdapter.getItem(wv_day.getCurrentItem());
        }
        // Seconds depend on the whole prefix down to the minute, so they are rebuilt last in every
        // cascade.
        int current_hour = mHoursAdapter.getItem(wv_hours.getCurrentItem());
        int current_minute = mMinutesAdapter.getItem(wv_minutes.getCurrentItem());

        int startSeconds = getStartSeconds(current_year, current_month, current_day, current_hour, current_minute);
        int endSeconds = getEndSeconds(current_year, current_month, current_day, current_hour, current_minute);
        mSecondAdapter = new NumericWheelAdapter(startSeconds, endSeconds);
        wv_seconds.setAdapter(mSecondAdapter);
        wv_seconds.setGravity(gravity);
        wv_seconds.setCurrentItem(0);
    }


    /**
     * 设置指定日期
     **/
    public void setSelectDate(Calendar time) {

        // Calendar.MONTH is zero-based, so one is added to match the 1 to 12 values held by the
        // month adapter.
        int year = time.get(Calendar.YEAR);
        int month = time.get(Calendar.MONTH) + 1;
        int dayOfMonth = time.get(Calendar.DAY_OF_MONTH);
        int hour = time.get(Calendar.HOUR_OF_DAY);
        int min = time.get(Calendar.MINUTE);
        int sec = time.get(Calendar.SECOND);
        // Each wheel is positioned before the wheel below it is rebuilt, because every reset reads
        // the current items above it; reversing the order would build the lower wheels from stale
        // selections.
        wv_year.setCurrentItem(mYearAdapter.indexOf(year));
        resetMonthWheelView();
        wv_month.setCurrentItem(mMonthAdapter.indexOf(month));
        resetDayWheelView();
        if (dayIsShowWeek) {

            // In week mode the day is located by the index of a DayModel made from the requested
            // year, month and day; the list itself does not depend on the year and month wheels
            // set above.
            int index = ((ArrayWheelAdapter) mDayAdapter).indexOf(new DayModel(year, month, dayOfMonth));
            wv_day.setCurrentItem(index);
        } else {
            wv_day.setCurrentItem(mDayAdapter.indexOf(dayOfMonth));

        }
        resetHoursWheelView();
        wv_hours.setCurrentItem(mHoursAdapter.indexOf(hour));
        resetMinutesWheelView();
        wv_minutes.setCurrentItem(mMinutesAdapter.indexOf(min));
        resetSecondsWheelView();
        wv_seconds.setCurrentItem(mSecondAdapter.indexOf(sec));
    }


    /**
     * 是否是闰平年
     */
    public boolean isLeapYear(int year) {
        // Gregorian rule: 2024 and 2000 are leap years, while 1900 is not because it divides by
        // 100 but not by 400.
        return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
    }


    private void setYearListener() {

        wv_year.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                //在下面处理 联动
                resetMonthWheelView();
                // A year change rebuilds month, day, hours, minutes and seconds top down.
                resetDayWheelView();
                resetHoursWheelView();
                resetMinutesWheelView();
                resetSecondsWheelView();
                // The callback runs only after all lower wheels have been rebuilt, so a listener
                // that calls getTime sees a consistent set of values.
                if (mSelectChangeCallback != null) {
                    mSelectChangeCallback.onTimeSelectChanged();
                }
            }
        });
    }

    private void setMonthListener() {
        // A month change keeps the year and rebuilds day, hours, minutes and seconds in that order
        // before notifying the callback.
        wv_month.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                resetDayWheelView();
                resetHoursWheelView();
                resetMinutesWheelView();
                resetSecondsWheelView();
                if (mSelectChangeCallback != null) {
                    mSelectChangeCallback.onTimeSelectChanged();
                }
            }
        });
    }


    private void setDayListener() {

        // Day, hour and minute changes rebuild only the wheels below them and send no change
        // callback.
        wv_day.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                resetHoursWheelView();
                resetMinutesWheelView();
                resetSecondsWheelView();
            }
        });
    }

    private void setHoursListener() {
        wv_hours.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                resetMinutesWheelView();
                resetSecondsWheelView();
            }
        });
    }
    private void setMinutesListener() {
        wv_minutes.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                resetSecondsWheelView();
            }
        });
    }

    private void initSolarView() {

        // Wheels are built top down so each reset can read the one above it; the listeners are
        // attached only afterwards, so these first builds cannot fire them.
        resetYearWheelView();
        resetMonthWheelView();
        resetDayWheelView();
        resetHoursWheelView();
        resetMinutesWheelView();
        resetSecondsWheelView();


        setYearListener();
        setMonthListener();
        setDayListener();
        setHoursListener();
        setMinutesListener();


        if (type.length != 6) {
            throw new IllegalArgumentException("type[] length is not 6");
        }
        // Index i of type controls wheel i in year-to-second order; a hidden wheel still holds a
        // value, still takes part in the cascade and still feeds getTime.
        wv_year.setVisibility(type[0] ? View.VISIBLE : View.GONE);
        wv_month.setVisibility(type[1] ? View.VISIBLE : View.GONE);
        wv_day.setVisibility(type[2] ? View.VISIBLE : View.GONE);
        wv_hours.setVisibility(type[3] ? View.VISIBLE : View.GONE);
        wv_minutes.setVisibility(type[4] ? View.VISIBLE : View.GONE);
        wv_seconds.setVisibility(type[5] ? View.VISIBLE : View.GONE);

        setContentTextSize();
    }

    /**
     * 获得当前日期零点
     **/
    private Calendar getCurrentDay() {
        // Today at 00:00:00.000 in the default time zone, the zero point for the day offsets used
        // in week mode.
        Calendar currentTime = Calendar.getInstance();
        currentTime.setTimeInMillis(System.currentTimeMillis());
        currentTime.set(Calendar.HOUR_OF_DAY, 0);
        currentTime.set(Calendar.MINUTE, 0);
        currentTime.set(Calendar.SECOND, 0);
        currentTime.set(Calendar.MILLISECOND, 0);
        return currentTime;
    }

    /**
     * 根据时间日期 获取最小的天数
     **/
    private int getMinDay() {
        // Counts whole days between the start date's midnight and today's midnight, negative when
        // the start lies before today: a start three days ago gives -3, a start today gives 0.
        Calendar mStartDay = Calendar.getInstance();
        mStartDay.setTimeInMillis(mStartDate.getTime().getTime());
        mStartDay.set(Calendar.HOUR_OF_DAY, 0);
        mStartDay.set(Calendar.MINUTE, 0);
        mStartDay.set(Calendar.SECOND, 0);
        mStartDay.set(Calendar.MILLISECOND, 0);
        // The absolute millisecond gap is divided by one day's length and truncated; the sign is
        // restored separately on the return line.
        int d = (int) Math.abs((Math.abs(mStartDay.getTime().getTime() - getCurrentDay().getTime().getTime())) / (24 * 60 * 60 * 1000));


        return mStartDay.getTimeInMillis() < getCurrentDay().getTimeInMillis() ? -d : d;
    }

    /**
     * 最大间隔的天数
     **/
    private int getMaxDay() {
        Calendar mEndDay = Calendar.getInstance();
        mEndDay.setTimeInMillis(mEndDate.getTime().getTime());
        mEndDay.set(Calendar.HOUR_OF_DAY, 0);
        mEndDay.set(Calendar.MINUTE, 0);
        mEndDay.set(Calendar.SECOND, 0);
        mEndDay.set(Calendar.MILLISECOND, 0);
        // Same count for the end date: an end ten days ahead gives 10, so with a start three days
        // back the week list holds 14 entries, offsets -3 to 10.
        int d = (int) Math.abs((Math.abs(mEndDay.getTime().getTime() - getCurrentDay().getTime().getTime())) / (24 * 60 * 60 * 1000));


        return mEndDay.getTimeInMillis() < getCurrentDay().getTimeInMillis() ? -d : d;
    }


    /**
     * 设置每日的布局显示形式
     **/
    private void setSolarDayAdapter(int current_month, int current_year, int startDay, int endDay) {
        int minDay = getMinDay();
        int maxDay = getMaxDay();

        if (dayIsShowWeek) {//设置日显示带周模式

            wv_day.setAdapter(new ArrayWheelAdapter<>(getSolarDayWeekList(minDay, maxDay)));
        } else {
            //计算天数 默认显示多少天
            wv_day.setAdapter(new NumericWheelAdapter(startDay, endDay));

        }
    }


    /**
     * 这里的逻辑是 算天数
     **/
    private List<DayModel> getSolarDayWeekList(int minDay, int maxDay) {
        // An end before the start yields an empty list rather than a reversed one.
        if (minDay > maxDay) {
            return new ArrayList<>();
        }
        List<DayModel> dayList = new ArrayList<>();
        Calendar mDay = Calendar.getInstance();
        // The first entry is now plus minDay days, keeping the current time of day; 24L forces
        // long arithmetic so large day offsets do not overflow int. Later entries step forward one
        // calendar day at a time.
        mDay.setTimeInMillis(System.currentTimeMillis() + minDay * 24L * 60 * 60 * 1000);
        //形参日期和当前相差多少天

        for (int i = minDay; i <= maxDay; i++) {
            if (i > minDay) {
                mDay.add(Calendar.DAY_OF_MONTH, 1);
            }
            int year = mDay.get(Calendar.YEAR);
            int month = mDay.get(Calendar.MONTH) + 1;
            int day = mDay.get(Calendar.DAY_OF_MONTH);
            String week = DateUtil.weekToStrCN(mDay.get(Calendar.DAY_OF_WEEK));
            // Offset 0 is today and gets a fixed label; every other day is labelled like 3-18
            // followed by the weekday text from DateUtil in parentheses.
            if (i == 0) {
                dayList.add(new DayModel(year, month, day, "今日"));
            } else {
                dayList.add(new DayModel(year, month, day, String.format("%d-%d (%s) ", month, day, week)));
            }
        }
        return dayList;
    }


    /**
     * Called at the end of initSolarView, so the constructor's text size reaches every wheel once
     * the range is set.
     */
    private void setContentTextSize() {

        wv_day.setTextSize(textSize);
        wv_month.setTextSize(textSize);
        wv_year.setTextSize(textSize);
        wv_hours.setTextSize(textSize);
        wv_minutes.setTextSize(textSize);
        wv_seconds.setTextSize(textSize);
    }

    /**
     * 设置间距倍数
     */

    public void setLineSpacingMultiplier(float lineSpacingMultiplier) {
        // Like every style setter below, this writes to the wheel fields directly and so must
        // follow setRangDate.
        wv_day.setLineSpacingMultiplier(lineSpacingMultiplier);
        wv_month.setLineSpacingMultiplier(lineSpacingMultiplier);
        wv_year.setLineSpacingMultiplier(lineSpacingMultiplier);
        wv_hours.setLineSpacingMultiplier(lineSpacingMultiplier);
        wv_minutes.setLineSpacingMultiplier(lineSpacingMultiplier);
        wv_seconds.setLineSpacingMultiplier(lineSpacingMultiplier);
    }


    /**
     * 设置分割线的颜色
     */
    public void setDividerColor(int dividerColor) {
        wv_day.setDividerColor(dividerColor);
        wv_month.setDividerColor(dividerColor);
        wv_year.setDividerColor(dividerColor);
        wv_hours.setDividerColor(dividerColor);
        wv_minutes.setDividerColor(dividerColor);
        wv_seconds.setDividerColor(dividerColor);

    }

    /**
     * 设置分割线的类型
     */

    public void setDividerType(WheelView.DividerType dividerType) {
        wv_day.setDividerType(dividerType);
        wv_month.setDividerType(dividerType);
        wv_year.setDividerType(dividerType);
        wv_hours.setDividerType(dividerType);
        wv_minutes.setDividerType(dividerType);
        wv_seconds.setDividerType(dividerType);

    }

    /**
     * 设置分割线之间的文字的颜色
     */
    public void setTextColorCenter(int textColorCenter) {
        wv_day.setTextColorCenter(textColorCenter);
        wv_month.setTextColorCenter(textColorCenter);
        wv_year.setTextColorCenter(textColorCenter);
        wv_hours.setTextColorCenter(textColorCenter);
        wv_minutes.setTextColorCenter(textColorCenter);
        wv_seconds.setTextColorCenter(textColorCenter);

    }

    /**
     * 设置分割线以外文字的颜色
     */

    public void setTextColorOut(int textColorOut) {
        wv_day.setTextColorOut(textColorOut);
        wv_month.setTextColorOut(textColorOut);
        wv_year.setTextColorOut(textColorOut);
        wv_hours.setTextColorOut(textColorOut);
        wv_minutes.setTextColorOut(textColorOut);
        wv_seconds.setTextColorOut(textColorOut);
    }

    /**
     * Label 是否只显示中间选中项的
     **/
    public void isCenterLabel(boolean isCenterLabel) {
        wv_day.isCenterLabel(isCenterLabel);
        wv_month.isCenterLabel(isCenterLabel);
        wv_year.isCenterLabel(isCenterLabel);
        wv_hours.isCenterLabel(isCenterLabel);
        wv_minutes.isCenterLabel(isCenterLabel);
        wv_seconds.isCenterLabel(isCenterLabel);
    }

    /**
     * 设置标签
     */
    //农历的没对外开放labels
    public void setLabels(String label_year, String label_month, String label_day, String label_hours, String label_mins, String label_seconds) {
        // While lunar mode is on no label is set at all; otherwise each null argument falls back
        // to the default string resource for that unit.
        if (isLunarCalendar) {

        } else {
            if (label_year != null) {
                wv_year.setLabel(label_year);
            } else {
                wv_year.setLabel(view.getContext().getString(R.string.pickerview_year));
            }

            if (label_month != null) {
                wv_month.setLabel(label_month);
            } else {
                wv_month.setLabel(view.getContext().getString(R.string.pickerview_month));
            }
            if (label_day != null) {
                wv_day.setLabel(label_day);
            } else {
                wv_day.setLabel(view.getContext().getString(R.string.pickerview_day));
            }

            if (label_hours != null) {
                wv_hours.setLabel(label_hours);
            } else {
                wv_hours.setLabel(view.getContext().getString(R.string.pickerview_hours));
            }

            if (label_mins != null) {
                wv_minutes.setLabel(label_mins);
            } else {
                wv_minutes.setLabel(view.getContext().getString(R.string.pickerview_minutes));
            }

            if (label_seconds != null) {
                wv_seconds.setLabel(label_seconds);
            } else {
                wv_seconds.setLabel(view.getContext().getString(R.string.pickerview_seconds));
            }

        }

    }

    /**
     * 设置x轴偏移量
     */
    public void setTextXOffset(int x_offset_year, int x_offset_month, int x_offset_day, int x_offset_hours, int x_offset_minutes, int x_offset_seconds) {

        // Each offset is passed to its own wheel, in the same year-to-second order as the type
        // flags.
        wv_year.setTextXOffset(x_offset_year);
        wv_month.setTextXOffset(x_offset_month);
        wv_day.setTextXOffset(x_offset_day);
        wv_hours.setTextXOffset(x_offset_hours);
        wv_minutes.setTextXOffset(x_offset_minutes);
        wv_seconds.setTextXOffset(x_offset_seconds);
    }


    /**
     * 设置是否循环滚动
     */
    public void setCyclic(boolean cyclic) {
        // Applies to all six wheels, including the DayModel list in week mode.
        wv_year.setCyclic(cyclic);
        wv_month.setCyclic(cyclic);
        wv_day.setCyclic(cyclic);
        wv_hours.setCyclic(cyclic);
        wv_minutes.setCyclic(cyclic);
        wv_seconds.setCyclic(cyclic);
    }

    // 空实现
    public void setPicker(int year, int month, int day, int hours, int minutes, int seconds) {
    }


    /**
     * 获取时间
     */
    public String getTime() {

        // Builds year.month.day hour:minute:second with no zero padding, e.g. 2024.3.5 9:7:3.
        StringBuilder sb = new StringBuilder();

        Integer year = mYearAdapter.getItem(wv_year.getCurrentItem());
        Integer month;
        int day_month;
        // In week mode year, month and day all come from the DayModel, so the year and month
        // wheels do not affect the result.
        if (mDayAdapter.getItem(wv_day.getCurrentItem()) instanceof DayModel) {//处理带周模式显示
            day_month = ((DayModel) mDayAdapter.getItem(wv_day.getCurrentItem())).getDay();
            year = ((DayModel) mDayAdapter.getItem(wv_day.getCurrentItem())).getYear();
            month = ((DayModel) mDayAdapter.getItem(wv_day.getCurrentItem())).getMonth();
        } else {
            month = mMonthAdapter.getItem(wv_month.getCurrentItem());
            day_month = (int) mDayAdapter.getItem(wv_day.getCurrentItem());
        }
        int hours = mHoursAdapter.getItem(wv_hours.getCurrentItem());
        int minutes = mMinutesAdapter.getItem(wv_minutes.getCurrentItem());
        int seconds = mSecondAdapter.getItem(wv_seconds.getCurrentItem());

        sb.append(year)
                .append(".")
                .append(month)
                .append(".")
                .append(day_month)
                .append(" ")
                .append(hours)
                .append(":")
                .append(minutes)
                .append(":")
                .append(seconds);

        return sb.toString();
    }


    public View getView() {
        return view;
    }


    public int getStartYear() {

        // With no start date the year wheel begins at 1900.
        return mStartDate != null ? mStartDate.get(Calendar.YEAR) : DEFAULT_START_YEAR;
    }


    public int getEndYear() {


        if (mEndDate != null) {
            // An end year before the start year is raised to it: a start in 2025 with an end in
            // 2023 gives a one-item year wheel holding 2025.
            return mEndDate.get(Calendar.YEAR) < getStartYear() ? getStartYear() : mEndDate.get(Calendar.YEAR);
        } else {
            return DEFAULT_END_YEAR;
        }
    }

    public int getStartMonth(int current_year) {


        // Months here are 1-based; Calendar.MONTH is zero-based, hence the added one.
        return mStartDate != null && mStartDate.get(Calendar.YEAR) == current_year ? mStartDate.get(Calendar.MONTH) + 1 : DEFAULT_START_MONTH;
    }

    public int getEndMonth(int current_year) {


        return mEndDate != null && mEndDate.get(Calendar.YEAR) == current_year ? mEndDate.get(Calendar.MONTH) + 1 : DEFAULT_END_MONTH;
    }

    public int getStartDay(int current_year, int current_month) {

        // Without a start date the boundary is January 1900, and the first day is 1 either way.
        int startYear = mStartDate != null ? mStartDate.get(Calendar.YEAR) : DEFAULT_START_YEAR;
        int startMonth = mStartDate != null ? mStartDate.get(Calendar.MONTH) + 1 : DEFAULT_START_MONTH;


        if (startYear == current_year && startMonth == current_month) {
            return mStartDate != null ? mStartDate.get(Calendar.DAY_OF_MONTH) : DEFAULT_START_DAY;
        } else {
            return DEFAULT_START_DAY;
        }
    }

    public int getEndDay(int current_year, int current_month) {

        int endYear = mEndDate != null ? mEndDate.get(Calendar.YEAR) : DEFAULT_END_YEAR;
        int endMonth = mEndDate != null ? mEndDate.get(Calendar.MONTH) + 1 : DEFAULT_END_MONTH;

        if (endYear == current_year && endMonth == current_month) {
            return mEndDate != null ? mEndDate.get(Calendar.DAY_OF_MONTH) : DEFAULT_END_DAY;
        } else {

            // Outside the end month the length comes from the month tables: 31 or 30, else
            // February with 29 in a leap year and 28 otherwise, so 2023-02 gives 28.
            return list_big.contains(String.valueOf(current_month)) ? 31 : (list_little.contains(String.valueOf(current_month)) ? 30 : (isLeapYear(current_year) ? 29 : 28));
        }
    }


    public int getStartHours(int current_year, int current_month, int current_day) {
        int startYear = mStartDate != null ? mStartDate.get(Calendar.YEAR) : DEFAULT_START_YEAR;
        int startMonth = mStartDate != null ? mStartDate.get(Calendar.MONTH) + 1 : DEFAULT_START_MONTH;
        int startDay = mStartDate != null ? mStartDate.get(Calendar.DAY_OF_MONTH) : DEFAULT_START_DAY;

        // Year, month and day must all match the start date for its hour to apply; a mismatch in
        // any field gives the full lower bound 0.
        if (startYear == current_year && startMonth == current_month && startDay == current_day) {
            return mStartDate != null ? mStartDate.get(Calendar.HOUR_OF_DAY) : DEFAULT_START_HOURS;
        } else {
            return DEFAULT_START_HOURS;
        }
    }

    public int getEndHours(int current_year, int current_month, int current_day) {


        int endYear = mEndDate != null ? mEndDate.get(Calendar.YEAR) : DEFAULT_END_YEAR;
        int endMonth = mEndDate != null ? mEndDate.get(Calendar.MONTH) + 1 : DEFAULT_END_MONTH;
        int endDay = mEndDate != null ? mEndDate.get(Calendar.DAY_OF_MONTH) : DEFAULT_END_DAY;
        // The end hour applies only on the exact end day; with no end date the boundary day is
        // 2100-12-31, whose default upper bound 23 matches every other day.
        if (endYear == current_year && endMonth == current_month && endDay == current_day) {
            return mEndDate != null ? mEndDate.get(Calendar.HOUR_OF_DAY) : DEFAULT_END_HOURS;
        } else {
            return DEFAULT_END_HOURS;
        }

    }


    public int getStartMinutes(int current_year, int current_month, int current_day, int current_hour) {
        int startYear = mStartDate != null ? mStartDate.get(Calendar.YEAR) : DEFAULT_START_YEAR;
        int startMonth = mStartDate != null ? mStartDate.get(Calendar.MONTH) + 1 : DEFAULT_START_MONTH;
        int startDay = mStartDate != null ? mStartDate.get(Calendar.DAY_OF_MONTH) : DEFAULT_START_DAY;
        int startHour = mStartDate != null ? mStartDate.get(Calendar.HOUR_OF_DAY) : DEFAULT_START_HOURS;
        // Same pattern one level deeper: the start minute applies only when the date and the hour
        // both match the start.
        if (startYear == current_year && startMonth == current_month && startDay == current_day && startHour == current_hour) {
            return mStartDate != null ? mStartDate.get(Calendar.MINUTE) : DEFAULT_START_MINUTES;
        } else {
            return DEFAULT_START_MINUTES;
        }
    }

    public int getEndMinutes(int current_year, int current_month, int current_day, int current_hour) {

        int endYear = mEndDate != null ? mEndDate.get(Calendar.YEAR) : DEFAULT_END_YEAR;
        int endMonth = mEndDate != null ? mEndDate.get(Calendar.MONTH) + 1 : DEFAULT_END_MONTH;
        int endDay = mEndDate != null ? mEndDate.get(Calendar.DAY_OF_MONTH) : DEFAULT_END_DAY;
        int endHour = mEndDate != null ? mEndDate.get(Calendar.HOUR_OF_DAY) : DEFAULT_END_HOURS;
        // The end minute applies only in the end date's exact hour; any other hour allows up to
        // 59.
        if (endYear == current_year && endMonth == current_month && endDay == current_day && endHour == current_hour) {
            return mEndDate != null ? mEndDate.get(Calendar.MINUTE) : DEFAULT_END_MINUTES;
        } else {
            return DEFAULT_END_MINUTES;
        }

    }


    public int getStartSeconds(int current_year, int current_month, int current_day, int current_hour, int current_minutes) {
        int startYear = mStartDate != null ? mStartDate.get(Calendar.YEAR) : DEFAULT_START_YEAR;
        int startMonth = mStartDate != null ? mStartDate.get(Calendar.MONTH) + 1 : DEFAULT_START_MONTH;
        int startDay = mStartDate != null ? mStartDate.get(Calendar.DAY_OF_MONTH) : DEFAULT_START_DAY;
        int startHour = mStartDate != null ? mStartDate.get(Calendar.HOUR_OF_DAY) : DEFAULT_START_HOURS;
        int startMin = mStartDate != null ? mStartDate.get(Calendar.MINUTE) : DEFAULT_START_MINUTES;
        // Every field down to the minute must match for the start second to apply, e.g. start
        // 10:30:20 gives seconds 20 to 59 only in minute 10:30 of the start day.
        if (startYear == current_year && startMonth == current_month && startDay == current_day && startHour == current_hour && startMin == current_minutes) {
            return mStartDate != null ? mStartDate.get(Calendar.SECOND) : DEFAULT_START_SECONDS;
        } else {
            return DEFAULT_START_SECONDS;
        }
    }

    public int getEndSeconds(int current_year, int current_month, int current_day, int current_hour, int current_minutes) {


        int endYear = mEndDate != null ? mEndDate.get(Calendar.YEAR) : DEFAULT_END_YEAR;
        int endMonth = mEndDate != null ? mEndDate.get(Calendar.MONTH) + 1 : DEFAULT_END_MONTH;
        int endDay = mEndDate != null ? mEndDate.get(Calendar.DAY_OF_MONTH) : DEFAULT_END_DAY;
        int endHour = mEndDate != null ? mEndDate.get(Calendar.HOUR_OF_DAY) : DEFAULT_END_HOURS;
        int endMin = mEndDate != null ? mEndDate.get(Calendar.MINUTE) : DEFAULT_END_MINUTES;
        // The end second applies only in the end date's exact minute; otherwise seconds run to 59.
        if (endYear == current_year && endMonth == current_month && endDay == current_day && endHour == current_hour && endMin == current_minutes) {
            return mEndDate != null ? mEndDate.get(Calendar.SECOND) : DEFAULT_END_SECONDS;
        } else {
            return DEFAULT_END_SECONDS;
        }
    }


    /**
     * 设置起始的范围
     */
    public void setRangDate(Calendar startDate, Calendar endDate) {

        // The Calendars are kept as given and read on every rebuild; setting them rebuilds all
        // wheels from the first item and reattaches the listeners, so any earlier selection is
        // lost and setSelectDate should come after this.
        this.mStartDate = startDate;
        this.mEndDate = endDate;
        initSolarView();
    }


    /**
     * Can be set before or after setRangDate, since the listeners read this field only when they
     * fire.
     */
    public void setSelectChangeCallback(ISelectTimeCallback mSelectChangeCallback) {
        this.mSelectChangeCallback = mSelectChangeCallback;
    }


    /**
     * 设置可见条目数
     */

    public void setItemsVisible(int itemsVisibleCount) {
        // Writes to all six wheel fields, so it likewise needs setRangDate to have run.
        wv_day.setItemsVisibleCount(itemsVisibleCount);
        wv_month.setItemsVisibleCount(itemsVisibleCount);
        wv_year.setItemsVisibleCount(itemsVisibleCount);
        wv_hours.setItemsVisibleCount(itemsVisibleCount);
        wv_minutes.setItemsVisibleCount(itemsVisibleCount);
        wv_seconds.setItemsVisibleCount(itemsVisibleCount);
    }

    /**
     * 设置文字透明度渐变效果
     */
    public void setAlphaGradient(boolean alphaGradient) {
        // Applies to all six wheels at once.
        wv_day.setAlphaGradient(alphaGradient);
        wv_month.setAlphaGradient(alphaGradient);
        wv_year.setAlphaGradient(alphaGradient);
        wv_hours.setAlphaGradient(alphaGradient);
        wv_minutes.setAlphaGradient(alphaGradient);
        wv_seconds.setAlphaGradient(alphaGradient);
    }


}
