/*
 * Room entity for one group member row, filled from the server's GroupMemberInfoModel. To reuse
 * one instance across a batch, call reset, then transform with the next model, then set
 * deleteStatus and updateTime, since transform fills only the server-side fields. id survives
 * reset, so code that reuses an instance must set or clear id before writing the next member, or
 * the write carries the previous member's primary key. getShowName picks the label shown for a
 * member.
 */
package com.obvetec.sdk.im.database.po;

import android.text.TextUtils;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import com.obvetec.sdk.im.core.entity.GroupMemberInfoModel;

/**
 * 群成员
 * <p>
 * One row per group_id and im_id, so writing a member again replaces the stored one. remark is
 * the member's nickname in the group. role: 1 normal, 2 manager, 3 creator.
 */
@Entity(tableName = "chat_group_members",
        indices = {@Index(value = {"group_id", "im_id"}, unique = true)})
public class GroupMemberPO {
    // Boxed so it can be null before the first insert, letting Room autogenerate it.
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    private Long id;
    // group_id together with im_id forms the unique key, so a member appears in each group at most
    // once.
    @ColumnInfo(name = "group_id")
    private String groupId;
    @ColumnInfo(name = "im_id")
    private String imId;
    @ColumnInfo(name = "nickname")
    private String nickname;
    @ColumnInfo(name = "avatar")
    private String avatar;
    @ColumnInfo(name = "remark")
    private String remark;
    // Stays 0 until transform or setRole runs, which is outside the 1 to 3 range of real roles.
    @ColumnInfo(name = "role")
    private int role;
    @ColumnInfo(name = "sdk_create_time")
    private long sdkCreateTime;//加入时间（后台返回）
    @ColumnInfo(name = "sdk_update_time")
    private long sdkUpdateTime;//更新时间（后台返回），用于比对群成员hash
    @ColumnInfo(name = "sdk_version")
    private String sdkVersion;
    @ColumnInfo(name = "delete_status")
    private int deleteStatus;//是否删除，0--未删除  1--已删除
    @ColumnInfo(name = "update_time")
    private long updateTime;//SDK更新时间（本地）

    public GroupMemberPO() {
    }

    /**
     * Clears every field except id, so one instance can be reused for the next member.
     */
    public void reset() {
        groupId = null;
        imId = null;
        nickname = null;
        avatar = null;
        remark = null;
        role = 0;
        sdkCreateTime = 0L;
        sdkUpdateTime = 0L;
        sdkVersion = null;
        // transform leaves deleteStatus and updateTime alone, so without these two resets a reused
        // instance would carry the previous member's deleted flag and local time into the next
        // row.
        deleteStatus = 0;
        updateTime = 0L;
    }

    /**
     * Fills the member from the server model; deleteStatus and updateTime are left to the caller.
     */
    public void transform(GroupMemberInfoModel model) {
        // Overwrites all nine fields unconditionally, so a null in the model replaces whatever the
        // instance held before.
        groupId = model.getGroupId();
        imId = model.getImid();
        nickname = model.getNickname();
        avatar = model.getAvatar();
        remark = model.getNicknameInGroup();
        role = model.getRole();
        sdkCreateTime = model.getCreatedAt();
        sdkUpdateTime = model.getUpdatedAt();
        sdkVersion = model.getVersion();
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getImId() {
        return imId;
    }

    public void setImId(String imId) {
        this.imId = imId;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public long getSdkCreateTime() {
        return sdkCreateTime;
    }

    public void setSdkCreateTime(long sdkCreateTime) {
        this.sdkCreateTime = sdkCreateTime;
    }

    public long getSdkUpdateTime() {
        return sdkUpdateTime;
    }

    public void setSdkUpdateTime(long sdkUpdateTime) {
        this.sdkUpdateTime = sdkUpdateTime;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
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

    /**
     * The nickname in the group when set, else the nickname.
     */
    public String getShowName() {
        // TextUtils.isEmpty treats null and "" alike: a remark of "" falls back to the nickname,
        // and when both are null the result is null.
        if (!TextUtils.isEmpty(remark)) {
            return remark;
        }
        return nickname;
    }
}
