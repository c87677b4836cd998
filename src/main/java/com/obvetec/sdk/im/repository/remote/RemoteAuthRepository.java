/*
 * Declares one Retrofit POST to api/common/createToken that emits the returned token as a single
 * UploadTokenDTO.
 */
package com.obvetec.sdk.im.repository.remote;

import com.obvetec.sdk.im.core.upload.UploadTokenDTO;

import io.reactivex.rxjava3.core.Single;

import retrofit2.http.POST;

public interface RemoteAuthRepository {

    /**
     * 获取七牛token
     *
     */
    @POST("api/common/createToken")
    Single<UploadTokenDTO> getQiNiuToken();

}
