package com.obvetec.sdk.base.network.http;

import com.obvetec.sdk.base.utils.MD5Utils;
import com.obvetec.sdk.base.utils.RandomUtils;

/**
 * Form posted for a request: the JSON content, the time in seconds, a random nonce and a sign.
 * The nonce is drawn once per DTO; the sign is the MD5 of content + timestamp + nonce.
 */
public class CommonRequestParamDTO {

    private static final int NONCE_LENGTH = 16;

    private String content;
    private long timestamp;
    private final String nonce = RandomUtils.generateRandomString(NONCE_LENGTH);

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getNonce() {
        return nonce;
    }

    /**
     * Computed from the current fields, so it always matches what is sent.
     */
    public String getSign() {
        return MD5Utils.backMD5((content == null ? "" : content) + timestamp + nonce);
    }
}
