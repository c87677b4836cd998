/*
 * Declares the apply_friends queries on top of the inherited insert and update methods; every read
 * here skips rows whose delete_status is not 0, while the writes touch rows whatever their
 * delete_status.
 */
package com.obvetec.sdk.im.database.dao;

import androidx.room.Dao;
import androidx.room.Query;

import com.obvetec.sdk.im.database.po.ApplyFriendPo;

import java.util.List;

@Dao
public interface ApplyFriendDao extends BaseColumnDao<ApplyFriendPo> {

    /**
     * Sets the status of every row with this imid, deleted or not, and returns how many rows
     * changed; 0 means no row had that imid.
     */
    @Query("UPDATE apply_friends set  status=:applyStatus where imid=:apply_user_id")
    int updateStatusByImid(String apply_user_id, int applyStatus);

    /**
     * 删除更新时间不等于 updateTime 的未处理好友申请
     *
     * @param updateTime
     */
    @Query("DELETE FROM apply_friends where update_time !=? and status=1")
    int clearAllExpire(long updateTime);

    /**
     * 删除实体
     *
     * @param imId
     */
    @Query("DELETE FROM apply_friends WHERE imid=?")
    int deleteRealById(String imId);

    /**
     * 根据状态获取申请列表
     *
     * @param apply_status
     */
    @Query("SELECT * FROM apply_friends WHERE status=? and delete_status = 0 order by id")
    List<ApplyFriendPo> getApplyListByStatus(int apply_status);

    /**
     * Returns all undeleted requests whatever their status, in ascending im_create_time order,
     * where the other list query orders by id.
     */
    @Query("SELECT * FROM apply_friends WHERE delete_status = 0 order by im_create_time")
    List<ApplyFriendPo> getApplyListAll();

    /**
     * 获取未读申请好友数量
     */
    @Query("SELECT count(imid) FROM apply_friends WHERE status = 1 and delete_status = 0")
    int getUnReadSize();

    /**
     * Returns the undeleted status-1 row for this imid, or null when none matches; if several
     * match, only one is returned.
     */
    @Query("SELECT * FROM apply_friends WHERE imid=? AND status=1 AND delete_status=0")
    ApplyFriendPo getApplyNoneStatusByImId(String imId);
}
