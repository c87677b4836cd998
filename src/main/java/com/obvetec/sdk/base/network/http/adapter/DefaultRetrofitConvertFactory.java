/*
 * Serves as Retrofit's converter for every request and response body type, since neither factory
 * method ever declines a type. Requests are turned into JSON with ConvertGson and sent with their
 * JSON text attached. Replies are parsed into the common envelope, checked for code 200, then
 * bound to the declared type or replaced by an empty result. The response body is closed on every
 * path, including the ones that throw.
 */
package com.obvetec.sdk.base.network.http.adapter;

import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.obvetec.sdk.base.network.http.CommonResponseBodyDTO;
import com.obvetec.sdk.base.network.http.ContentType;
import com.obvetec.sdk.base.network.http.HttpUtils;
import com.obvetec.sdk.base.network.http.ObjectInstance;
import com.obvetec.sdk.base.network.http.WrapperRequestBody;
import com.obvetec.sdk.base.network.http.exception.ConvertResponseBodyResultException;
import com.obvetec.sdk.base.network.http.exception.HttpResponseException;
import com.obvetec.sdk.base.utils.ConvertGson;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Request bodies go out as JSON. Replies are read as the common envelope: a code other than 200
 * becomes HttpResponseException(code, msg), otherwise data is bound to the declared type.
 */
public class DefaultRetrofitConvertFactory extends Converter.Factory {

    private static final int SUCCESS_CODE = 200;

    @Override
    public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
        return new ResponseConverter(type);
    }

    @Override
    public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                          Annotation[] methodAnnotations, Retrofit retrofit) {
        return new RequestConverter();
    }

    private static final class RequestConverter implements Converter<Object, RequestBody> {
        @Override
        public RequestBody convert(Object value) {
            String json = ConvertGson.toJson(value);
            // The JSON text rides along so loggers can print it.
            return new WrapperRequestBody(json, RequestBody.create(ContentType.APPLICATION_JSON, json));
        }
    }

    private static final class ResponseConverter implements Converter<ResponseBody, Object> {
        private final Type type;
        private final Class<?> rawType;

        ResponseConverter(Type type) {
            this.type = type;
            // The raw class drives the empty-result and untyped cases. For List<Foo> it is List.
            this.rawType = TypeToken.get(type).getRawType();
        }

        @Override
        public Object convert(ResponseBody value) {
            try {
                CommonResponseBodyDTO dto = HttpUtils.responseValue(value);
                if (dto.getCode() != SUCCESS_CODE) {
                    // The server's code and message reach the caller as the call's error.
                    throw new HttpResponseException(dto.getCode(), dto.getMsg());
                }
                JsonElement data = dto.getData();
                // A missing data field and an explicit JSON null are treated the same way.
                if (data == null || data.isJsonNull()) {
                    return emptyResult();
                }
                // An untyped call only needs to know that it succeeded.
                if (rawType == Object.class) {
                    return ObjectInstance.INSTANCE;
                }
                Object result;
                try {
                    // Binding failures are rethrown with the target type and the cause's message.
                    result = ConvertGson.fromJson(data, type);
                } catch (RuntimeException e) {
                    throw new ConvertResponseBodyResultException("data does not fit " + type + ": " + e.getMessage());
                }
                if (result == null) {
                    return emptyResult();
                }
                return result;
            } finally {
                value.close();
            }
        }

        /**
         * Rx streams take no null, so missing data becomes the shared marker object or an empty
         * list; any other type cannot be made up and fails.
         */
        private Object emptyResult() {
            if (rawType == Object.class) {
                return ObjectInstance.INSTANCE;
            }
            // Matches only supertypes of ArrayList that are collections, such as List, Collection
            // or ArrayList itself. Iterable, Set and LinkedList fall through and fail.
            if (rawType.isAssignableFrom(ArrayList.class) && Collection.class.isAssignableFrom(rawType)) {
                return new ArrayList<>();
            }
            // For example, a declared String or model type with no data ends the call with this
            // error.
            throw new ConvertResponseBodyResultException("no data for " + type);
        }
    }
}
