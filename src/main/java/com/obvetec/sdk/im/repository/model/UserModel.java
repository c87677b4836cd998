package com.obvetec.sdk.im.repository.model;

import com.google.gson.annotations.SerializedName;

/**
 * The logged-in user's profile (user_info of the login response). Apps extend it with their own
 * fields; a subclass must not declare fields with these JSON names again.
 */
public class UserModel {

    @SerializedName("account")
    private String account;

    @SerializedName("imid")
    private String imid;

    @SerializedName("nickname")
    private String nickname;

    @SerializedName("avatar")
    private String avatar;

    @SerializedName("mobile")
    private String mobile;

    public String getAccount() {
        return account;
    }

    public String getImid() {
        return imid;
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

    public String getMobile() {
        return mobile;
    }
}
