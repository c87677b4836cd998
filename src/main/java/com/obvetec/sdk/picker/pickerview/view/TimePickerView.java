/*
 * Builds six WheelViews in a horizontal row, gives each a fixed id and passes the row, the picker
 * type, the gravity and the text size to WheelTimeWithWeek. initWheels pushes the range, labels,
 * look and selection from PickerOptions into WheelTimeWithWeek, and setRangDate replaces the range
 * and runs initWheels again. On confirm, the time string from the wheels is parsed with
 * WheelTimeWithWeek.dateFormat. The picker is dismissed only after that parse succeeds, and then
 * the listener is called.
 */
package com.obvetec.sdk.picker.pickerview.view;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.obvetec.sdk.base.R;
import com.obvetec.sdk.picker.pickerview.configure.PickerOptions;
import com.obvetec.sdk.picker.wheelview.view.WheelView;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

/**
 * A date/time picker over WheelTimeWithWeek's six wheels (those hidden by the type stay gone).
 * Confirm reports the selected time to the minute.
 */
public class TimePickerView extends BasePickerView {

    /**
     * The wheel order from left to right is year, month, day, hour, minute, second.
     */
    private static final int[] WHEEL_IDS = {
            R.id.sdk_year, R.id.sdk_month, R.id.sdk_day, R.id.sdk_hour, R.id.sdk_min, R.id.sdk_second
    };

    private final WheelTimeWithWeek wheelTime;

    public TimePickerView(PickerOptions options) {
        super(options);
        LinearLayout wheels = new LinearLayout(context);
        wheels.setOrientation(LinearLayout.HORIZONTAL);
        for (int id : WHEEL_IDS) {
            WheelView wheel = new WheelView(context);
            wheel.setId(id);
            // the weekday texts of the day wheel need more room
            float weight = id == R.id.sdk_day && options.dayIsShowWeek ? 2f : 1f;
            // Widths are shared by weight: with weekdays shown, the day wheel gets 2 of 7 parts
            // and each other wheel gets 1.
            wheels.addView(wheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, weight));
        }
        setWheels(wheels);

        wheelTime = new WheelTimeWithWeek(wheels, options.type, Gravity.CENTER, options.contentTextSize);
        wheelTime.setDayIsShowWeek(options.dayIsShowWeek);
        initWheels();
    }

    /**
     * Sets the selectable range and rebuilds the wheels on the selected time.
     */
    public void setRangDate(long startMillis, long endMillis) {
        // Stored in options, so any later initWheels call uses the new range.
        options.startDate = calendar(startMillis);
        options.endDate = calendar(endMillis);
        // Runs the whole setup again, including the selection, so an earlier wheel position is
        // replaced by options.date moved into the new range.
        initWheels();
    }

    private void initWheels() {
        // Held in locals so that the defaults filled in below are not written back into options,
        // where a null range end stays null.
        Calendar start = options.startDate;
        Calendar end = options.endDate;
        if (options.dayIsShowWeek) {
            // the weekday list counts days from today to both ends, so both must be set; an open
            // end is the wheels' default end
            if (start == null) {
                start = calendar(System.currentTimeMillis());
            }
            if (end == null) {
                // The clone keeps the start's time of day and time zone, and only the date
                // changes; the month is reduced by 1 because Calendar months start at 0.
                end = (Calendar) start.clone();
                end.set(WheelTimeWithWeek.DEFAULT_END_YEAR, WheelTimeWithWeek.DEFAULT_END_MONTH - 1, WheelTimeWithWeek.DEFAULT_END_DAY);
            }
        }
        wheelTime.setRangDate(start, end);
        wheelTime.setLabels(options.labelYear, options.labelMonth, options.labelDay,
                options.labelHours, options.labelMinutes, options.labelSeconds);
        wheelTime.setItemsVisible(options.itemsVisibleCount);
        wheelTime.setCyclic(options.cyclic);
        wheelTime.setTextColorOut(options.textColorOut);
        wheelTime.setTextColorCenter(options.textColorCenter);
        wheelTime.setDividerColor(options.dividerColor);
        wheelTime.setLineSpacingMultiplier(options.lineSpacingMultiplier);
        wheelTime.isCenterLabel(options.centerLabel);
        // Worked out after the range is final, so the selection is moved into the same bounds the
        // wheels use.
        wheelTime.setSelectDate(selectedDate(start, end));
    }

    /**
     * The builder's current date (else now), moved into the range.
     */
    private Calendar selectedDate(Calendar start, Calendar end) {
        // Example: with no options.date and the current time after end, the result is end; a null
        // bound does not limit the value.
        long millis = options.date != null ? options.date.getTimeInMillis() : System.currentTimeMillis();
        if (start != null && millis < start.getTimeInMillis()) {
            millis = start.getTimeInMillis();
        }
        if (end != null && millis > end.getTimeInMillis()) {
            millis = end.getTimeInMillis();
        }
        return calendar(millis);
    }

    @Override
    protected void onSubmit(View v) {
        Date date;
        try {
            date = WheelTimeWithWeek.dateFormat.parse(wheelTime.getTime());
        } catch (ParseException e) {
            // A string the format cannot read means the wheels and the format disagree, so an
            // exception is thrown rather than reporting a made-up date.
            throw new IllegalStateException("unreadable wheel time " + wheelTime.getTime(), e);
        }
        // Dismissed only after a successful parse, so a failed parse leaves the picker open.
        dismiss();
        if (options.timeSelectListener != null) {
            options.timeSelectListener.onTimeSelect(date, v);
        }
    }

    /**
     * Uses the default time zone and locale.
     */
    private static Calendar calendar(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar;
    }
}
