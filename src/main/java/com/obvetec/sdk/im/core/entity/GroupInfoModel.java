/*
 * Gson-mapped record of a group: identity, name and cover, timestamps, role and in-group nickname,
 * the message option, notice, and posting and invite modes. SerializedName ties each field to a
 * snake_case key, while status and version bind under their own field names. Boxed Integer fields
 * stay null when their key is absent, unlike the int fields, which fall back to 0.
 */
package com.obvetec.sdk.im.core.entity;

import com.google.gson.annotations.SerializedName;

public class GroupInfoModel {

    @SerializedName("group_id")
    private String id;

    /**
     * The JSON key imid is read into appUserId, and toString prints it under that name.
     */
    @SerializedName("imid")
    private String appUserId;

    @SerializedName("group_name")
    private String groupName;

    @SerializedName("cover")
    private String cover;

    /**
     * Both timestamps are plain longs with no unit conversion, and an absent key leaves 0.
     */
    @SerializedName("create_time")
    private long createdAt;

    @SerializedName("update_time")
    private long updatedAt;

    //成员角色
    @SerializedName("role")
    private Integer role;

    //成员数量
    @SerializedName("member_count")
    private int memberCount;

    //消息免打扰
    @SerializedName("msg_setting")
    private Integer receiveMessageOption;

    //0表示已删除状态
    private int status;

    /**
     * groupRename is kept apart from groupName and has its own key, group_rename.
     */
    @SerializedName("group_rename")
    private String groupRename;

    //我在群内的昵称
    @SerializedName("nickname_in_group")
    private String nicknameInGroup;

    @SerializedName("notice")
    private String notice;

    /**
     * No SerializedName, so Gson matches the key version exactly.
     */
    private String version;

    /**
     * Boxed like role and msg_setting, so null can stand for a key the payload did not send, as
     * distinct from 0.
     */
    @SerializedName("banned_to_post")
    private Integer bannedToPost;

    @SerializedName("invite_mode")
    private Integer inviteMode;

    /**
     * Primitive int, so an absent create_type reads as 0, the same as an explicit 0.
     */
    @SerializedName("create_type")
    private int createType;

    public int getCreateType() {
        return createType;
    }

    public void setCreateType(int createType) {
        this.createType = createType;
    }

    /**
     * 正常群聊状态
     */
    public static final int GROUP_STATUS_NORMAL = 1;
    /**
     * 已删除群聊状态
     */
    public static final int GROUP_STATUS_DELETE = 0;


    /**
     * Gson uses a no-arg constructor when one exists, so field defaults are in place before keys
     * are filled in.
     */
    public GroupInfoModel() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAppUserId() {
        return appUserId;
    }

    public void setAppUserId(String appUserId) {
        this.appUserId = appUserId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * Returns null when the role key was absent; unboxing that into an int throws
     * NullPointerException.
     */
    public Integer getRole() {
        return role;
    }

    public void setRole(Integer role) {
        this.role = role;
    }

    public int getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(int memberCount) {
        this.memberCount = memberCount;
    }

    public Integer getReceiveMessageOption() {
        return receiveMessageOption;
    }

    public void setReceiveMessageOption(Integer receiveMessageOption) {
        this.receiveMessageOption = receiveMessageOption;
    }

    /**
     * Compare against GROUP_STATUS_NORMAL (1) and GROUP_STATUS_DELETE (0); with no status key the
     * value is 0, which equals the deleted status.
     */
    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getGroupRename() {
        return groupRename;
    }

    public void setGroupRename(String groupRename) {
        this.groupRename = groupRename;
    }

    public String getNicknameInGroup() {
        return nicknameInGroup;
    }

    public void setNicknameInGroup(String nicknameInGroup) {
        this.nicknameInGroup = nicknameInGroup;
    }

    public String getNotice() {
        return notice;
    }

    public void setNotice(String notice) {
        this.notice = notice;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Integer getBannedToPost() {
        return bannedToPost;
    }

    public void setBannedToPost(Integer bannedToPost) {
        this.bannedToPost = bannedToPost;
    }

    public Integer getInviteMode() {
        return inviteMode;
    }

    public void setInviteMode(Integer inviteMode) {
        this.inviteMode = inviteMode;
    }

    /**
     * Prints the fields up to version under the label QIMGroupInfo; bannedToPost, inviteMode and
     * createType are not included.
     */
    @Override
    public String toString() {
        return "QIMGroupInfo{" +
                "id='" + id + '\'' +
                ", appUserId='" + appUserId + '\'' +
                ", groupName='" + groupName + '\'' +
                ", cover='" + cover + '\'' +
                ", createdAt=" + createdAt +
                ", updatedAt=" + updatedAt +
                ", role=" + role +
                ", memberCount=" + memberCount +
                ", receiveMessageOption=" + receiveMessageOption +
                ", status=" + status +
                ", groupRename='" + groupRename + '\'' +
                ", nicknameInGroup='" + nicknameInGroup + '\'' +
                ", notice='" + notice + '\'' +
                ", version=" + version +
                '}';
    }
}
