package com.obvetec.sdk.im.core.network.mqtt.reponse;

import com.google.gson.JsonElement;
import com.google.gson.annotations.SerializedName;
import com.obvetec.sdk.im.core.code.RemoteCode;

/**
 * One message from the server, decoded from the JSON
 * {code, time, req_id, action, qos, extra, data, msg}. extra stays a raw JsonElement (null when
 * absent); data is the text of the data field.
 */
public class SocketResponse {

    @SerializedName("code")
    private int code;

    @SerializedName("time")
    private long time;

    @SerializedName("req_id")
    private int reqId;

    @SerializedName("action")
    private int action;

    @SerializedName("qos")
    private int qos;

    @SerializedName("extra")
    private JsonElement extra;

    @SerializedName("data")
    private String data;

    @SerializedName("msg")
    private String msg;

    /**
     * Only code 200 (RemoteCode.CODE_OK) counts as success.
     */
    public boolean isSuccess() {
        return code == RemoteCode.CODE_OK;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getReqId() {
        return reqId;
    }

    public void setReqId(int reqId) {
        this.reqId = reqId;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public int getQos() {
        return qos;
    }

    public void setQos(int qos) {
        this.qos = qos;
    }

    public JsonElement getExtra() {
        return extra;
    }

    public void setExtra(JsonElement extra) {
        this.extra = extra;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
