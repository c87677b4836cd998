package com.obvetec.sdk.im.core.entity;

import com.obvetec.sdk.im.core.utils.Clones;

/**
 * What the IM client needs to log in: the user's identity, the MQTT broker URL
 * ("tcp://host:port"), the MQTT access key and the base URL of the MQTT-side HTTP API. The client
 * keeps its own clone, so later changes to the caller's object do not reach it.
 */
public class QIMLoginInfo implements Cloneable {

    private String userAccount;

    private String imid;

    private String nickname;

    private String avatar;

    private String hostUrl;

    private String accessKey;

    private String apiHostUrl;

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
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

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getHostUrl() {
        return hostUrl;
    }

    public void setHostUrl(String hostUrl) {
        this.hostUrl = hostUrl;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    public String getApiHostUrl() {
        return apiHostUrl;
    }

    public void setApiHostUrl(String apiHostUrl) {
        this.apiHostUrl = apiHostUrl;
    }

    /**
     * Every field is a String, so the shallow copy is fully independent.
     */
    @Override
    public QIMLoginInfo clone() {
        try {
            return (QIMLoginInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            return Clones.handleCloneException(QIMLoginInfo.class, e);
        }
    }
}
