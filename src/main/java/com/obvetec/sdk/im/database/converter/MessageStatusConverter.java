/*
 * Lets Room store a MessageStatus as an int column: reading wraps the stored int with new
 * MessageStatus, and writing stores getValue().
 */
package com.obvetec.sdk.im.database.converter;

import androidx.room.TypeConverter;

import com.obvetec.sdk.im.database.po.MessageStatus;

/**
 * 消息状态
 */
public class MessageStatusConverter {
    @TypeConverter
    public MessageStatus sourceStatusToStatus(int status) {
        return new MessageStatus(status);
    }

    @TypeConverter
    public int sourceContentToModel(MessageStatus status) {
        return status.getValue();
    }
}
