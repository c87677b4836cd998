/*
 * Turns the extra payload of a socket response into a typed object. It first looks up a per-type
 * Parser in a static map and otherwise falls back to a default Gson conversion that unwraps a
 * nested "extra" field. Both public parse overloads share that lookup and fallback; they differ in
 * how the target type is given and in how errors reach the caller.
 */
package com.obvetec.sdk.im.core.filter;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.obvetec.sdk.base.utils.ConvertGson;
import com.obvetec.sdk.im.core.caught.RemoteDataParseException;
import com.obvetec.sdk.im.core.network.mqtt.reponse.SocketResponse;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class RemoteParseDTOFactory {

    /**
     * Keyed by target Type; a type with no entry here is handled by defaultParse instead.
     */
    private static Map<Type, Parser<?>> parserMap = new HashMap<>();

    /**
     * Any exception from lookup or conversion, including Gson failures, is rethrown wrapped in
     * RemoteDataParseException, so callers deal with a single exception type.
     */
    public static <T> T parse(SocketResponse response, Class<T> classOfT) {
        try {
            Parser<T> parser = getParser(classOfT);
            if (parser == null) {
                return defaultParse(response, classOfT);
            }
            return parser.parse(response);
        } catch (Exception e) {
            throw new RemoteDataParseException(e);
        }
    }

    /**
     * Suited to generic targets such as a List of items, where a Class cannot carry the element
     * type; unlike the Class overload, exceptions here propagate unwrapped.
     */
    public static <T> T parse(SocketResponse response, TypeToken<T> typeToken) {
        Parser<T> parser = getParser(typeToken.getType());
        if (parser == null) {
            return defaultParse(response, typeToken.getType());
        }
        return parser.parse(response);
    }

    /**
     * Accepts three payload shapes. A JSON object must hold the value under its own "extra" key. A
     * JSON array is converted as it is. Anything else is read as a string holding JSON: for
     * example, the string {"extra":[1,2]} is parsed to an object, and its extra member [1,2] is
     * converted to the target type.
     */
    @SuppressWarnings("unchecked")
    private static <T> T defaultParse(SocketResponse response, Type type) {
        JsonElement extra = response.getExtra();
        if (extra.isJsonObject()) {
            return ConvertGson.fromJson(extra.getAsJsonObject().get("extra"), type);
        }
        if (extra.isJsonArray()) {
            return ConvertGson.fromJson(extra, type);
        }
        JsonObject asJsonObject = ConvertGson.fromJson(extra.getAsString(), JsonObject.class);
        return ConvertGson.fromJson(asJsonObject.get("extra"), type);
    }

    /**
     * The unchecked cast holds only if each map entry pairs a type with a Parser producing that
     * same type.
     */
    @SuppressWarnings("unchecked")
    private static <T> Parser<T> getParser(Type type) {
        return (Parser<T>) parserMap.get(type);
    }

    private interface Parser<T> {
        T parse(SocketResponse response);
    }

    static class RemoteLastMessageResult {
        long time;
        List<RemoteSyncLastMessage> remoteSyncLastMessageList;
    }

    static class RemoteSyncLastMessage {
        String id;
        int type;
        Object lastMessage;
    }

}
