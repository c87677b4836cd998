/*
 * Mutable holder of applyId, imid and subType with a no-arg constructor and plain getters and
 * setters; the fields are protected, so subclasses can reach them directly.
 */
package com.obvetec.sdk.im.core.entity;

public class BroadcastFriendModel {

    protected String applyId;
    protected String imid;
    protected int subType;

    public BroadcastFriendModel() {
    }

    public String getApplyId() {
        return applyId;
    }

    public void setApplyId(String applyId) {
        this.applyId = applyId;
    }

    public String getImid() {
        return imid;
    }

    public void setImid(String imid) {
        this.imid = imid;
    }

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }
}
