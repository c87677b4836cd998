/*
 * Reports voice recording stages: start, move, cancel allowed, cancel, and complete.
 */
package com.obvetec.sdk.im.module.chat.ui.chat.inter;

public interface IVoiceRecordStateListener {
    void onStartRecordAction();

    void onMoveAction();

    void onAllowCancelRecord();

    void onCancelRecordAction();

    void onCompleteRecordAction();
}
