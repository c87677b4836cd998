package com.obvetec.sdk.picker.pickerview.listener;

/**
 * Told when the wheels of a time picker change their date.
 */
public interface ISelectTimeCallback {

    void onTimeSelectChanged();
}
