package com.obvetec.sdk.base.upgarde;

/**
 * Newest app version as the version service reports it.
 */
public class VersionModel {

    private String versionName;
    private String url;
    private String content;
    private String md5;
    private String etag;
    /**
     * 0 no update, 1 optional update, 2 forced update.
     */
    private int forceupdate;
    /**
     * Release time in milliseconds.
     */
    private long updated;

    public String getVersionName() {
        return versionName;
    }

    public String getUrl() {
        return url;
    }

    public String getContent() {
        return content;
    }

    public String getMd5() {
        return md5;
    }

    public String getEtag() {
        return etag;
    }

    public int getForceupdate() {
        return forceupdate;
    }

    public long getUpdated() {
        return updated;
    }
}
