/*
 * Holds the bookkeeping fields shared by database entities: a delete flag, server create and
 * update times, a pending-sync flag and a local update time. Subclasses extend reset to clear
 * their own fields after calling it.
 */
package com.obvetec.sdk.im.database.po;

public abstract class BaseColumn {
     private int deleteStatus;//是否删除，0--未删除  1--已删除
    private long imCreateTime;//创建时间（后台返回）
    private long imUpdateTime;//更新时间（后台返回）
    private int syncStatus;//同步状态 0--无需同步，1--待同步
    private long updateTime;//SDK更新时间（本地）


    public int getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(int syncStatus) {
        this.syncStatus = syncStatus;
    }

    public long getImUpdateTime() {
        return imUpdateTime;
    }

    public void setImUpdateTime(long imUpdateTime) {
        this.imUpdateTime = imUpdateTime;
    }

    public int getDeleteStatus() {
        return deleteStatus;
    }

    public void setDeleteStatus(int deleteStatus) {
        this.deleteStatus = deleteStatus;
    }

    public long getImCreateTime() {
        return imCreateTime;
    }

    public void setImCreateTime(long imCreateTime) {
        this.imCreateTime = imCreateTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * Returns every field to its zero value, so a reused instance carries nothing over from its
     * previous use.
     */
    public void reset() {
        deleteStatus = 0;
        imCreateTime = 0L;
        imUpdateTime = 0L;
        syncStatus = 0;
        updateTime = 0L;
    }
}
