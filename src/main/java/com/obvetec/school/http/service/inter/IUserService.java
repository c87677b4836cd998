/*
 * Declares the current user's account operations: profile reads and edits, mobile and school
 * binding, identity check, password change, school search, sharing and account cancellation.
 * UserServiceImpl implements it, caching some results locally; each call returns an RxJava Single.
 */
package com.obvetec.school.http.service.inter;

import com.obvetec.school.base.model.SchoolModel;
import com.obvetec.school.http.repository.model.MyUserModel;
import com.obvetec.school.module.login.entity.AvatarModel;
import com.obvetec.school.module.my.model.ShareModel;
import com.obvetec.school.request.BindSchoolRequest;
import com.obvetec.school.request.ModifyPasswordRequest;
import com.obvetec.school.request.UnbindRequest;

import io.reactivex.rxjava3.core.Single;

import java.util.List;

public interface IUserService {
    Single<Object> send(String avatar);

    Single<Object> setNickname(String value);

    Single<MyUserModel> info();

    Single<Object> bind(String mobile, String code);

    Single<Object> bindSchool(BindSchoolRequest bindSchoolRequest);

    Single<Object> identity(String identity_card_num,String name);

    Single<Object> unbind(UnbindRequest unbindRequest);

    Single<Object> editPassword(ModifyPasswordRequest modifyPasswordRequest);

    Single<List<SchoolModel>> getSchoolList(String name,String job_num);

    /**
     * type is sent alongside avatar, and the implementation caches the avatar from the returned
     * AvatarModel.
     */
    Single<AvatarModel> updateUserInfo(String avatar, int type);

    Single<ShareModel> shareInfo();

    Single<Object> cancelAccount(String code);
}
