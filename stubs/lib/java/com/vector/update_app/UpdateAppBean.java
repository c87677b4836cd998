// Stand-in for the update-app library's UpdateAppBean (not served by any registry): what the
// version check found. Setters chain.
package com.vector.update_app;

import java.io.Serializable;

public class UpdateAppBean implements Serializable {

    /**
     * "Yes" when a newer version exists.
     */
    private String update;
    private String newVersion;
    private String apkFileUrl;
    private String updateLog;
    private String newMd5;
    private boolean constraint;

    public boolean isUpdate() {
        return "Yes".equals(update);
    }

    public UpdateAppBean setUpdate(String update) {
        this.update = update;
        return this;
    }

    public UpdateAppBean setNewVersion(String newVersion) {
        this.newVersion = newVersion;
        return this;
    }

    public UpdateAppBean setApkFileUrl(String apkFileUrl) {
        this.apkFileUrl = apkFileUrl;
        return this;
    }

    public UpdateAppBean setUpdateLog(String updateLog) {
        this.updateLog = updateLog;
        return this;
    }

    public UpdateAppBean setNewMd5(String newMd5) {
        this.newMd5 = newMd5;
        return this;
    }

    public UpdateAppBean setConstraint(boolean constraint) {
        this.constraint = constraint;
        return this;
    }
}
