/*
 * Room converter pair that stores a SyncMessageSectionPO as a String via toDBValue() and rebuilds
 * it with the String constructor; the two methods share one name and differ only by parameter
 * type.
 */
package com.obvetec.sdk.im.database.converter;

import androidx.room.TypeConverter;

import com.obvetec.sdk.im.database.po.SyncMessageSectionPO;

public class SyncMessageSectionConverter {
    @TypeConverter
    public SyncMessageSectionPO sourceContentToModel(String content) {
        return new SyncMessageSectionPO(content);
    }

    @TypeConverter
    public String sourceContentToModel(SyncMessageSectionPO content) {
        return content.toDBValue();
    }
}
