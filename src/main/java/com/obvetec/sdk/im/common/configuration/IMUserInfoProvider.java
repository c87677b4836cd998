/*
 * Supplies the local user repository and the HTTP host URL.
 */
package com.obvetec.sdk.im.common.configuration;

import com.obvetec.sdk.im.repository.LocalUserRepository;

public interface IMUserInfoProvider {
    LocalUserRepository getLocalUserRepository();

    String getHttpHostUrl();

}
