/*
 * Adds SDK create and update times and a version string to BaseColumn's bookkeeping; GroupInfoPo
 * fills them from the server model in its copy method.
 */
package com.obvetec.sdk.im.database.po;

/**
 * 有sdkversion字段的基类，用;来标识数据是否属于服务器
 * <p>
 * 说明：数据库各字段为空的时候，entity里都用null对外提供，与服务器传来的数据保持一致；后续再有业务特殊处理，再扩展
 */
public  class BaseSdkColumn  extends BaseColumn {
    private long sdkCreateTime;//创建时间（SDK插入时间，返回给APP）；
    private long sdkUpdateTime;//更新时间（SDK插入时间，返回给APP）；
    private String sdkVersion;//（后台返回）用于增量同步

    public BaseSdkColumn() {
    }

    public long getSdkUpdateTime() {
        return sdkUpdateTime;
    }

    public void setSdkUpdateTime(long sdkUpdateTime) {
        this.sdkUpdateTime = sdkUpdateTime;
    }

    public long getSdkCreateTime() {
        return sdkCreateTime;
    }

    public void setSdkCreateTime(long sdkCreateTime) {
        this.sdkCreateTime = sdkCreateTime;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    /**
     * Clears the base fields first, then these three. sdkVersion goes back to null rather than an
     * empty string.
     */
    @Override
    public void reset() {
        super.reset();
        sdkCreateTime = 0L;
        sdkUpdateTime = 0L;
        sdkVersion = null;
    }
}
