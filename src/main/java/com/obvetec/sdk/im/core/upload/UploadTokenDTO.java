package com.obvetec.sdk.im.core.upload;

import com.google.gson.annotations.SerializedName;

/**
 * Upload token from api/common/createToken: the storage upload token and the folder it allows.
 */
public class UploadTokenDTO {

    @SerializedName("token")
    private String token;

    @SerializedName("folder")
    private String folder;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }
}
