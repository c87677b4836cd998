/*
 * Room entity row for one friend application in apply_friends. Server data enters through
 * copyFrom, which overwrites the application fields on a new or existing object. The local
 * bookkeeping columns (sync_status, delete_status, update_time) change only through their setters,
 * so they survive a refresh from the server. Room fills a mix of public fields and private fields
 * with accessors.
 */
package com.obvetec.sdk.im.database.po;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import com.obvetec.sdk.im.repository.model.ApplyFriendModel;

/**
 * 好友申请
 * <p>
 * One row per applicant (imid), so a synced application replaces the stored one.
 * status: 1 pending, 2 agreed, 3 refused.
 */
@Entity(tableName = "apply_friends", indices = {@Index(value = "imid", unique = true)})
public class ApplyFriendPo {
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    private Long id;
    @ColumnInfo(name = "applierUserId")
    public String applierUserId;
    @ColumnInfo(name = "reason")
    public String reason;
    @ColumnInfo(name = "status")
    public int status;
    @ColumnInfo(name = "nickname")
    public String nickname;
    @ColumnInfo(name = "avatar")
    public String avatar;
    @ColumnInfo(name = "imid")
    public String imid;
    @ColumnInfo(name = "apply_id")
    public String applyId;
    @ColumnInfo(name = "from_type")
    public int fromType;
    @ColumnInfo(name = "sync_status")
    private int syncStatus;//同步状态 0--无需同步，1--待同步
    @ColumnInfo(name = "im_create_time")
    private long imCreateTime;//申请时间（后台返回）
    @ColumnInfo(name = "im_update_time")
    private long imUpdateTime;//更新时间（后台返回）
    @ColumnInfo(name = "delete_status")
    private int deleteStatus;//是否删除，0--未删除  1--已删除
    @ColumnInfo(name = "update_time")
    private long updateTime;//SDK更新时间（本地）

    // Room builds rows through this no-argument constructor and then sets each column.
    public ApplyFriendPo() {
    }

    /**
     * Takes the server's application; id and the local update time stay as they are.
     */
    public void copyFrom(ApplyFriendModel model) {
        // A null model throws NullPointerException on this first read, before any field is
        // written. Only server fields are overwritten, so syncStatus and deleteStatus also keep
        // their values, and a pending sync or a delete mark is not cleared by a refresh.
        applierUserId = model.applierUserId;
        reason = model.reason;
        status = model.status;
        nickname = model.nickname;
        avatar = model.avatar;
        imid = model.imid;
        applyId = model.applyId;
        fromType = model.fromType;
        // The create time is read through the model's getter, while the update time is read
        // straight from its field.
        imCreateTime = model.getCreateTime();
        imUpdateTime = model.updateTime;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getReason() {
        return reason;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getImid() {
        return imid;
    }

    public String getApplyId() {
        return applyId;
    }

    public int getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(int syncStatus) {
        this.syncStatus = syncStatus;
    }

    public long getImCreateTime() {
        return imCreateTime;
    }

    public void setImCreateTime(long imCreateTime) {
        this.imCreateTime = imCreateTime;
    }

    public long getImUpdateTime() {
        return imUpdateTime;
    }

    public void setImUpdateTime(long imUpdateTime) {
        this.imUpdateTime = imUpdateTime;
    }

    public int getDeleteStatus() {
        return deleteStatus;
    }

    public void setDeleteStatus(int deleteStatus) {
        this.deleteStatus = deleteStatus;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }
}
