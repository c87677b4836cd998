/*
 * Holds the three string fields of a friend-application payload read by Gson, each bound to a
 * snake_case JSON key through @SerializedName. A Java field can be renamed without changing the
 * JSON it reads, but the annotation strings must match the incoming keys.
 */
package com.obvetec.sdk.im.module.contact.entity;

import com.google.gson.annotations.SerializedName;

public class BroadcastApplyContent {

    @SerializedName("apply_id")
    protected String applyId;

    @SerializedName("from_id")
    protected String fromId;

    @SerializedName("to_imid")
    protected String toImid;

    public String getApplyId() {
        return applyId;
    }

    public void setApplyId(String applyId) {
        this.applyId = applyId;
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public String getToImid() {
        return toImid;
    }

    public void setToImid(String toImid) {
        this.toImid = toImid;
    }
}
