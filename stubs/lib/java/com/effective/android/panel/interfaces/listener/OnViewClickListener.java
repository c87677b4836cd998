// Stand-in for the PanelSwitchHelper library's OnViewClickListener (not served by any registry):
// a trigger view or the input field was clicked, before the helper switches anything.
package com.effective.android.panel.interfaces.listener;

import android.view.View;

public interface OnViewClickListener {

    void onClickBefore(View view);
}
