/*
 * Holds process-wide Retrofit clients that share the same timeouts (15 s connect, 30 s read and
 * write), converter and RxJava3 call adapter but differ in base URL and server interceptor. The
 * main client is built eagerly in the constructor; the MQTT and J clients are built lazily on
 * first use. Service proxies are cached in one map that all three create methods share. release()
 * drops the clients and the cache, so the next getInstance() rebuilds everything.
 */
package com.obvetec.sdk.im.repository;

import com.obvetec.sdk.base.network.http.adapter.DefaultRetrofitConvertFactory;
import com.obvetec.sdk.im.IMSdkManager;
import com.obvetec.sdk.im.common.configuration.IIMUserInfoProvider;
import com.obvetec.sdk.im.repository.interceptor.CatchExceptionInterceptor;
import com.obvetec.sdk.im.repository.interceptor.MqttServerInterceptor;
import com.obvetec.sdk.im.repository.interceptor.ServerInterceptor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;

public class BaseRetrofitClient {

    /**
     * It is volatile so that the double-checked getInstance never hands out a half-built instance.
     */
    private static volatile BaseRetrofitClient INSTANCE;
    private Retrofit mBaseApiRetrofit;
    private Retrofit mBaseJApiRetrofit;

    private Retrofit mMqttApiRetrofit;

    /**
     * Keyed only by interface class and shared by all three create methods, so whichever method
     * first creates an interface fixes that interface's base URL for the other two as well.
     */
    private Map<Class, Object> cacheService = new ConcurrentHashMap<>();


    /**
     * The host is read from the configuration here, so the SDK configuration must be set before
     * the first getInstance().
     */
    private BaseRetrofitClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .writeTimeout(30, TimeUnit.SECONDS)
                .addInterceptor(new CatchExceptionInterceptor())
                .addInterceptor(new ServerInterceptor());
        mBaseApiRetrofit = new Retrofit.Builder().client(builder.build())
                .baseUrl(IMSdkManager.getConfiguration().getUserProvider().getHttpHostUrl())
                .addConverterFactory(new DefaultRetrofitConvertFactory())
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .build();

    }

    public static BaseRetrofitClient getInstance() {
        if (INSTANCE == null) {
            synchronized (BaseRetrofitClient.class) {
                if (INSTANCE == null) {
                    INSTANCE = new BaseRetrofitClient();
                }
            }
        }
        return INSTANCE;
    }

    /**
     * Clears this instance's fields as well as the static reference, so any caller still holding
     * the old instance finds its clients null.
     */
    public static void release() {
        synchronized (BaseRetrofitClient.class) {
            if (INSTANCE != null) {
                INSTANCE.mBaseApiRetrofit = null;
                INSTANCE.mMqttApiRetrofit = null;
                if (INSTANCE.mBaseJApiRetrofit != null) {
                    INSTANCE.mBaseJApiRetrofit = null;
                }
                INSTANCE.cacheService.clear();
            }
            INSTANCE = null;
        }

    }

    public <T> T createService(Class<T> service) {
        Object object = cacheService.get(service);
        if (object == null) {
            Retrofit retrofit = mBaseApiRetrofit;
            // This is null only after release(). The call is then redirected to the current
            // singleton, building a new one if needed, and this stale instance's cache is
            // bypassed.
            if (retrofit == null) {
                return getInstance().createService(service);
            }
            object = retrofit.create(service);
            cacheService.put(service, object);
        }
        return (T) object;
    }

    /**
     * 得到mqtt相关服务
     */
    public <T> T createMqttApiService(Class<T> service) {
        Object object = cacheService.get(service);
        if (object == null) {
            object = getMqttApiRetrofit().create(service);
            cacheService.put(service, object);
        }
        return (T) object;
    }

    public <T> T createJService(Class<T> service) {
        Object object = cacheService.get(service);
        if (object == null) {
            object = getJApiRetrofit().create(service);
            cacheService.put(service, object);
        }
        return (T) object;
    }

    /**
     * Synchronized so that concurrent first calls build only one client. The base URL comes from
     * the login info, so login data must exist before the first MQTT service is made.
     */
    private synchronized Retrofit getMqttApiRetrofit() {
        if (mMqttApiRetrofit == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .addInterceptor(new CatchExceptionInterceptor())
                    .addInterceptor(new MqttServerInterceptor());
            mMqttApiRetrofit = new Retrofit.Builder().client(builder.build())
                    .baseUrl(IMSdkManager.getInstance().getLoginInfo().getApiHostUrl())
                    .addConverterFactory(new DefaultRetrofitConvertFactory())
                    .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                    .build();
        }
        return mMqttApiRetrofit;
    }

    private synchronized Retrofit getJApiRetrofit() {
        if (mBaseJApiRetrofit == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .addInterceptor(new CatchExceptionInterceptor())
                    .addInterceptor(new ServerInterceptor());
            // A provider implementing IIMUserInfoProvider supplies a separate J host. Otherwise
            // the J client uses the main HTTP host with the same interceptors, differing from the
            // main client only in identity.
            if (IMSdkManager.getConfiguration().getUserProvider() instanceof IIMUserInfoProvider) {
                mBaseJApiRetrofit = new Retrofit.Builder().client(builder.build())
                        .baseUrl(((IIMUserInfoProvider) IMSdkManager.getConfiguration().getUserProvider()).getJHttpHostUrl())
                        .addConverterFactory(new DefaultRetrofitConvertFactory())
                        .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                        .build();
            } else {

                mBaseJApiRetrofit = new Retrofit.Builder().client(builder.build())
                        .baseUrl(IMSdkManager.getConfiguration().getUserProvider().getHttpHostUrl())
                        .addConverterFactory(new DefaultRetrofitConvertFactory())
                        .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                        .build();
            }

        }
        return mBaseJApiRetrofit;
    }

}
