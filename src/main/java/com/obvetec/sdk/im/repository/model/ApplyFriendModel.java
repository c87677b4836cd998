package com.obvetec.sdk.im.repository.model;

import com.google.gson.annotations.SerializedName;

/**
 * One friend application from api_chat/friend/applyList. Like the other list models here, the
 * fields are public and Gson fills them from snake_case keys. status follows ApplyFriendStatus and
 * fromType follows FromType.
 */
public class ApplyFriendModel {

    @SerializedName("apply_id")
    public String applyId;

    @SerializedName("applier_user_id")
    public String applierUserId;

    /**
     * IM id of the other side of the application.
     */
    @SerializedName("imid")
    public String imid;

    @SerializedName("nickname")
    public String nickname;

    @SerializedName("avatar")
    public String avatar;

    @SerializedName("reason")
    public String reason;

    @SerializedName("status")
    public int status;

    @SerializedName("from_type")
    public int fromType;

    @SerializedName("create_time")
    public long createTime;

    @SerializedName("update_time")
    public long updateTime;

    public long getCreateTime() {
        return createTime;
    }
}
