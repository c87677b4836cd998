/*
 * Callback for row taps and long presses, given view, position and id.
 */
package com.obvetec.sdk.base.widget.adaptor;

import android.view.View;

public interface OnAdapterItemClickListener {
    void onItemClick(View view, int position, long id);
    boolean onItemLongClick(View view, int position, long id);
}
