/*
 * Shows a full-screen popup with four wheels for choosing a start time and an end time of day,
 * labelled for check-in or check-out by isStart. The constructor splits the two HHMM ints into
 * hours and minutes with parInt, builds zero-padded hour and minute lists, and preselects the
 * matching wheel positions. On sure, the picked times are joined both as text and as HHMM ints. If
 * the end is not later than the start, desHint is shown as a toast; otherwise the listener
 * receives both forms and the popup closes. Cancel only dismisses.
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
import com.obvetec.sdk.base.widget.utils.TipHelper;

import java.util.ArrayList;
import java.util.List;

public class SelectTimePopupWindow extends PopupWindow {
    private Activity activity;
    private View view;
    private List<String> mHourList = new ArrayList<>();//开始小时集合
    private List<String> mMinuteList = new ArrayList<>();//开始分钟集合
    private List<String> mHourEndList = new ArrayList<>();//结束小时集合
    private List<String> mMinuteEndList = new ArrayList<>();//结束分钟集合
    private Wheel3DView wvHour;//时间和分钟滑动控件,开始时间和结束时间
    private Wheel3DView wvMinute;//时间和分钟滑动控件,开始时间和结束时间
    private Wheel3DView wvEndHour;//时间和分钟滑动控件,开始时间和结束时间
    private Wheel3DView wvEndMinute;//时间和分钟滑动控件,开始时间和结束时间
    private TextView tvSure;
    private TextView tvCancel;
    private SureOnclickListener sureOnclickListener;

    public SelectTimePopupWindow(Activity activity, String desHint, int timeNum1, int timeNum2, boolean isStart) {
        this.activity = activity;
        view = LayoutInflater.from(activity).inflate(R.layout.popup_window_choose_time, null);
        // These defaults stay 0 when a parsed hour or minute falls outside the wheel range, so
        // that wheel then opens at 00.
        int currentItemBegin = 0;
        int currentItemEnd = 0;
        int currentItemBeginMin = 0;
        int currentItemEndMin = 0;
        String tmp = "";
        // parInt is called twice per input: once for the hour part and once for the minute part.
        int beginHour = parInt(true, timeNum1);
        int beginMinute = parInt(false, timeNum1);
        int endHour = parInt(true, timeNum2);
        int endMinute = parInt(false, timeNum2);

        // Builds two-digit labels 00 to 23. Each label's index equals its hour, which is why the
        // matched hour itself is used as the wheel index.
        for (int i = 0; i <= 23; i++) {
            if (i == 0) {
                tmp = "00";
            } else {
                if (i < 10) {
                    tmp = "0" + i;
                } else {
                    tmp = String.valueOf(i);
                }
            }
            if (i == beginHour) {
                currentItemBegin = i;
            }
            if (i == endHour) {
                currentItemEnd = i;
            }
            mHourList.add(tmp);
            mHourEndList.add(tmp);
        }
        // Uses the same pattern for minutes 00 to 59, where each index equals the minute value.
        for (int i = 0; i <= 59; i++) {
            if (i == 0) {
                tmp = "00";
            } else {
                if (i < 10) {
                    tmp = "0" + i;
                } else {
                    tmp = String.valueOf(i);
                }
            }
            if (i == beginMinute) {
                currentItemBeginMin = i;
            }
            if (i == endMinute) {
                currentItemEndMin = i;
            }
            mMinuteList.add(tmp);
            mMinuteEndList.add(tmp);
        }

        wvHour = (Wheel3DView) view.findViewById(R.id.wv_one_hour);
        wvHour.setEntries(mHourList);
        wvHour.setCurrentIndex(currentItemBegin);
        wvMinute = (Wheel3DView) view.findViewById(R.id.wv_one_minute);
        wvMinute.setEntries(mMinuteList);
        wvMinute.setCurrentIndex(currentItemBeginMin);
        wvEndHour = (Wheel3DView) view.findViewById(R.id.wv_two_hour);
        wvEndHour.setEntries(mHourList);
        wvEndHour.setCurrentIndex(currentItemEnd);
        wvEndMinute = (Wheel3DView) view.findViewById(R.id.wv_two_minute);
        wvEndMinute.setEntries(mMinuteList);
        wvEndMinute.setCurrentIndex(currentItemEndMin);
        tvSure = (TextView) view.findViewById(R.id.tv_popup_sure);
        tvCancel = (TextView) view.findViewById(R.id.tv_popup_cancel);
        // Only the two heading texts depend on isStart; the wheels and the time check are the same
        // in both modes.
        if (isStart) {
            ((TextView)view.findViewById(R.id.tv_sign_start)).setText("签到开始时间");
            ((TextView)view.findViewById(R.id.tv_sign_end)).setText("签到结束时间");
        } else {
            ((TextView)view.findViewById(R.id.tv_sign_start)).setText("签退开始时间");
            ((TextView)view.findViewById(R.id.tv_sign_end)).setText("签退结束时间");
        }
        //设置按钮监听
        tvSure.setOnClickListener(v -> {
            if (sureOnclickListener != null) {
                // Builds display text such as 08:30-17:00 from the zero-padded wheel labels.
                String time = wvHour.getCurrentItem().toString() + ":" + wvMinute.getCurrentItem() + "-"
                        + wvEndHour.getCurrentItem() + ":" + wvEndMinute.getCurrentItem();
                // Joining the padded labels gives an HHMM number: 08 and 30 give 0830, which
                // parses to 830. The padding keeps these numbers in time order, so they can be
                // compared directly.
                int startTime = Integer.parseInt(wvHour.getCurrentItem().toString() + wvMinute.getCurrentItem());
                String sTimeStr = wvHour.getCurrentItem().toString() + ":" + wvMinute.getCurrentItem();
                int endTime = Integer.parseInt(wvEndHour.getCurrentItem().toString() + wvEndMinute.getCurrentItem());
                String eTimeStr = wvEndHour.getCurrentItem().toString() + ":" + wvEndMinute.getCurrentItem();
                // Equal times also fail, so the end must be at least one minute after the start.
                if(startTime>=endTime){
                    TipHelper.showToast(desHint);
                    // Returning here leaves the popup open so the user can adjust the wheels.
                    return;
                }
                sureOnclickListener.onSureOnclick(time, sTimeStr, eTimeStr, startTime, endTime);
                // Dismisses only after the listener has been told. Without a listener, a sure tap
                // does nothing and the popup stays open.
                dismiss();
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

    /**
     * Splits an HHMM int. Hour is all but the last two digits, or 0 when timeNum < 100 (1230 -> 12).
     * Minute is the last two digits, or timeNum itself when timeNum < 100 (5 -> "05" -> 5).
     */
    private int parInt(boolean isHour, int timeNum) {
        // For example, 930 gives hour text 9 and minute text 30. A negative timeNum below 100
        // yields text such as 0-5, which Integer.valueOf rejects with a NumberFormatException.
        String text = "" + timeNum;
        if (isHour) {//小时
            if (timeNum >= 100) {
                text = text.substring(0, text.length() - 2);
            } else {
                text = "0";
            }
        } else {//分钟
            if (timeNum >= 100) {
                text = text.substring(text.length() - 2);
            } else {
                text = "0" + text;
            }
        }
        return Integer.valueOf(text);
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
        //返回 时间显示的文字 sTime 到 eTime的时间
        void onSureOnclick(String time, String sTime, String eTime, int st, int et);
    }
}
