/*
 * Reads a group's members for a given role from the local database and delivers them on the main
 * thread.
 */
package com.obvetec.school.http.service;

import com.obvetec.school.http.service.inter.IUserGroupService;
import com.obvetec.sdk.im.database.LocalDBManager;
import com.obvetec.sdk.im.database.po.GroupMemberJoinResult;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

public class UserGroupServiceImpl implements IUserGroupService {
    @Override
    public Single<List<GroupMemberJoinResult>> getClassGroupListByRole(String groupId, int type) {
        // fromCallable defers the query until subscription, runs it on an IO thread, and turns any
        // thrown exception into an error.
        return Single.fromCallable(() -> LocalDBManager.getInstance().groupMemberDao().getMemberJoinContactListByRole(groupId, type))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
