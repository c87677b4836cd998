// Stand-in for the PanelSwitchHelper library's IPanelView (not served by any registry): a view
// that PanelSwitchHelper shows in place of the soft keyboard when its trigger view is clicked.
package com.effective.android.panel.view.panel;

public interface IPanelView {

    /**
     * Id of the view whose click opens this panel.
     */
    int getBindingTriggerViewId();

    /**
     * Whether a second click on the trigger, while this panel is open, switches back to the
     * keyboard.
     */
    boolean isTriggerViewCanToggle();

    boolean isShowing();

    /**
     * Throws when the panel is not set up correctly (for example, no trigger id).
     */
    void assertView();
}
