/*
 * Maps one group to a row of tim_group_info, and the unique index on groupId stops two rows from
 * holding the same group. copy fills the entity from a GroupInfoModel, including the SDK time and
 * version fields inherited from BaseSdkColumn, and leaves id untouched. reset clears the fields
 * back to defaults. getShowName prefers the local rename over the group name.
 */
package com.obvetec.sdk.im.database.po;

import android.text.TextUtils;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

import com.obvetec.sdk.im.core.entity.GroupInfoModel;

@Entity(tableName = "tim_group_info"
        , indices = {@Index(value = "groupId", unique = true)})
public class GroupInfoPo extends BaseSdkColumn {
    // Room generates the id when it is null at insert. copy never sets it, so an existing row's id
    // survives a copy.
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    private Long id;
    @ColumnInfo(name = "groupId")
    private String groupId;
    @ColumnInfo(name = "name")
    private String name;
    @ColumnInfo(name = "type")
    private int type;
    @ColumnInfo(name = "cover")
    private String cover;
    @ColumnInfo(name = "memberCount")
    private int memberCount;
    @ColumnInfo(name = "receiveMessageOption")
    private int receiveMessageOption;//-1全部屏蔽，0.正常接受 ， 1.接受但是不提示 ， 2.自己发言接受回复(5,10,100,500,1000qq群) ， 3.自己发言不接受别人回复(5,10,100,500个qq群)
    @ColumnInfo(name = "nicknameInGroup")
    private String nicknameInGroup;
    @ColumnInfo(name = "groupRename")
    private String groupRename;
    @ColumnInfo(name = "notice")
    private String notice;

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
    // Null comes back as "", but getShowName below reads the field directly and can still return
    // null.
    public String getName() {
        return name == null ? "" : name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public int getType() {
        return type;
    }
    public void setType(int type) {
        this.type = type;
    }
    public String getCover() {
        return cover;
    }
    public void setCover(String cover) {
        this.cover = cover;
    }
    public int getMemberCount() {
        return memberCount;
    }
    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }
    public int getReceiveMessageOption() {
        return receiveMessageOption;
    }
    public void setReceiveMessageOption(int receiveMessageOption) {
        this.receiveMessageOption = receiveMessageOption;
    }
    // Same null-to-empty rule as getName.
    public String getGroupRename() { return groupRename == null ? "" : groupRename; }
    public void setGroupRename(String groupRename) { this.groupRename = groupRename; }
    public String getNicknameInGroup() { return nicknameInGroup; }
    public void setNicknameInGroup(String nicknameInGroup) { this.nicknameInGroup = nicknameInGroup; }

    public String getNotice() { return notice; }
    public void setNotice(String notice) { this.notice = notice; }

    // A non-empty groupRename wins, otherwise the raw name is returned. For example, rename "" and
    // name "Team" give "Team".
    public String getShowName(){
        if (!TextUtils.isEmpty(groupRename)) {
            return groupRename;
        }
        return name;
    }

    // Any type other than 0 counts as limited, and copy sets type from the model's create type.
    public boolean isLimitManagement() {
        return type != 0;
    }

    @Override
    public void reset() {
        super.reset();
        type = 0;
        name = null;
        groupId = null;
        cover = null;
        memberCount = 0;
        receiveMessageOption = 0;
        nicknameInGroup = null;
        groupRename = null;
        notice = null;
    }

    // Overwrites each mapped field from the model, so a null there clears the local value. The
    // exceptions are receiveMessageOption and nicknameInGroup, which keep their current values
    // when the model gives null. It does not call reset first and never touches id, deleteStatus
    // or the other BaseColumn fields.
    public void copy(GroupInfoModel groupInfo) {
        groupId = groupInfo.getId();
        name = groupInfo.getGroupName();
        type = groupInfo.getCreateType();
        cover = groupInfo.getCover();
        memberCount = groupInfo.getMemberCount();
        if (groupInfo.getReceiveMessageOption()!=null){
            receiveMessageOption = groupInfo.getReceiveMessageOption().intValue();
        }
        if (groupInfo.getNicknameInGroup()!=null){
            nicknameInGroup = groupInfo.getNicknameInGroup();
        }
        groupRename = groupInfo.getGroupRename();
        notice = groupInfo.getNotice();
        setSdkCreateTime(groupInfo.getCreatedAt());
        setSdkUpdateTime(groupInfo.getUpdatedAt());
        setSdkVersion(groupInfo.getVersion());
    }
}
