package com.obvetec.sdk.picker.pickerview.listener;

import android.view.View;

/**
 * Gets the confirmed positions of an options picker; a level the picker does not show gives -1.
 */
public interface OnOptionsSelectListener {

    void onOptionsSelect(int options1, int options2, int options3, View v);
}
