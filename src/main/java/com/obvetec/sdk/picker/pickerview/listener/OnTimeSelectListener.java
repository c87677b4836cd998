package com.obvetec.sdk.picker.pickerview.listener;

import android.view.View;

import java.util.Date;

/**
 * Gets the confirmed date of a time picker.
 */
public interface OnTimeSelectListener {

    void onTimeSelect(Date date, View v);
}
