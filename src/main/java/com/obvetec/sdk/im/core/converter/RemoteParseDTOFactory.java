/*
 * Maps socket responses into typed objects, using a parser registered for the target type or,
 * failing that, a generic unwrapping of the response extra. Both parse overloads share the static
 * parserMap lookup, and only the Class overload wraps failures in RemoteDataParseException.
 */
package com.obvetec.sdk.im.core.converter;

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
     * Keyed by Class or generic Type; a missed lookup returns null, which sends parsing to
     * defaultParse.
     */
    private static Map<Type, Parser<?>> parserMap = new HashMap<>();

    public static <T> T parse(SocketResponse response, Class<T> classz) {
        try{
            Parser<T> parser = getParser(classz);
            if(parser == null){
                return defaultParse(response, classz);
            }
            return parser.parse(response);
        }catch (Exception e){
            throw new RemoteDataParseException(e);
        }
    }

    /**
     * Failures here propagate unwrapped, unlike in the Class overload.
     */
    public static <T> T parse(SocketResponse response, TypeToken<T> type) {
        Parser<T> parser = getParser(type.getType());
        if(parser == null){
            return RemoteParseDTOFactory.<T>defaultParse(response, type.getType());
        }
        return parser.parse(response);
    }


    /**
     * Handles three extra shapes. An object yields its own extra member, an array is mapped whole,
     * and anything else is read as a JSON string whose extra member is mapped.
     */
    private static <T> T defaultParse(SocketResponse response, Type type) {
        JsonElement extra = response.getExtra();
        if(extra.isJsonObject()){
            return ConvertGson.fromJson(((JsonObject)extra).get("extra"), type);
        }

        if(extra.isJsonArray()){
            return ConvertGson.fromJson(extra, type);
        }

        // convert data to json type
        JsonObject requestMessage = ConvertGson.fromJson(extra.getAsString(),JsonObject.class);

        return ConvertGson.fromJson(requestMessage.get("extra"),type);
    }

    private static<T>Parser<T> getParser(Type type){
        // Unchecked cast: the map holds no type link between key and parser, so each registration
        // must pair a type with a parser of that same type.
        return (Parser<T>) parserMap.get(type);
    }

    private static interface Parser<T>{

        T parse(SocketResponse response);
    }

    static class RemoteLastMessageResult{
        long time;
        List<RemoteSyncLastMessage> remoteSyncLastMessageList;
    }

    static class RemoteSyncLastMessage {
        String id;
        int type;
        Object lastMessage;
    }
}
