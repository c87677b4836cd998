/*
 * Login result contract: tokens plus the user profile and the MQTT connection info.
 */
package com.obvetec.sdk.im.repository.model;

public interface ILoginModel {

    String getAccessToken();

    String getRefreshToken();

    UserModel getUserInfo();

    MqttInfo getMqttInfo();
}
