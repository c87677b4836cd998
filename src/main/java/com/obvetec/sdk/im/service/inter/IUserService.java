/*
 * Declares account operations as Singles: nickname change, binding or unbinding an account by
 * type, and password change.
 */
package com.obvetec.sdk.im.service.inter;

import io.reactivex.rxjava3.core.Single;

public interface IUserService {
    Single<Object> modifyNickname(String nickname);
    Single<String> unbind(String type,String account);
    Single<Object> bind(String type,String account,String code,String token);
    Single<Object> editPassword(String oldPas, String newPas);
}
