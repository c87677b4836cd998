/*
 * Declares the login, password-reset, SMS-code and token-refresh calls as Retrofit methods, which
 * AuthServiceImpl wraps with threading and local persistence. Two body styles are used: request
 * objects go through @Body, while send and refresh post form fields.
 */
package com.obvetec.school.http.repository.remote;

import com.obvetec.school.base.model.RefreshModel;
import com.obvetec.school.http.repository.model.MyLoginInfoModel;
import com.obvetec.school.request.AccountLoginRequest;
import com.obvetec.school.request.ForgetRequest;
import com.obvetec.school.request.MobileLoginRequest;

import io.reactivex.rxjava3.core.Single;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The relative paths resolve against the Retrofit base URL; refresh sends the stored refresh token
 * as the refresh_token form field and returns a RefreshModel that AuthServiceImpl writes back
 * locally.
 */
public interface RemoteAuthRepository {
    /**
     * 登录
     *
     * @param mobileLoginRequest
     * @return
     */
    @POST("api_school/login/mobileLogin")
    Single<MyLoginInfoModel> login(@Body MobileLoginRequest mobileLoginRequest);

    /**
     * 账号密码登录
     *
     * @param accountLoginRequest
     * @return
     */
    @POST("api_school/login/accountLogin")
    Single<MyLoginInfoModel> accountLogin(@Body AccountLoginRequest accountLoginRequest);

    /**
     * 重置登录密码
     *
     * @param forgetRequest
     * @return
     */
    @POST("api_school/login/forget")
    Single<Object> forget(@Body ForgetRequest forgetRequest);

    /**
     * 发送短信验证码
     *
     * @param mobile
     * @param type
     * @return
     */
    @POST("api_school/verification_code/send")
    @FormUrlEncoded
    Single<Object> send(@Field("mobile") String mobile, @Field("type") int type);

    /**
     * 刷新token
     *
     * @param refreshToken
     */
    @POST("api_school/token/refresh")
    @FormUrlEncoded
    Single<RefreshModel> refresh(@Field("refresh_token") String refreshToken);

}
