/*
 * Token pair from an auth refresh: a new access token and a new refresh token.
 */
package com.obvetec.sdk.im.repository.model;

public interface IAuthRefreshModel {
    String getAccessToken();

    String getRefreshToken();
}
