/*
 * Login response model that Gson fills by matching the snake_case JSON keys named in each
 * @SerializedName annotation. The access token, refresh token, user info and MQTT info are exposed
 * through the ILoginModel overrides. School info and the web site have accessors of their own.
 */
package com.obvetec.school.http.repository.model;

import com.google.gson.annotations.SerializedName;
import com.obvetec.sdk.im.repository.model.ILoginModel;
import com.obvetec.sdk.im.repository.model.MqttInfo;

public class MyLoginInfoModel implements ILoginModel {
    /**
     * Gson matches the annotated key rather than the Java name, so renaming a field keeps parsing
     * working as long as the annotation keeps the key.
     */
    @SerializedName("access_token")
    private String accessToken;

    @SerializedName("refresh_token")
    private String refreshToken;

    /**
     * This field is read through getUserInfo but written through setUserModel, so the names differ
     * between the two accessors.
     */
    @SerializedName("user_info")
    private MyUserModel userModel;

    @SerializedName("mqtt_info")
    private MqttInfo mqttInfo;

    @SerializedName("school_info")
    private SchoolInfoModel schoolInfoModel;

    @SerializedName("web_site")
    private String webSite;

    @Override
    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    @Override
    public String getRefreshToken() {
        return refreshToken;
    }

    @Override
    public MyUserModel getUserInfo() {
        return userModel;
    }

    public void setUserModel(MyUserModel userModel) {
        this.userModel = userModel;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    @Override
    public MqttInfo getMqttInfo() {
        return mqttInfo;
    }

    public void setMqttInfo(MqttInfo mqttInfo) {
        this.mqttInfo = mqttInfo;
    }

    public SchoolInfoModel getSchoolInfoModel() {
        return schoolInfoModel;
    }

    public void setSchoolInfoModel(SchoolInfoModel schoolInfoModel) {
        this.schoolInfoModel = schoolInfoModel;
    }

    public String getWebSite() {
        return webSite;
    }

    public void setWebSite(String webSite) {
        this.webSite = webSite;
    }

}
