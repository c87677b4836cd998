/*
 * Single-method callback that receives an item index as an int.
 */
package com.obvetec.sdk.picker.wheelview.listener;

public interface OnItemSelectedListener {

    void onItemSelected(int index);
}
