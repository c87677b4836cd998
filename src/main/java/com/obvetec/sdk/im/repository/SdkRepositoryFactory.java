/*
 * Singleton factory, created lazily through its holder class, that hands out remote API services.
 * Auth and contact services go through the main Retrofit client and the MQTT service through the
 * MQTT client. Because BaseRetrofitClient caches proxies, repeated calls return the same object
 * until release().
 */
package com.obvetec.sdk.im.repository;

import com.obvetec.sdk.im.repository.remote.RemoteAuthRepository;
import com.obvetec.sdk.im.repository.remote.RemoteContactRepository;
import com.obvetec.sdk.im.repository.remote.RemoteMqttRepository;

public class SdkRepositoryFactory {


    public static class SdkRepositoryFactoryInstance {
        private static SdkRepositoryFactory instance = new SdkRepositoryFactory();
    }
    public static SdkRepositoryFactory getInstance() {
        return SdkRepositoryFactoryInstance.instance;
    }

    public RemoteAuthRepository getAuthRepository(){
        return BaseRetrofitClient.getInstance().createService(RemoteAuthRepository.class);
    }

    public RemoteContactRepository getRemoteContactRepository(){
        return BaseRetrofitClient.getInstance().createService(RemoteContactRepository.class);
    }


    public RemoteMqttRepository getRemoteMqttRepository(){
        return BaseRetrofitClient.getInstance().createMqttApiService(RemoteMqttRepository.class);
    }

}
