// Stand-in for the PanelSwitchHelper library's ContentScrollMeasurer (not served by any
// registry): how far a content view scrolls when the keyboard or a panel opens.
package com.effective.android.panel.interfaces;

public interface ContentScrollMeasurer {

    /**
     * @param defaultDistance the height of the keyboard or panel that opened
     * @return the distance to scroll the view of getScrollViewId() by
     */
    int getScrollDistance(int defaultDistance);

    int getScrollViewId();
}
