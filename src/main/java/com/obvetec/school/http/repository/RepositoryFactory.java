/*
 * Returns remote repository service objects by asking the shared BaseRetrofitClient singleton for
 * an implementation of each interface. Three of the four methods use createService. The attendance
 * repository uses createJService instead, so moving it to createService would change which client
 * call builds it.
 */
package com.obvetec.school.http.repository;

import com.obvetec.school.http.repository.remote.RemoteAttendRepository;
import com.obvetec.school.http.repository.remote.RemoteAuthRepository;
import com.obvetec.school.http.repository.remote.RemoteHomeWorkRepository;
import com.obvetec.school.http.repository.remote.RemoteUserRepository;
import com.obvetec.sdk.im.repository.BaseRetrofitClient;

public class RepositoryFactory {

    public static RemoteUserRepository remoteUserRepository() {
        return BaseRetrofitClient.getInstance()
                .createService(RemoteUserRepository.class);
    }

    public static RemoteAuthRepository remoteAuthRepository() {
        return BaseRetrofitClient.getInstance()
                .createService(RemoteAuthRepository.class);
    }

    public static RemoteHomeWorkRepository remoteHomeWorkRepository() {
        return BaseRetrofitClient.getInstance()
                .createService(RemoteHomeWorkRepository.class);
    }

    public static RemoteAttendRepository remoteAttendRepository() {
        // This is the only factory method that calls createJService rather than createService.
        return BaseRetrofitClient.getInstance()
                .createJService(RemoteAttendRepository.class);
    }
}
