// Stand-in for the PanelSwitchHelper library's OnKeyboardStateListener (not served by any
// registry): the soft keyboard opened or closed.
package com.effective.android.panel.interfaces.listener;

public interface OnKeyboardStateListener {

    /**
     * @param height the keyboard height in px, 0 when closed
     */
    void onKeyboardChange(boolean visible, int height);
}
