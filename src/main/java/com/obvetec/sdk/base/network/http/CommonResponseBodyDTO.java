package com.obvetec.sdk.base.network.http;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

/**
 * Envelope of every server reply: {"code": 200, "msg": "...", "data": ...}. Code 200 means
 * success; data is kept as raw JSON until the caller binds it to its own type.
 */
public class CommonResponseBodyDTO {

    private int code;
    private String msg;
    private JsonElement data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public JsonElement getData() {
        return data;
    }

    /**
     * A text payload is stored as a JSON string; null leaves data out.
     */
    public void setData(String data) {
        this.data = data == null ? null : new JsonPrimitive(data);
    }
}
