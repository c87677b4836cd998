package com.obvetec.sdk.im.repository.model;

import com.google.gson.annotations.SerializedName;
import com.obvetec.sdk.im.database.po.ContactPO;

/**
 * A contact as the server sends it (api_chat/friend/list items and friendDetails). An instance made
 * with new ContactDto() holds no id and no imid, which transform() carries over unchanged.
 */
public class ContactDto {

    @SerializedName("id")
    private Long id;

    @SerializedName("imid")
    private String imid;

    @SerializedName("nickname")
    private String nickname;

    @SerializedName("avatar")
    private String avatar;

    @SerializedName("remark")
    private String remark;

    @SerializedName("mobile")
    private String mobile;

    @SerializedName("introduction")
    private String introduction;

    @SerializedName("show_id")
    private String showId;

    /**
     * 1 when the contact is a friend of the current user.
     */
    @SerializedName("is_friend")
    private int isFriend;

    /**
     * 1 marks an account that no longer exists; such contacts are not stored.
     */
    @SerializedName("account_status")
    private int accountStatus;

    @SerializedName("delete_status")
    private int deleteStatus;

    @SerializedName("create_time")
    private long createTime;

    @SerializedName("update_time")
    private long updateTime;

    public Long getId() {
        return id;
    }

    public String getImid() {
        return imid;
    }

    public void setImid(String imid) {
        this.imid = imid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getRemark() {
        return remark;
    }

    public String getMobile() {
        return mobile;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getShowId() {
        return showId;
    }

    public boolean isFriend() {
        return isFriend == 1;
    }

    public int getAccountStatus() {
        return accountStatus;
    }

    public int getDeleteStatus() {
        return deleteStatus;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    /**
     * Builds a new row for the contact table. The local update stamps are set to now, so the row
     * counts as current.
     */
    public ContactPO transform() {
        long now = System.currentTimeMillis();
        ContactPO po = new ContactPO();
        po.setId(id);
        po.setImId(imid);
        po.setNickname(nickname);
        po.setHead(avatar);
        po.setRemark(remark);
        po.setMobile(mobile);
        po.setIntroduction(introduction);
        po.setShowId(showId);
        po.setFriend(isFriend == 1);
        po.setAccountStatus(accountStatus);
        po.setDeleteStatus(deleteStatus);
        po.setImCreateTime(createTime);
        po.setImUpdateTime(updateTime);
        po.setUpdatedAt(now);
        po.setUpdateTime(now);
        return po;
    }
}
