package com.obvetec.school.http.service.inter;

import com.obvetec.sdk.im.database.po.GroupMemberJoinResult;

import io.reactivex.rxjava3.core.Single;

import java.util.List;

/**
 * This returns the members of a class group, filtered by the role code in type.
 */
public interface IUserGroupService {
    /**
     *
     * @param groupId 班级群id
     * @param type 0所有成员 1老师 2学生
     */
    Single<List<GroupMemberJoinResult>> getClassGroupListByRole(String groupId, int type);
}
