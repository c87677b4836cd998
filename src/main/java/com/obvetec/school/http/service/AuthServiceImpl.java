/*
 * Runs the login, password-reset, SMS-code and token-refresh requests, and for logins and refresh
 * persists the outcome before the subscriber sees it. Login chains make the network call on an IO
 * thread, switch to the computation scheduler to save login info, account, web site and login
 * time, then deliver on the main thread. refresh exchanges the stored refresh token for new tokens
 * and reports "true", or reports "false" at once when none is stored.
 */
package com.obvetec.school.http.service;

import android.text.TextUtils;

import com.obvetec.school.MyLocalUserRepository;
import com.obvetec.school.base.model.RefreshModel;
import com.obvetec.school.common.Constants;
import com.obvetec.school.http.repository.RepositoryFactory;
import com.obvetec.school.http.repository.model.MyLoginInfoModel;
import com.obvetec.school.http.service.inter.IAuthService;
import com.obvetec.school.request.AccountLoginRequest;
import com.obvetec.school.request.ForgetRequest;
import com.obvetec.school.request.MobileLoginRequest;
import com.obvetec.sdk.base.common.MMKVUtils;
import com.obvetec.sdk.base.utils.LogUtils;
import com.obvetec.sdk.base.utils.LoginTimePref;
import com.obvetec.sdk.im.repository.model.MqttInfo;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleSource;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class AuthServiceImpl implements IAuthService {

    private static final String TAG = "AuthServiceImpl";

    @Override
    public Single<MyLoginInfoModel> login(MobileLoginRequest mobileLoginRequest) {

        // Read when login is called, not at subscription, so later changes to the request object
        // do not alter the account saved afterwards.
        final String mobile = mobileLoginRequest.getMobile();
        return RepositoryFactory.remoteAuthRepository().login(mobileLoginRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .flatMap((Function<MyLoginInfoModel, SingleSource<? extends MyLoginInfoModel>>) myLoginInfoModel -> {
                    //保存登录信息到本地
                    MyLocalUserRepository.getInstance().saveLoinInfo(myLoginInfoModel);
                    //保存登录账号到本地
                    MMKVUtils.instance().putStringValue(Constants.SP_LOGIN_ACCOUNT, mobile);
                    // The web site from the login reply is stored under SP_INFORMATION_WEB_SITE;
                    // if any save in this block throws, the Single fails and the caller gets an
                    // error even though the server accepted the login.
                    String webSite = myLoginInfoModel.getWebSite();
                    LogUtils.d(TAG, "webSite = " + webSite);
                    MMKVUtils.instance().putStringValue(Constants.SP_INFORMATION_WEB_SITE, webSite);

                    // Stamps the login time last, after all other state is written, then re-emits
                    // the same model unchanged.
                    LoginTimePref.saveLoginTime();
                    return Single.just(myLoginInfoModel);
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Single<MyLoginInfoModel> accountLogin(AccountLoginRequest accountLoginRequest) {
        // Same flow as login, except the saved account is the account name instead of the mobile
        // number.
        final String account = accountLoginRequest.getAccount();
        return RepositoryFactory.remoteAuthRepository().accountLogin(accountLoginRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .flatMap((Function<MyLoginInfoModel, SingleSource<? extends MyLoginInfoModel>>) myLoginInfoModel -> {

                    //保存登录信息到本地
                    MyLocalUserRepository.getInstance().saveLoinInfo(myLoginInfoModel);

                    //保存登录账号到本地
                    MMKVUtils.instance().putStringValue(Constants.SP_LOGIN_ACCOUNT, account);

                    String webSite = myLoginInfoModel.getWebSite();
                    LogUtils.d(TAG, "webSite = " + webSite);
                    MMKVUtils.instance().putStringValue(Constants.SP_INFORMATION_WEB_SITE, webSite);

                    LoginTimePref.saveLoginTime();
                    return Single.just(myLoginInfoModel);
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Single<Object> forget(ForgetRequest forgetRequest) {
        return RepositoryFactory.remoteAuthRepository().forget(forgetRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Single<Object> send(String mobile, int type) {
        return RepositoryFactory.remoteAuthRepository().send(mobile,type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Single<String> refresh() {
        // The token is read once, when refresh is called; a Single kept and subscribed later still
        // uses this value.
        String refreshTk =   MyLocalUserRepository.getInstance().getRefreshToken();
        // A null or empty token skips the network entirely and yields "false"; a failed request
        // instead surfaces as an error, not "false".
        if (!TextUtils.isEmpty(refreshTk)){
            return RepositoryFactory.remoteAuthRepository().refresh(refreshTk)
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.computation())
                    .flatMap((Function<RefreshModel, SingleSource<? extends String>>) refreshModel -> {
                        // Stores the new tokens first, then updates the MQTT token only when the
                        // reply carries a non-empty one, leaving the saved MQTT info untouched
                        // otherwise.
                        MyLocalUserRepository.getInstance().updateToken(refreshModel);
                        //MQTT 的新Token
                        if (!TextUtils.isEmpty(refreshModel.getMqttToken())){
                            //更新
                            MqttInfo mqttInfo =  MyLocalUserRepository.getInstance().getMqttInfo();
                            mqttInfo.setToken(refreshModel.getMqttToken());
                            MyLocalUserRepository.getInstance().saveMqttInfo(mqttInfo);
                        }

                        LoginTimePref.saveLoginTime();

                        // The result is the text "true", not a boolean, so it must be compared as
                        // a string.
                        return Single.just("true");
                    })
                    .observeOn(AndroidSchedulers.mainThread());
        }else {
            // observeOn keeps delivery on the main thread in this branch too, matching the network
            // branch.
            return Single.just("false")
                    .observeOn(AndroidSchedulers.mainThread());
        }
    }
}
