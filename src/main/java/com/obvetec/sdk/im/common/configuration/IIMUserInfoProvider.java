/*
 * Extends the user info provider with one more host URL getter.
 */
package com.obvetec.sdk.im.common.configuration;

public interface IIMUserInfoProvider extends IMUserInfoProvider {
    String getJHttpHostUrl();

}
