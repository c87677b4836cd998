/*
 * Holds the SDK's user info provider and file manager, built once through the nested builder.
 * Setters on the builder chain and only record values; build fills in a default file manager when
 * none was set, while the user provider is passed through as given, null included. The built
 * object has only getters, so both references stay fixed after construction.
 */
package com.obvetec.sdk.im.common.configuration;

/**
 * 配置
 */
public class IMConfiguration {

    private final IMUserInfoProvider userProvider;
    private final IMFileManager fileManager;

    private IMConfiguration(IMUserInfoProvider userProvider, IMFileManager fileManager) {
        this.userProvider = userProvider;
        this.fileManager = fileManager;
    }

    public IMUserInfoProvider getUserProvider() {
        return userProvider;
    }

    public IMFileManager getFileManager() {
        return fileManager;
    }

    public static class Builder {
        private IMUserInfoProvider userProvider;
        private IMFileManager fileManager;

        public Builder setUserProvider(IMUserInfoProvider userProvider) {
            this.userProvider = userProvider;
            return this;
        }

        public Builder setFileManager(IMFileManager fileManager) {
            this.fileManager = fileManager;
            return this;
        }

        public IMConfiguration build() {
            final IMUserInfoProvider userProvider = this.userProvider;
            IMFileManager fileManager = this.fileManager;
            // Without a file manager set, build falls back to the default one that places files
            // under an SDK subfolder of the app's cache and files directories.
            if (fileManager == null) {
                fileManager = new DefaultIMFileManager();
            }
            return new IMConfiguration(userProvider, fileManager);
        }
    }
}
