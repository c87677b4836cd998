/*
 * Declares keyword searches over sessions, contacts, groups and group members, each result
 * delivered as a Single. SearchServiceImpl implements it by filtering rows from the local
 * database.
 */
package com.obvetec.sdk.im.service.inter;

import com.obvetec.sdk.im.database.po.ContactPO;
import com.obvetec.sdk.im.database.po.GroupInfoPo;
import com.obvetec.sdk.im.database.po.GroupMemberJoinResult;
import com.obvetec.sdk.im.database.po.SessionMsgPo;
import com.obvetec.sdk.im.service.mdoel.GroupContactListBean;

import io.reactivex.rxjava3.core.Single;

import java.util.List;
import java.util.Map;

public interface SearchService {
    Single<List<SessionMsgPo>> getSessionList(String keyword);

    /**
     * Keys of the map are the first-letter buckets produced by DataGroupUtils.
     */
    Single<Map<String, List<ContactPO>>> getContactListGroupByFirstLetter(String keyword);

    Single<List<ContactPO>> getContactListGroup(String keyword);

    /**
     * Returns one group's contacts grouped by letter, together with a flat select list.
     */
    Single<GroupContactListBean> getContactListGroupByFirstLetterInGroup(String groupHxId, String keyword);

    Single<List<GroupInfoPo>> getGroupList(String keyword);

    /**
     * 只支持群组成员
     */
    Single<List<GroupMemberJoinResult>> getGroupMemberList(String groupId, boolean excludeMe,String keyword);

    /**
     * 只支持群组成员
     */
    Single<List<GroupMemberJoinResult>> getRemovableGroupMemberList(String groupHxId, String keyword);

}
