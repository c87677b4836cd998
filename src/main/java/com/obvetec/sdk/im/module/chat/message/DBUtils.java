/*
 * Static helpers that supply timestamps and sequence ids used when building stored chat messages.
 */
package com.obvetec.sdk.im.module.chat.message;

import android.os.SystemClock;

import com.obvetec.sdk.im.IMSdkManager;
import com.obvetec.sdk.im.database.po.ChatMessageV2PO;

/**
 * 获取数据库中需要用到的相关字段
 */
public class DBUtils {

    /**
     * 获取当前时间戳
     */
    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    /**
     * 获取消息发送时间
     */
    public static long getSendTime() {
        return IMSdkManager.getCurrentRealTime();
    }

    /**
     * 计算阅后即焚的时间
     */
    public static long generationBurnEndTime(long currentTime) {
        // currentTime is scaled by 1000 (10 becomes 10000) and added to
        // SystemClock.elapsedRealtime, so the result is on the time-since-boot clock rather than
        // wall time.
        return (currentTime * 1000) + SystemClock.elapsedRealtime();
    }

    /**
     * 重置seqId（用于获取历史消息数据等相关功能）
     *
     * @param recentlyMessage 最近一条消息
     */
    public static long initSeqId(ChatMessageV2PO recentlyMessage) {
        if (recentlyMessage == null) {
            return 1L;
        }
        // A null message or a seqId of zero or below both fall back to 1, so the result is always
        // at least 1.
        return recentlyMessage.getSeqId() > 0 ? recentlyMessage.getSeqId() : 1L;
    }

}
