/*
 * Process-wide cache of SimpleUserInfo entries keyed by IM id, used to resolve names, remarks,
 * avatars and group aliases without a database read on each lookup. The synchronous getters read
 * only the cache, except that the current user's entry is rebuilt from the local user repository.
 * The async getters return a hit at once. On a miss, they start a background database load that
 * writes into the cache, re-read the cache after 300 ms, and fail if the entry is still absent.
 * The refresh methods update entries from contact or group-member rows.
 */
package com.obvetec.sdk.im.service.cache;

import android.text.TextUtils;
import android.util.LruCache;

import com.obvetec.sdk.base.rx.CombineDispose;
import com.obvetec.sdk.base.rx.RxSingleObserver;
import com.obvetec.sdk.im.IMSdkManager;
import com.obvetec.sdk.im.common.utils.pingyin.Strings;
import com.obvetec.sdk.im.core.entity.GroupMemberInfoModel;
import com.obvetec.sdk.im.database.LocalDBManager;
import com.obvetec.sdk.im.database.client.QIMUserRepository;
import com.obvetec.sdk.im.database.po.ContactPO;
import com.obvetec.sdk.im.database.po.GroupMemberJoinResult;
import com.obvetec.sdk.im.repository.LocalUserRepository;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class UserCache {


    private final static UserCache INSTANCE = new UserCache();

    public static UserCache getInstance() {
        return INSTANCE;
    }

    private static final int MAX_SIZE = 300;//不一定命中


    /**
     * android.util.LruCache counts each entry as one by default, so this holds up to 300 users and
     * evicts the least recently used.
     */
    private LruCache<String, SimpleUserInfo> userCacheMap = new LruCache<String, SimpleUserInfo>(MAX_SIZE);

    private final CombineDispose combineDispose = new CombineDispose();

    public SimpleUserInfo getUserInfo(String imId) {
        if (Strings.isNullOrEmpty(imId)) {
            return null;
        }
        // The current user is answered through ensureSelf, which fills the entry from the local
        // user repository and skips the null-id check below.
        if (ensureSelf(imId)) {
            return userCacheMap.get(imId);
        }
        SimpleUserInfo simpleUserInfo = userCacheMap.get(imId);
        // An entry without an id counts as a miss.
        if (simpleUserInfo == null || simpleUserInfo.getImId() == null) {
            return null;
        }
        return simpleUserInfo;
    }

    /**
     * With IgnoreContactInfo false, an entry counts as a hit only if it already holds an alias for
     * groupId. A user cached from contacts alone is therefore a miss until the group data is
     * loaded.
     */
    public SimpleUserInfo getUserInfo(String groupId, String imId, boolean IgnoreContactInfo) {
        if (Strings.isNullOrEmpty(imId) || Strings.isNullOrEmpty(groupId)) {
            return null;
        }
        if (ensureSelf(imId)) {
            return userCacheMap.get(imId);
        }
        SimpleUserInfo simpleUserInfo = userCacheMap.get(imId);
        if (simpleUserInfo == null) {
            return null;
        }
        //存在没查询的情况
        if (!IgnoreContactInfo
                && !simpleUserInfo.containGroup(groupId)) {
            return null;
        }

        return simpleUserInfo;
    }

    /**
     * Returns at once on a cache hit. Otherwise it starts _asyncUserInfo, checks again after a
     * fixed 300 ms, and emits on the main thread or fails with a RuntimeException if the cache is
     * still empty.
     */
    public Single<SimpleUserInfo> asyncUserInfo(final String imId) {
        if (Strings.isNullOrEmpty(imId)) {
            return Single.error(new RuntimeException("找不到缓存"));//不命中
        }

        SimpleUserInfo simpleUserInfo = getUserInfo(imId);
        if (simpleUserInfo != null) {
            return Single.just(simpleUserInfo);
        }

        _asyncUserInfo(imId);

        // Nothing links the load's completion to this check, so a database read that takes longer
        // than 300 ms yields an error even if it later fills the cache.
        return Single.timer(300, TimeUnit.MILLISECONDS)//延时300ms判断
                .flatMap(it -> Single.fromCallable(() -> {
                    SimpleUserInfo _simpleUserInfo = getUserInfo(imId);
                    if (_simpleUserInfo == null) {
                        throw new RuntimeException("找不到缓存");//不命中
                    }
                    return _simpleUserInfo;
                }))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private void _asyncUserInfo(String imId) {
        // Task key for the per-user load; for example, imId "a" gives " s_a". The observer is
        // registered under the same key in combineDispose.
        String taskId = " s_" + imId;
        boolean disposable = combineDispose.isDispose(taskId);
        // A new load starts only when combineDispose reports this key as disposed; otherwise the
        // call starts nothing.
        if (disposable) {
            Single.fromCallable(() -> {
                ContactPO contactPO = LocalDBManager.getInstance().contactDao().getContactInfoByImId(imId);
                // A missing contact ends the load with an error, which goes to RxSingleObserver,
                // and leaves the cache unchanged.
                if (contactPO == null) {
                    throw new RuntimeException("联系人不存在");
                }
                refreshUser(contactPO);
                return "";
            }).subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .safeSubscribe(new RxSingleObserver<>(combineDispose, taskId));
        }
    }


    public Single<SimpleUserInfo> asyncUserGroupInfo(final String groupId, final String imId) {
        if (Strings.isNullOrEmpty(groupId)
                || Strings.isNullOrEmpty(imId)) {
            return Single.error(new RuntimeException("找不到缓存"));//不命中
        }
        SimpleUserInfo simpleUserInfo = getUserInfo(imId);
        // A hit requires the group alias, except for the current user, whose entry ensureSelf
        // keeps filled.
        if (simpleUserInfo != null && (simpleUserInfo.containGroup(groupId) || TextUtils.equals(imId, IMSdkManager.getCurrentIMId()))) {
            return Single.just(simpleUserInfo);
        }
        _asyncUserGroupInfo(groupId, imId);

        // The delayed recheck looks only at the per-user entry, so a cached contact without the
        // group alias is returned after the wait.
        return Single.timer(300, TimeUnit.MILLISECONDS)//延时300ms判断
                .flatMap(it -> Single.fromCallable(() -> {
                    SimpleUserInfo _simpleUserInfo = getUserInfo(imId);
                    if (_simpleUserInfo == null) {
                        throw new RuntimeException("找不到缓存");//不命中
                    }
                    return _simpleUserInfo;
                }))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }

    private void _asyncUserGroupInfo(String groupId, String imId) {
        // Group load key; for example, groupId "7" with imId "a" gives "g_7 s_a", distinct from
        // the plain user key " s_a", so the two loads are tracked separately.
        String task = "g_" + groupId + " s_" + imId;
        boolean disposable = combineDispose.isDispose(task);
        if (disposable) {
            Single.fromCallable(() -> {
                QIMUserRepository userRepository = LocalDBManager.getInstance().getUserRepository();
                // Seeds a missing entry from the contact row first, so the contact's shown id is
                // kept, since the group refresh does not set it.
                SimpleUserInfo simpleUserInfo = getUserInfo(imId);
                if (simpleUserInfo == null) {
                    ContactPO contactPO =
                            userRepository.getDataBase().contactDao()
                                    .getContactInfoByImId(imId);
                    if (contactPO != null) {
                        simpleUserInfo = new SimpleUserInfo();
                        simpleUserInfo.refresh(contactPO);
                        userCacheMap.put(imId, simpleUserInfo);
                    }
                }
                GroupMemberJoinResult groupMemberJoinResult
                        = userRepository.getDataBase().groupMemberDao().getGroupMemberJoinResult(groupId, imId);
                // Without a member row nothing more is written, and a contact-only entry put above
                // stays cached.
                if (groupMemberJoinResult == null) {
                    throw new RuntimeException("找不到该群员");//不命中
                }

                // A user who is neither cached nor a contact still gets an entry built only from
                // the member row.
                if (simpleUserInfo == null) {
                    simpleUserInfo = new SimpleUserInfo();
                }
                simpleUserInfo.refresh(groupMemberJoinResult);
                userCacheMap.put(imId, simpleUserInfo);
                return "";
            }).subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .safeSubscribe(new RxSingleObserver<>(combineDispose, task));
        }
    }

    public void clear() {
        combineDispose.disposeAll();
        // Disposes tracked loads and empties the cache in place.
        userCacheMap.evictAll();
    }

    /**
     * Adds the entry when absent, so a contact passed here becomes cacheable. The method is
     * synchronized with the other refresh methods.
     */
    public synchronized SimpleUserInfo refreshUser(ContactPO contactPO) {
        SimpleUserInfo simpleUserInfo = userCacheMap.get(contactPO.getImId());
        if (simpleUserInfo == null) {
            simpleUserInfo = new SimpleUserInfo();
            simpleUserInfo.setImId(contactPO.getImId());
            userCacheMap.put(contactPO.getImId(), simpleUserInfo);
        }
        simpleUserInfo.refresh(contactPO);
        return simpleUserInfo;
    }

    /**
     * Updates a cached entry in place; a new entry built here is returned but not put into the
     * cache.
     */
    public synchronized SimpleUserInfo refreshGroup(GroupMemberJoinResult groupMemberJoinResult) {
        SimpleUserInfo simpleUserInfo = userCacheMap.get(groupMemberJoinResult.getImId());
        if (simpleUserInfo == null) {
            simpleUserInfo = new SimpleUserInfo();
        }
        simpleUserInfo.refresh(groupMemberJoinResult);
        return simpleUserInfo;
    }

    /**
     * Only touches users already cached, so it never grows the cache.
     */
    public synchronized void refreshUserIfExist(ContactPO contactPO) {
        SimpleUserInfo simpleUserInfo = userCacheMap.get(contactPO.getImId());
        if (simpleUserInfo != null) {
            simpleUserInfo.refresh(contactPO);
        }
    }

    /**
     * Returns false when the local user repository is absent. For the current user, it creates or
     * updates the entry with the repository's nickname and avatar on every call, so those two
     * fields track the repository.
     */
    private boolean ensureSelf(String imId) {
        LocalUserRepository localUserRepository = IMSdkManager.getInstance().getLocalUserRepository();
        if (localUserRepository == null) {
            return false;
        }
        if (TextUtils.equals(imId, IMSdkManager.getCurrentIMId())) {
            SimpleUserInfo simpleUserInfo = userCacheMap.get(imId);
            if (simpleUserInfo == null) {
                simpleUserInfo = new SimpleUserInfo();
                simpleUserInfo.setImId(imId);
                simpleUserInfo.setNickname(localUserRepository.getNickName());
                simpleUserInfo.setAvatar(localUserRepository.getAvatar());
                userCacheMap.put(imId, simpleUserInfo);
            } else {
                simpleUserInfo.setNickname(localUserRepository.getNickName());
                simpleUserInfo.setAvatar(localUserRepository.getAvatar());
            }
            return true;
        }
        return false;
    }

    /**
     * Only updates aliases for groups the entry already holds, so members never loaded for that
     * group stay absent for it.
     */
    public synchronized void refreshGroupMemberByRemark(List<GroupMemberInfoModel> memberList) {
        for (GroupMemberInfoModel memberInfoModel : memberList) {
            SimpleUserInfo simpleUserInfo = userCacheMap.get(memberInfoModel.getImid());
            if (simpleUserInfo != null && simpleUserInfo.containGroup(memberInfoModel.getGroupId())) {
                simpleUserInfo.putAliasInGroup(memberInfoModel.getGroupId(), memberInfoModel.getNicknameInGroup());
            }
        }
    }
}
