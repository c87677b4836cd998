/*
 * Wraps each remote user-account call in RxJava scheduling. Every method takes the remote
 * repository from RepositoryFactory, runs the request on the io scheduler and delivers the result
 * on the Android main thread. setNickname, info, bind and updateUserInfo also move to the
 * computation scheduler first. There they write the result into MyLocalUserRepository or MMKV, so
 * the write is off the main thread and happens only after the server call succeeds. The returned
 * Singles do nothing until subscribed, and a failed request skips the local write and reaches the
 * subscriber as an error.
 */
package com.obvetec.school.http.service;

import com.obvetec.school.MyLocalUserRepository;
import com.obvetec.school.base.model.SchoolModel;
import com.obvetec.school.common.Constants;
import com.obvetec.school.http.repository.RepositoryFactory;
import com.obvetec.school.http.repository.model.MyUserModel;
import com.obvetec.school.http.service.inter.IUserService;
import com.obvetec.school.module.login.entity.AvatarModel;
import com.obvetec.school.module.my.model.ShareModel;
import com.obvetec.school.request.BindRequest;
import com.obvetec.school.request.BindSchoolRequest;
import com.obvetec.school.request.ModifyPasswordRequest;
import com.obvetec.school.request.UnbindRequest;
import com.obvetec.sdk.base.common.MMKVUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;

public class UserServiceImpl implements IUserService {

    /**
     * Passes the value straight to the repository's send and keeps no local state.
     */
    @Override
    public Single<Object> send(String avatar) {
        return RepositoryFactory.remoteUserRepository()
                .send(avatar)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }


    @Override
    public Single<Object> setNickname(String nickname) {
        return RepositoryFactory.remoteUserRepository()
                .setNickname(nickname)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .flatMap(o->{
                    // Reads the cached user, changes only the nickname and saves the whole model
                    // back, so the other cached fields stay as they were.
                    MyUserModel user = MyLocalUserRepository.getInstance().getUserInfo();
                    user.setNickname(nickname);
                    MyLocalUserRepository.getInstance().saveUser(user);
                    // Re-emits the server's response unchanged, so callers see the same value they
                    // would without the cache update.
                    return Single.just(o);
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Single<MyUserModel> info() {
        return RepositoryFactory.remoteUserRepository()
                .info()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .flatMap(item->{
                    // Every successful info call replaces the cached user with the server's model
                    // before the caller receives it.
                    MyLocalUserRepository.getInstance().saveUser(item);
                    return Single.just(item);
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Single<Object> bind(String mobile, String code) {
        // The repository takes a BindRequest object, so the two loose arguments are packed into
        // one here.
        BindRequest bindRequest = new BindRequest();
        bindRequest.setMobile(mobile);
        bindRequest.setCode(code);
        return RepositoryFactory.remoteUserRepository()
                .bind(bindRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .flatMap(item-> {
                    // Records the bound mobile under SP_LOGIN_ACCOUNT only after the server
                    // accepts the bind; an error skips this step.
                    MMKVUtils.instance().putStringValue(Constants.SP_LOGIN_ACCOUNT, mobile);
                    return Single.just(item);
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Single<Object> bindSchool(BindSchoolRequest bindRequest) {
        return RepositoryFactory.remoteUserRepository()
                .bindSchool(bindRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Single<Object> identity(String identity_card_num,String name) {
        // The repository takes name first, so the two arguments are passed in the reverse of this
        // method's own order.
        return RepositoryFactory.remoteUserRepository()
                .identity(name,identity_card_num)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Single<Object> unbind(UnbindRequest unbindRequest) {
        return RepositoryFactory.remoteUserRepository()
                .unbind(unbindRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Single<Object> editPassword(ModifyPasswordRequest modifyPasswordRequest) {
        return RepositoryFactory.remoteUserRepository()
                .editPassword(modifyPasswordRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Single<List<SchoolModel>> getSchoolList(String name,String job_num) {
        return RepositoryFactory.remoteUserRepository()
                .getSchoolList(name,job_num)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Single<AvatarModel> updateUserInfo(String avatar, int type) {
        // Both values go into one map under the keys "avatar" and "type", with the int boxed as an
        // Integer.
        HashMap<String, Object> params = new HashMap<>();
        params.put("avatar", avatar);
        params.put("type", type);
        return RepositoryFactory.remoteUserRepository()
                .updateUserInfo(params)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .flatMap(item->{
                    MyUserModel user = MyLocalUserRepository.getInstance().getUserInfo();
                    // The cached avatar comes from the server's AvatarModel, not from the
                    // argument, so the cache holds whatever value the server returned.
                    user.setAvatar(item.getAvatar());
                    MyLocalUserRepository.getInstance().saveUser(user);
                    return Single.just(item);
                })
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Single<ShareModel> shareInfo() {
        // The share-link request is sent with an empty parameter map.
        HashMap<String, Object> params = new HashMap<>();
        return RepositoryFactory.remoteUserRepository()
                .getShareLink(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Single<Object> cancelAccount(String code) {
        HashMap<String, Object> params = new HashMap<>();
        // The verification code is the only parameter, sent under the key "code".
        params.put("code", code);
        return RepositoryFactory.remoteUserRepository()
                .cancelAccount(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
