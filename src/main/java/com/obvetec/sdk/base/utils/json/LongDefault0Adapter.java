/*
 * Gson adapter pair for Long fields: deserialization maps an empty string, "null" or "NULL" to 0
 * and otherwise parses the element as a long. Serialization writes values back as JSON numbers.
 */
package com.obvetec.sdk.base.utils.json;

import android.text.TextUtils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;

/**
 * Reads empty or "null" strings as 0.
 */
public class LongDefault0Adapter implements JsonSerializer<Long>, JsonDeserializer<Long> {
    @Override
    public Long deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // If getAsString throws, the empty catch swallows it, so the element still gets a chance
        // at the getAsLong parse below.
        try {
            if (TextUtils.equals(json.getAsString(), "")) {
                return Long.valueOf(0L);
            }
            if (TextUtils.equals(json.getAsString(), "null")) {
                return Long.valueOf(0L);
            }
            if (TextUtils.equals(json.getAsString(), "NULL")) {
                return Long.valueOf(0L);
            }
        } catch (Exception e) {
        }
        // A string "42" becomes 42. A quoted non-integer such as "abc" raises
        // NumberFormatException, which is wrapped in JsonSyntaxException so Gson reports it as a
        // parse error.
        try {
            return Long.valueOf(json.getAsLong());
        } catch (NumberFormatException e) {
            throw new JsonSyntaxException(e);
        }
    }

    @Override
    public JsonElement serialize(Long src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src);
    }
}
