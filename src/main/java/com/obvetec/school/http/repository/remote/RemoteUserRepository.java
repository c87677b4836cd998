/*
 * Declares the account endpoints: profile fetch, avatar and nickname changes, identity and code
 * checks, password edit, school lookup and binding, share link, account cancellation, and phone
 * bind or unbind. Each is a POST returning a Single, and each request either posts form fields,
 * takes a typed request object, or takes a raw Map through @Body.
 */
package com.obvetec.school.http.repository.remote;

import com.obvetec.school.base.model.SchoolModel;
import com.obvetec.school.http.repository.model.MyUserModel;
import com.obvetec.school.module.login.entity.AvatarModel;
import com.obvetec.school.module.my.model.ShareModel;
import com.obvetec.school.request.BindRequest;
import com.obvetec.school.request.BindSchoolRequest;
import com.obvetec.school.request.ModifyPasswordRequest;
import com.obvetec.school.request.UnbindRequest;

import io.reactivex.rxjava3.core.Single;

import java.util.List;
import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * send and updateUserInfo both target api_school/user/setAvatar: send posts a form-encoded avatar
 * field and leaves the reply as Object, while updateUserInfo posts whatever Map the caller builds
 * and converts the reply into an AvatarModel. info takes no parameters, so its POST carries no
 * fields.
 */
public interface RemoteUserRepository {

    /**
     * 获取用户信息
     *
     * @return
     */
    @POST("api_school/user/info")
    Single<MyUserModel> info();


    /**
     * 设置用户头像
     */
    @POST("api_school/user/setAvatar")
    @FormUrlEncoded
    Single<Object> send(@Field("avatar") String  avatar);

    /**
     * 更新用户头像
     */
    @POST("api_school/user/setAvatar")
    Single<AvatarModel> updateUserInfo(@Body Map map);

    /**
     * 设置昵称
     */
    @POST("api_school/user/setNickname")
    @FormUrlEncoded
    Single<Object> setNickname(@Field("nickname") String  nickname);

    /**
     * 校验身份
     */
    @POST("api_school/user/identity")
    @FormUrlEncoded
    Single<Object> identity(@Field("name") String name, @Field("identity_card_num") String identityCardNum);

    /**
     * 编辑密码
     */
    @POST("api_school/user/editPassword")
    Single<Object> editPassword(@Body ModifyPasswordRequest modifyPasswordRequest);


    /**
     * 获取学校
     */
    @POST("api_school/user/getSchoolList")
    @FormUrlEncoded
    Single<List<SchoolModel>> getSchoolList(@Field("name") String name,@Field("job_num") String job_num);

    /**
     * 绑定学校
     */
    @POST("api_school/user/bindSchool")
    Single<Object> bindSchool(@Body BindSchoolRequest bindSchoolRequest);

    /**
     * 获取邀请链接
     */
    @POST("api_school/app/getShareLink")
    Single<ShareModel> getShareLink(@Body Map map);


    /**
     * 注销账号
     */
    @POST("api_school/user/cancelAccount")
    Single<Object> cancelAccount(@Body Map map);

    /**
     * 解绑
     */
    @POST("api_school/user/unbind")
    Single<Object> unbind(@Body UnbindRequest unbindRequest);


    /**
     * 绑定
     */
    @POST("api_school/user/bind")
    Single<Object> bind(@Body BindRequest bindRequest);

    /**
     * 校验验证码
     */
    @POST("api_school/user/authCode")
    Single<Object> checkCode(@Body Map map);

}
