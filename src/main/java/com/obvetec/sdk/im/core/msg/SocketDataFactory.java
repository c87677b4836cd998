/*
 * Converts socket payloads between readable text and the wire format, and parses decoded JSON into
 * a SocketResponse. encodeSocketText and decodeSocketText apply the same four steps in opposite
 * order, so text encoded by one is restored by the other. decodeSocketResponse works on text that
 * has already been decoded.
 */
package com.obvetec.sdk.im.core.msg;

import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obvetec.sdk.base.utils.ConvertGson;
import com.obvetec.sdk.im.common.utils.GzipUtils;
import com.obvetec.sdk.im.core.converter.DataSecurity;
import com.obvetec.sdk.im.core.network.mqtt.model.CommonRequest;
import com.obvetec.sdk.im.core.network.mqtt.reponse.SocketResponse;
import com.obvetec.sdk.im.core.utils.InternalLog;

/*
 *<p>
 *1、发送数据加密 -- gzip压缩 -- 加密 -- base64编码 -- gzip压缩
 *<br>服务端接收数据<br>
 *2、gzip解压缩 --  base64解码 -- 解密 -- gzip解压缩
 *</p>
 */
public class SocketDataFactory {
    public SocketDataFactory() {
    }

    public static byte[] encodeSocketText(CommonRequest request) {
        return encodeSocketText(request.toSourceSocketText());
    }

    /**
     * Each header field falls back to a default when it is absent or JSON null: action 0, code -1,
     * msg, req_id and qos empty, time 0, data empty. For example {"code":0,"req_id":"12"} yields
     * action 0, code 0, reqId 12, qos 0 and empty data.
     */
    public static SocketResponse decodeSocketResponse(String response) {
        String decodeText = null;
        try {
            if (InternalLog.isDebug()) {
                int length = response == null ? 0 : response.length();
                InternalLog.sDebug("服务端下发的数据长度:" + length);
            }
            // Kept in a local so the catch block can include the raw text in its message.
            decodeText = response;
            JsonObject object = ConvertGson.fromJson(response,JsonObject.class);
            JsonElement actionElement = object.get("action");
            int action = actionElement == null || actionElement.isJsonNull() ? 0 : actionElement.getAsInt();
            JsonElement codeElement = object.get("code");
            int code = codeElement == null || codeElement.isJsonNull() ? -1 : codeElement.getAsInt();
            JsonElement msgElement = object.get("msg");
            String msg = msgElement == null || msgElement.isJsonNull() ? "" : msgElement.getAsString();
            JsonElement reqIdElement = object.get("req_id");
            String reqId = reqIdElement == null || reqIdElement.isJsonNull() ? "" : reqIdElement.getAsString();
            JsonElement qosElement = object.get("qos");
            String qos = qosElement == null || qosElement.isJsonNull() ? "" : qosElement.getAsString();
            JsonElement timeElement = object.get("time");
            long time = timeElement == null || timeElement.isJsonNull() ? 0 : timeElement.getAsLong();
            JsonElement dataElement = object.get("data");
            // A primitive data value is taken as its string, while an object or array is kept as
            // its JSON text.
            String data = dataElement == null || dataElement.isJsonNull() ? ""
                    : dataElement.isJsonPrimitive() ? dataElement.getAsString() : dataElement.toString();
            object.remove("action");
            object.remove("code");
            object.remove("req_id");
            object.remove("time");
            object.remove("qos");
            SocketResponse socketResponse = new SocketResponse();
            socketResponse.setCode(code);
            socketResponse.setTime(time);
            // req_id and qos may arrive as numbers or strings; an empty value maps to 0, and a
            // non-numeric one throws NumberFormatException, which the catch wraps.
            socketResponse.setReqId(TextUtils.isEmpty(reqId) ? 0 : Integer.parseInt(reqId));
            socketResponse.setAction(action);
            socketResponse.setQos(TextUtils.isEmpty(qos) ? 0 : Integer.parseInt(qos));
            // extra is passed on as the raw JSON element, or null when absent; removing the other
            // keys above does not change it.
            socketResponse.setExtra(object.get("extra"));
            socketResponse.setData(data);
            socketResponse.setMsg(msg);
            return socketResponse;
        }catch (Exception e) {
            // Any exception is rethrown as a RuntimeException whose message holds the cause's
            // message and the raw response text.
            throw new RuntimeException("解析失败->"+e.getMessage()+"decodeText->"+decodeText,e);
        }
    }

    public static byte[] encodeSocketText(String socketText) {
        // String.getBytes here and new String in decodeSocketText use the platform default
        // charset, so both ends must share it for non-ASCII text to survive the round trip.
        return GzipUtils.compress(DataSecurity.base64EncodeToBytes(DataSecurity.encryptByAES(GzipUtils.compress(socketText.getBytes()))));
    }

    public static String decodeSocketText(byte[] compressedBytes) {
        return new String(GzipUtils.uncompress(DataSecurity.decryptByAESToBytes(DataSecurity.base64Decode(GzipUtils.uncompress(compressedBytes)))));
    }

}
