package com.obvetec.sdk.im.repository.model;

import com.google.gson.annotations.SerializedName;

/**
 * MQTT connection info from the login response (mqtt_info). url is the broker's host:port without
 * a scheme, token is the MQTT user name, and api_url is the base URL of the MQTT-side HTTP API.
 */
public class MqttInfo {

    @SerializedName("url")
    private String url;

    @SerializedName("token")
    private String token;

    @SerializedName("api_url")
    private String apiUrl;

    public String getUrl() {
        return url;
    }

    public String getToken() {
        return token;
    }

    /**
     * Replaced by the mqtt_token of a token refresh.
     */
    public void setToken(String token) {
        this.token = token;
    }

    public String getApiUrl() {
        return apiUrl;
    }
}
