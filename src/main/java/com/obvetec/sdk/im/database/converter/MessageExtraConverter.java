package com.obvetec.sdk.im.database.converter;

import android.text.TextUtils;

import androidx.room.TypeConverter;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obvetec.sdk.base.utils.LogUtils;
import com.obvetec.sdk.im.core.entity.msg.MessageExtra;

/**
 * 消息附加信息
 * <p>
 * A MessageExtra is stored as JSON text: {"type": concrete class name, "data": its fields}. The
 * class name is kept because the subclasses (card, mention, combine...) share one column.
 */
public class MessageExtraConverter {
    private static final String KEY_TYPE = "type";
    private static final String KEY_DATA = "data";

    private final Gson gson = new Gson();

    @TypeConverter
    public String extraToContent(MessageExtra extra) {
        if (extra == null) {
            return null;
        }
        JsonObject content = new JsonObject();
        content.addProperty(KEY_TYPE, extra.getClass().getName());
        content.add(KEY_DATA, gson.toJsonTree(extra));
        return content.toString();
    }

    /**
     * Empty text gives no extra. Text that cannot be read back (unknown class, broken JSON) is
     * logged and also gives no extra, so one bad row does not break a whole message list.
     */
    @TypeConverter
    public MessageExtra contentToExtra(String content) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        try {
            JsonObject object = JsonParser.parseString(content).getAsJsonObject();
            Class<?> type = Class.forName(object.get(KEY_TYPE).getAsString());
            if (!MessageExtra.class.isAssignableFrom(type)) {
                LogUtils.e("MessageExtraConverter", "不是消息附加信息类型: " + type.getName());
                return null;
            }
            JsonElement data = object.get(KEY_DATA);
            return (MessageExtra) gson.fromJson(data, type);
        } catch (Exception e) {
            LogUtils.e("MessageExtraConverter", "解析消息附加信息失败: " + e.getMessage());
            return null;
        }
    }
}
