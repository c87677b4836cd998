/*
 * Declares the authentication calls: token refresh, code sending, account or mobile login and
 * password reset, each as an RxJava Single; both logins yield a MyLoginInfoModel.
 */
package com.obvetec.school.http.service.inter;

import com.obvetec.school.http.repository.model.MyLoginInfoModel;
import com.obvetec.school.request.AccountLoginRequest;
import com.obvetec.school.request.ForgetRequest;
import com.obvetec.school.request.MobileLoginRequest;

import io.reactivex.rxjava3.core.Single;

import retrofit2.http.FormUrlEncoded;

public interface IAuthService {
    Single<String> refresh();

    @FormUrlEncoded
    Single<Object> send(String mobile, int type);

    Single<MyLoginInfoModel> accountLogin(AccountLoginRequest accountLoginRequest);

    Single<MyLoginInfoModel> login(MobileLoginRequest loginRequest);

    Single<Object> forget(ForgetRequest forgetRequest);
}
