/*
 * Answers keyword searches over the local user database. Each query runs inside a Single on the
 * repository's query scheduler and delivers its result on the Android main thread. Contact
 * searches load contact rows from the contact DAO and drop those whose show name lacks the
 * keyword. Member searches do the same on joined member rows and can also drop the local user.
 * Removable-member search chooses which roles to load from the local user's own role in the group.
 * The filters edit the loaded lists in place, so the contact and member searches return the DAO
 * lists with entries removed.
 */
package com.obvetec.sdk.im.service.impl;

import android.text.TextUtils;

import com.obvetec.sdk.base.utils.CollectionUtils;
import com.obvetec.sdk.im.IMSdkManager;
import com.obvetec.sdk.im.core.entity.GroupMemberInfoModel;
import com.obvetec.sdk.im.database.LocalDBManager;
import com.obvetec.sdk.im.database.client.QIMUserRepository;
import com.obvetec.sdk.im.database.dao.GroupMemberDao;
import com.obvetec.sdk.im.database.po.ContactPO;
import com.obvetec.sdk.im.database.po.GroupContactPO;
import com.obvetec.sdk.im.database.po.GroupInfoPo;
import com.obvetec.sdk.im.database.po.GroupMemberJoinResult;
import com.obvetec.sdk.im.database.po.SessionMsgPo;
import com.obvetec.sdk.im.module.group.ServiceUtils;
import com.obvetec.sdk.im.service.inter.SearchService;
import com.obvetec.sdk.im.service.mdoel.GroupContactListBean;
import com.obvetec.sdk.im.service.utils.DataGroupUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SearchServiceImpl implements SearchService {


    @Override
    public Single<List<SessionMsgPo>> getSessionList(String keyword) {
        QIMUserRepository userCacheManager = LocalDBManager.getInstance().getUserRepository();

        return Single.just(null);
    }

    @Override
    public Single<Map<String, List<ContactPO>>> getContactListGroupByFirstLetter(String keyword) {
        QIMUserRepository userCacheManager = LocalDBManager.getInstance().getUserRepository();
        // Grouping into the letter map happens inside the callable, so it also runs on the query
        // scheduler rather than the main thread.
        return Single.fromCallable(() -> DataGroupUtils.contactGroupByFirstLetter(_getContactList(userCacheManager, keyword))
                ).subscribeOn(userCacheManager.queryScheduler())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Single<List<ContactPO>> getContactListGroup(String keyword) {
        QIMUserRepository userCacheManager = LocalDBManager.getInstance().getUserRepository();
        return Single.fromCallable(() -> _getContactList(userCacheManager, keyword)
                ).subscribeOn(userCacheManager.queryScheduler())
                .observeOn(AndroidSchedulers.mainThread());


    }

    @Override
    public Single<GroupContactListBean> getContactListGroupByFirstLetterInGroup(String groupHxId, String keyword) {
        QIMUserRepository userCacheManager = LocalDBManager.getInstance().getUserRepository();
        // The letter map and the select list are both built from the same keyword-filtered list,
        // so they always agree on which contacts matched.
        return Single.fromCallable(() -> {

            List<GroupContactPO> groupContactList = userCacheManager.getDataBase().contactDao()
                    .getGroupContactList(groupHxId, true);

            filterContact(groupContactList, keyword);

            GroupContactListBean bean = new GroupContactListBean();
            bean.setData(DataGroupUtils.contactGroupByFirstLetter(groupContactList));
            List<ContactPO> list = new ArrayList<>();
            // Only contacts with a non-empty group id go to the select list. For example, if three
            // contacts pass the filter and one has a group id, the map holds three and the select
            // list holds one.
            for (GroupContactPO contact : groupContactList) {
                if (!TextUtils.isEmpty(contact.getGroupId())) {
                    list.add(contact);
                }
            }
            bean.setSelectList(list);

            return bean;
        }).subscribeOn(userCacheManager.queryScheduler())
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Single<List<GroupInfoPo>> getGroupList(String keyword) {
        QIMUserRepository userRepository = LocalDBManager.getInstance().getUserRepository();
        return Single.just(null);
    }

    @Override
    public Single<List<GroupMemberJoinResult>> getGroupMemberList(String groupId, boolean excludeMe, String keyword) {
        QIMUserRepository userCacheManager = LocalDBManager.getInstance().getUserRepository();

        return Single.fromCallable(() -> {

            List<GroupMemberJoinResult> list = userCacheManager.getDataBase()
                    .groupMemberDao().getMemberJoinContactList(groupId);
            // excludeMe is passed as the filter's excludeOwner flag, so true also removes the row
            // whose IM id equals the local user's.
            filterGroupMember(list, excludeMe, keyword);
            return list;
        }).subscribeOn(userCacheManager.queryScheduler())
                .observeOn(AndroidSchedulers.mainThread());

    }

    @Override
    public Single<List<GroupMemberJoinResult>> getRemovableGroupMemberList(String groupHxId, String keyword) {
        QIMUserRepository userCacheManager = LocalDBManager.getInstance().getUserRepository();
        // The local IM id is read when the method is called, not when the Single is subscribed.
        String userCode = IMSdkManager.getInstance().getLocalUserRepository().getImId();
        return Single.fromCallable(() -> {
            GroupMemberDao dao = userCacheManager.getDataBase().groupMemberDao();
            GroupMemberJoinResult member = dao.getGroupMemberJoinResult(groupHxId, userCode);
            // A local user who has no member row in this group gets an empty list rather than an
            // error.
            if (member == null) {
                return new ArrayList<GroupMemberJoinResult>();
            }

            int role = member.getRole();
            List<GroupMemberJoinResult> list = new ArrayList<>();
            // A creator may remove managers and normal members, and a manager only normal members.
            // Any other role leaves the list empty, and the keyword filter then has nothing to do.
            if (role == GroupMemberInfoModel.ROLE_CREATOR) {
                list.addAll(dao.getMemberJoinContactListByRole(groupHxId, GroupMemberInfoModel.ROLE_MANAGER));
                list.addAll(dao.getMemberJoinContactListByRole(groupHxId, GroupMemberInfoModel.ROLE_NORMAL));

            } else if (role == GroupMemberInfoModel.ROLE_MANAGER) {
                list.addAll(dao.getMemberJoinContactListByRole(groupHxId, GroupMemberInfoModel.ROLE_NORMAL));
            }
            // Passing true drops the local user's own row as well as keyword misses.
            filterGroupMember(list,true,keyword);
            return list;
        }).subscribeOn(userCacheManager.queryScheduler())
                .observeOn(AndroidSchedulers.mainThread());
    }


    /**
     * An empty result skips filtering and is returned as is. Otherwise the same list object is
     * filtered and returned.
     */
    private static List<ContactPO> _getContactList(QIMUserRepository userCacheManager, String keyword) {
        List<ContactPO> list = userCacheManager.getDataBase().contactDao().getContactList(true);
        if (CollectionUtils.isEmpty(list)) {
            return list;
        }
        filterContact(list, keyword);
        return list;
    }

    /**
     * Removes each contact whose show name fails ServiceUtils.containKeyword, in place through the
     * iterator, so the list must support Iterator.remove. A null keyword means no filtering and
     * leaves the list untouched.
     */
    private static <T extends ContactPO> void filterContact(List<T> filterList, String keyword) {
        if (keyword == null) {
            return;
        }
        for (Iterator<T> iterator = filterList.iterator(); iterator.hasNext(); ) {
            ContactPO contact = iterator.next();
            if (!ServiceUtils.containKeyword(contact.getShowName(), keyword)) {
                iterator.remove();
            }
        }
    }
    /**
     * Runs only when there is a keyword or the local user must be excluded. The keyword test comes
     * first and continue skips the owner test, so one element is never removed twice, which the
     * iterator would reject.
     */
    private static void filterGroupMember(List<GroupMemberJoinResult> removeAbleMemberList,
                                                 boolean excludeOwner,
                                                 String keyword) {
        if (keyword != null || excludeOwner) {

            // The local IM id is fetched once per call, not once per member.
            String userCode = IMSdkManager.getInstance()
                    .getLocalUserRepository().getImId();
            for (Iterator<GroupMemberJoinResult> iterator = removeAbleMemberList.iterator();
                 iterator.hasNext(); ) {

                GroupMemberJoinResult member = iterator.next();
                if (keyword != null && !ServiceUtils.containKeyword(member.getShowName(), keyword)) {
                    iterator.remove();
                    continue;
                }
                if (excludeOwner && TextUtils.equals(member.getImId(), userCode)) {
                    iterator.remove();
                }

            }
        }

    }
}
