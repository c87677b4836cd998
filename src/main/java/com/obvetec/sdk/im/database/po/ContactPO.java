/*
 * Room entity row for one contact in the contact table, plus two derived display values.
 * copyFromContact turns a server ContactDto into a ContactPO with transform and copies its fields
 * onto this object, keeping the row id so the existing row is the one updated. getShowName and
 * getShowImId pick what lists show, falling back from remark to nickname and from show id to IM
 * id. accountStatus lives only in memory.
 */
package com.obvetec.sdk.im.database.po;

import android.text.TextUtils;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import com.obvetec.sdk.im.repository.model.ContactDto;

/**
 * 联系人
 * <p>
 * One row per im_id, so writing a contact again replaces the stored one.
 */
@Entity(tableName = "contact", indices = {@Index(value = "im_id", unique = true)})
public class ContactPO {
    // Boxed so a new contact can leave it null and let Room assign it on insert; copyFromContact
    // never touches it.
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    private Long id;
    @ColumnInfo(name = "remark")
    private String remark;
    @ColumnInfo(name = "head")
    private String head;
    @ColumnInfo(name = "nickname")
    private String nickname;
    @ColumnInfo(name = "im_id")
    private String imId;
    // Room stores the boolean columns as integers 0 and 1.
    @ColumnInfo(name = "is_friend")
    private boolean isFriend;
    @ColumnInfo(name = "is_dislike")
    private boolean isDislike;
    @ColumnInfo(name = "mobile")
    private String mobile;
    @ColumnInfo(name = "introduction")
    private String introduction;
    // updated_at is a separate column from im_update_time and update_time; copyFromContact fills
    // all three from the transformed contact.
    @ColumnInfo(name = "updated_at")
    private long updatedAt;
    @ColumnInfo(name = "show_id")
    private String showId;
    @ColumnInfo(name = "sync_status")
    private int syncStatus;//同步状态 0--无需同步，1--待同步
    @ColumnInfo(name = "im_create_time")
    private long imCreateTime;//创建时间（后台返回）
    @ColumnInfo(name = "im_update_time")
    private long imUpdateTime;//更新时间（后台返回）
    @ColumnInfo(name = "delete_status")
    private int deleteStatus;//是否删除，0--未删除  1--已删除
    @ColumnInfo(name = "update_time")
    private long updateTime;//SDK更新时间（本地）

    /**
     * Not stored: 1 marks an account the server reports as unusable.
     */
    @Ignore
    private int accountStatus;

    // Room uses this to create objects before filling in the columns.
    public ContactPO() {
    }

    /**
     * Takes every stored field of the server contact; id stays as it is.
     */
    public void copyFromContact(ContactDto dto) {
        // A null dto throws NullPointerException here, before any field changes. Copying field by
        // field, rather than using the transformed object, keeps this object's id and any
        // reference that callers hold.
        ContactPO source = dto.transform();
        remark = source.remark;
        head = source.head;
        nickname = source.nickname;
        imId = source.imId;
        isFriend = source.isFriend;
        isDislike = source.isDislike;
        mobile = source.mobile;
        introduction = source.introduction;
        updatedAt = source.updatedAt;
        showId = source.showId;
        syncStatus = source.syncStatus;
        imCreateTime = source.imCreateTime;
        imUpdateTime = source.imUpdateTime;
        deleteStatus = source.deleteStatus;
        // Unlike ApplyFriendPo.copyFrom, the local update time and the sync and delete marks are
        // taken from the transformed contact too, so whatever transform sets replaces the local
        // values.
        updateTime = source.updateTime;
        // Copied though not stored, so it stays on this object only; a row read back from the
        // database has 0.
        accountStatus = source.accountStatus;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getImId() {
        return imId;
    }

    public void setImId(String imId) {
        this.imId = imId;
    }

    public boolean isFriend() {
        return isFriend;
    }

    public void setFriend(boolean friend) {
        isFriend = friend;
    }

    public boolean isDislike() {
        return isDislike;
    }

    public void setDislike(boolean dislike) {
        isDislike = dislike;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getShowId() {
        return showId;
    }

    public void setShowId(String showId) {
        this.showId = showId;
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

    public int getAccountStatus() {
        return accountStatus;
    }

    public void setAccountStatus(int accountStatus) {
        this.accountStatus = accountStatus;
    }

    /**
     * The remark when set, else the nickname; never null, so lists can sort by it.
     */
    public String getShowName() {
        // TextUtils.isEmpty treats null and an empty string alike: remark "" with nickname "Li"
        // gives "Li", and both null give "".
        if (!TextUtils.isEmpty(remark)) {
            return remark;
        }
        return nickname == null ? "" : nickname;
    }

    /**
     * The account id shown to users; the IM id when the contact has none.
     */
    public String getShowImId() {
        // Unlike getShowName, this can return null when showId is empty and imId is null.
        if (!TextUtils.isEmpty(showId)) {
            return showId;
        }
        return imId;
    }
}
