/*
 * Gson-mapped record of one member in a group, with role and status constants and a display-name
 * rule. Only createdAt, updatedAt and nicknameInGroup have SerializedName keys; groupId, imid,
 * role, nickname, avatar, status and version bind under their field names.
 */
package com.obvetec.sdk.im.core.entity;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class GroupMemberInfoModel {

    /**
     * 群创建者成员角色
     */
    public static final int ROLE_CREATOR = 3;
    /**
     * 管理员成员角色
     */
    public static final int ROLE_MANAGER = 2;
    /**
     * 普通成员角色
     */
    public static final int ROLE_NORMAL = 1;

    /**
     * 正常群成员状态
     */
    public static final int MEMBER_STATUS_NORMAL = 1;
    /**
     * 已删除群成员状态
     */
    public static final int MEMBER_STATUS_DELETE = 0;


    private String groupId;

    private String imid;

    //成员加入时间
    @SerializedName("create_time")
    private long createdAt;

    /**
     * Holds ROLE_NORMAL 1, ROLE_MANAGER 2 or ROLE_CREATOR 3; a missing key gives 0, which matches
     * none of them.
     */
    private int role;

    private String nickname;

    private String avatar;

    //状态
    private int status;

    //更新时间
    @SerializedName("update_time")
    private long updatedAt;

    @SerializedName("nickname_in_group")
    private String nicknameInGroup;

    /**
     * Deprecated, yet still read under the key version and printed by toString.
     */
    @Deprecated
    private String version;

    public GroupMemberInfoModel() {
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getImid() {
        return imid;
    }

    public void setImid(String imid) {
        this.imid = imid;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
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

    /**
     * Compare with MEMBER_STATUS_NORMAL (1) and MEMBER_STATUS_DELETE (0); a missing key reads as
     * 0.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getNicknameInGroup() {
        return nicknameInGroup;
    }

    public void setNicknameInGroup(String nicknameInGroup) {
        this.nicknameInGroup = nicknameInGroup;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * 显示名
     */
    public String getShowName() {
        // TextUtils.isEmpty treats null and "" alike, so a nicknameInGroup of "" with a nickname
        // of "abc" returns "abc"; the nickname returned may itself be null.
        if (!TextUtils.isEmpty(nicknameInGroup)) {
            return nicknameInGroup;
        } else {
            return nickname;
        }
    }

    /**
     * The label prints imid as appUserId and avatar as head, so the log text differs from the
     * field names and JSON keys.
     */
    @Override
    public String toString() {
        return "QIMGroupMemberInfo{" +
                "groupId='" + groupId + '\'' +
                ", appUserId='" + imid + '\'' +
                ", createdAt=" + createdAt +
                ", role=" + role +
                ", nickname='" + nickname + '\'' +
                ", head='" + avatar + '\'' +
                ", status=" + status +
                ", updatedAt=" + updatedAt +
                ", nicknameInGroup='" + nicknameInGroup + '\'' +
                ", version='" + version + '\'' +
                '}';
    }
}
