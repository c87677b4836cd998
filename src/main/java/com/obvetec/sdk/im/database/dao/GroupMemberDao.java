package com.obvetec.sdk.im.database.dao;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import com.obvetec.sdk.im.database.po.GroupMemberJoinResult;
import com.obvetec.sdk.im.database.po.GroupMemberPO;

import java.util.List;

/**
 * Group members live in chat_group_members. The join results add the viewer's contact row for
 * the same IM id (nickname, remark, head) as contact_name, contact_remark and contact_avatar.
 * The delete methods without "Real" only mark members deleted (delete_status 1); lists skip marked
 * members, the single-member join lookup does not.
 */
@Dao
public interface GroupMemberDao {

    /**
     * REPLACE: a member already stored for the same group and IM id is replaced.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertOrUpdate(GroupMemberPO groupMemberPO);

    /**
     * A page of live members in stored order.
     */
    @Query("SELECT m.id AS id, m.im_id AS imId, m.group_id AS groupId, m.nickname AS nickname, "
            + "m.avatar AS avatar, m.remark AS remark, m.role AS role, m.delete_status AS deleteStatus, "
            + "c.nickname AS contact_name, c.remark AS contact_remark, c.head AS contact_avatar "
            + "FROM chat_group_members AS m LEFT JOIN contact AS c ON c.im_id = m.im_id AND c.delete_status = 0 "
            + "WHERE m.group_id = :groupId AND m.delete_status = 0 ORDER BY m.id LIMIT :offset, :limit")
    List<GroupMemberJoinResult> getMemberJoinContactListLimit(String groupId, int offset, int limit);

    @Query("SELECT m.id AS id, m.im_id AS imId, m.group_id AS groupId, m.nickname AS nickname, "
            + "m.avatar AS avatar, m.remark AS remark, m.role AS role, m.delete_status AS deleteStatus, "
            + "c.nickname AS contact_name, c.remark AS contact_remark, c.head AS contact_avatar "
            + "FROM chat_group_members AS m LEFT JOIN contact AS c ON c.im_id = m.im_id AND c.delete_status = 0 "
            + "WHERE m.group_id = :groupId AND m.delete_status = 0 ORDER BY m.id")
    List<GroupMemberJoinResult> getMemberJoinContactList(String groupId);

    @Query("SELECT m.id AS id, m.im_id AS imId, m.group_id AS groupId, m.nickname AS nickname, "
            + "m.avatar AS avatar, m.remark AS remark, m.role AS role, m.delete_status AS deleteStatus, "
            + "c.nickname AS contact_name, c.remark AS contact_remark, c.head AS contact_avatar "
            + "FROM chat_group_members AS m LEFT JOIN contact AS c ON c.im_id = m.im_id AND c.delete_status = 0 "
            + "WHERE m.group_id = :groupId AND m.role = :role AND m.delete_status = 0 ORDER BY m.id")
    List<GroupMemberJoinResult> getMemberJoinContactListByRole(String groupId, int role);

    /**
     * Also finds a member marked deleted; callers check getDeleteStatus().
     */
    @Query("SELECT m.id AS id, m.im_id AS imId, m.group_id AS groupId, m.nickname AS nickname, "
            + "m.avatar AS avatar, m.remark AS remark, m.role AS role, m.delete_status AS deleteStatus, "
            + "c.nickname AS contact_name, c.remark AS contact_remark, c.head AS contact_avatar "
            + "FROM chat_group_members AS m LEFT JOIN contact AS c ON c.im_id = m.im_id AND c.delete_status = 0 "
            + "WHERE m.group_id = :groupId AND m.im_id = :imId LIMIT 1")
    GroupMemberJoinResult getGroupMemberJoinResult(String groupId, String imId);

    @Query("SELECT * FROM chat_group_members WHERE group_id = :groupId AND im_id = :imId AND delete_status = 0 LIMIT 1")
    GroupMemberPO getMemberInfoByImid(String groupId, String imId);

    /**
     * Live members ordered by IM id, the order the member hash is built in.
     */
    @Query("SELECT * FROM chat_group_members WHERE group_id = :groupId AND delete_status = 0 ORDER BY im_id")
    List<GroupMemberPO> getMemberListOrderByImid(String groupId);

    @Query("UPDATE chat_group_members SET remark = :remark WHERE group_id = :groupId AND im_id = :imId")
    int updateMemberInfoRemarkByImid(String remark, String groupId, String imId);

    /**
     * Copies a user's new nickname and avatar into every group they are in. Returns the rows
     * changed.
     */
    @Query("UPDATE chat_group_members SET nickname = :nickname, avatar = :avatar WHERE im_id = :imId")
    int updateMemberInfoByImid(String nickname, String avatar, String imId);

    @Query("UPDATE chat_group_members SET role = :role WHERE group_id = :groupId AND im_id = :imId")
    int updateRoleByImId(int role, String groupId, String imId);

    @Query("UPDATE chat_group_members SET delete_status = 1 WHERE group_id = :groupId AND im_id IN (:imIds)")
    int deleteMemberByIds(String groupId, String[] imIds);

    @Query("UPDATE chat_group_members SET delete_status = 1 WHERE group_id = :groupId")
    int deleteAllByGroupId(String groupId);

    @Query("DELETE FROM chat_group_members WHERE group_id = :groupId")
    int deleteRealAllByGroupId(String groupId);

    @Query("DELETE FROM chat_group_members")
    int deleteRealAll();

    /**
     * Removes the group's members a full member sync did not write, i.e. whose update_time is not
     * that sync's time.
     */
    @Query("DELETE FROM chat_group_members WHERE group_id = :groupId AND update_time != :updateTime")
    int deleteRealAll(String groupId, long updateTime);
}
