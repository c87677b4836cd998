package com.obvetec.sdk.im.repository.model;

import com.google.gson.annotations.SerializedName;

/**
 * One hit of a friend search (api_chat/friend/search). The avatar arrives under "avatar"; the older
 * spelling "avater" is read as well.
 */
public class SearchContactModel {

    @SerializedName("imid")
    private String imid;

    @SerializedName("nickname")
    private String nickname;

    @SerializedName(value = "avatar", alternate = {"avater"})
    private String avater;

    public String getImid() {
        return imid;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvater() {
        return avater;
    }
}
