/*
 * Notified whenever the list's scroll position changes; no position is passed.
 */
package com.obvetec.sdk.im.module.chat.ui.chat.inter;

public interface IListOnScrollListener {
    void onScrollPositionChanged();
}
