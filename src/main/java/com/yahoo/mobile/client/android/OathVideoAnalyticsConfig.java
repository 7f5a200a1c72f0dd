/*
 * Immutable pair of the app name and beacon host, made only through the nested Builder because the
 * constructor is private. Each setter stores its value and returns the same builder for chaining.
 * build copies whatever was set into a new config and leaves null any field that was never set.
 */
package com.yahoo.mobile.client.android;

/**
 * Where the video analytics beacons go (host) and which app they are sent for.
 */
public class OathVideoAnalyticsConfig {

    private final String appName;
    private final String hostName;

    private OathVideoAnalyticsConfig(String appName, String hostName) {
        this.appName = appName;
        this.hostName = hostName;
    }

    public String getAppName() {
        return appName;
    }

    public String getHostName() {
        return hostName;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private String appName;
        private String hostName;

        public Builder setAppName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder setHostName(String hostName) {
            this.hostName = hostName;
            return this;
        }

        public OathVideoAnalyticsConfig build() {
            return new OathVideoAnalyticsConfig(appName, hostName);
        }
    }
}
