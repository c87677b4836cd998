// Stand-in for the Qiniu Android SDK's Configuration (the storage service is not available here):
// timeouts of the upload client.
package com.qiniu.android.storage;

public final class Configuration {

    /**
     * Seconds to wait for the connection.
     */
    public final int connectTimeout;

    /**
     * Seconds to wait for the server's answer.
     */
    public final int responseTimeout;

    /**
     * Kept for callers; the stand-in's upload URL (system property qiniu.upload.url) already
     * names its scheme, so this does not change it.
     */
    public final boolean useHttps;

    private Configuration(Builder builder) {
        this.connectTimeout = builder.connectTimeout;
        this.responseTimeout = builder.responseTimeout;
        this.useHttps = builder.useHttps;
    }

    public static class Builder {
        private int connectTimeout = 10;
        private int responseTimeout = 60;
        private boolean useHttps = true;

        public Builder connectTimeout(int seconds) {
            this.connectTimeout = seconds;
            return this;
        }

        public Builder responseTimeout(int seconds) {
            this.responseTimeout = seconds;
            return this;
        }

        public Builder useHttps(boolean useHttps) {
            this.useHttps = useHttps;
            return this;
        }

        public Configuration build() {
            return new Configuration(this);
        }
    }
}
