/*
 * Retrofit declarations for the friend endpoints under api_chat/friend. They cover searching by
 * account, sending, accepting and refusing friend requests, listing friends and pending requests,
 * and fetching one contact's details. Each call yields an RxJava Single that emits the decoded
 * response once or fails. Search, accept and refuse send form-encoded fields, while the others
 * send a request body serialized by Retrofit's converter.
 */
package com.obvetec.sdk.im.repository.remote;

import com.obvetec.sdk.im.repository.model.ApplyListModel;
import com.obvetec.sdk.im.repository.model.ApplyResultModel;
import com.obvetec.sdk.im.repository.model.ContactDto;
import com.obvetec.sdk.im.repository.model.ContactListModel;
import com.obvetec.sdk.im.repository.model.SearchModel;
import com.obvetec.sdk.im.repository.params.GetContactParams;
import com.obvetec.sdk.im.repository.params.QueryContactInfoPrams;

import io.reactivex.rxjava3.core.Single;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * Accept and refuse are typed Single<Object>, so callers get an untyped decoded body. The add and
 * applyList calls take raw Maps, so their keys are not checked at compile time.
 */
public interface RemoteContactRepository {

    /**
     * -搜索联系人
     */
    @FormUrlEncoded
    @POST("api_chat/friend/search")
    Single<SearchModel> search(@Field("account") String account);

    /**
     * -发起验证请求
     */
    @POST("api_chat/friend/add")
    Single<ApplyResultModel> add(@Body Map param);

    /**
     * - 批准添加好友
     */
    @FormUrlEncoded
    @POST("api_chat/friend/accept")
    Single<Object> applyAccept(@Field("id") String id);

    /**
     * - 拒绝添加好友
     */
    @FormUrlEncoded
    @POST("api_chat/friend/refuse")
    Single<Object> applyRefuse(@Field("id") String id);

    /**
     * 查询联系人
     */
    @POST("api_chat/friend/list")
    Single<ContactListModel> queryFriendList(@Body GetContactParams getContactParams);


    /**
     * 好友申请列表
     */
    @POST("api_chat/friend/applyList")
    Single<ApplyListModel> queryApplyFriendList(@Body Map params);

    /**
     * 查询用户信息
     */
    @POST("api_chat/friend/friendDetails")
    Single<ContactDto> queryContactInfo(@Body QueryContactInfoPrams queryContactInfoPrams);

}
