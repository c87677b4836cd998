package com.obvetec.sdk.im.database.dao;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Query;

import com.obvetec.sdk.im.database.po.GroupInfoPo;

import java.util.List;

/**
 * Groups live in tim_group_info. deleteByGroupId only marks a group deleted (deleteStatus 1); the
 * deleteReal methods remove rows. getGroupInfoById also returns marked rows, the lists do not.
 */
@Dao
public interface GroupInfoDao extends BaseColumnDao<GroupInfoPo> {

    @Query("SELECT * FROM tim_group_info WHERE groupId = :groupId LIMIT 1")
    GroupInfoPo getGroupInfoById(String groupId);

    /**
     * Stores the group's receive-message option (0 normal, above 0 muted).
     */
    @Query("UPDATE tim_group_info SET receiveMessageOption = :remindType WHERE groupId = :groupId")
    int updateGroupMsgRemindType(String groupId, int remindType);

    /**
     * Ordered by the server's group id, the order the group hash is built in.
     */
    @Query("SELECT * FROM tim_group_info WHERE deleteStatus = 0 ORDER BY groupId")
    List<GroupInfoPo> getGroupListAllOrderById();

    @Query("SELECT * FROM tim_group_info WHERE deleteStatus = 0 ORDER BY id")
    LiveData<List<GroupInfoPo>> getGroupListLiveData();

    @Query("UPDATE tim_group_info SET deleteStatus = 1 WHERE groupId = :groupId")
    int deleteByGroupId(String groupId);

    @Query("DELETE FROM tim_group_info WHERE groupId = :groupId")
    int deleteRealByGroupId(String groupId);

    @Query("DELETE FROM tim_group_info")
    int deleteRealAll();

    /**
     * Removes the groups a full refresh did not write, i.e. whose updateTime is not that
     * refresh's time.
     */
    @Query("DELETE FROM tim_group_info WHERE updateTime != :updateTime")
    int deleteRealAll(long updateTime);
}
