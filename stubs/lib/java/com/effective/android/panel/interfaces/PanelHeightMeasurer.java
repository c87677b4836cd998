// Stand-in for the PanelSwitchHelper library's PanelHeightMeasurer (not served by any registry):
// the height of the panel opened by one trigger.
package com.effective.android.panel.interfaces;

public interface PanelHeightMeasurer {

    /**
     * When true the panel takes the last keyboard height once one is known; when false it keeps
     * getTargetPanelDefaultHeight().
     */
    boolean synchronizeKeyboardHeight();

    int getTargetPanelDefaultHeight();

    int getPanelTriggerId();
}
