package com.obvetec.school.base.model;

import com.google.gson.annotations.SerializedName;
import com.obvetec.sdk.im.repository.model.IAuthRefreshModel;

/**
 * Reply of the token refresh: a new token pair and, when the server issues one, a new MQTT token.
 */
public class RefreshModel implements IAuthRefreshModel {

    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("refresh_token")
    private String refreshToken;
    /**
     * Null or empty when the MQTT token was not renewed.
     */
    @SerializedName("mqtt_token")
    private String mqttToken;

    @Override
    public String getAccessToken() {
        return accessToken;
    }

    @Override
    public String getRefreshToken() {
        return refreshToken;
    }

    public String getMqttToken() {
        return mqttToken;
    }
}
