/*
 * Stand-in for the Gism ad-attribution SDK: keeps and logs what it is given, sends nothing.
 */
package com.gism.sdk;

import android.content.Context;

/** The app's Gism identity: app id, app name and channel. */
public class GismConfig {

    private final String appID;
    private final String appName;
    private final String appChannel;

    private GismConfig(Builder builder) {
        this.appID = builder.appID;
        this.appName = builder.appName;
        this.appChannel = builder.appChannel;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public String getAppID() {
        return appID;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppChannel() {
        return appChannel;
    }

    @Override
    public String toString() {
        return "GismConfig{appID=" + appID + ", appName=" + appName + ", appChannel=" + appChannel + "}";
    }

    public static class Builder {
        private String appID;
        private String appName;
        private String appChannel;

        public Builder appID(String appID) {
            this.appID = appID;
            return this;
        }

        public Builder appName(String appName) {
            this.appName = appName;
            return this;
        }

        public Builder appChannel(String appChannel) {
            this.appChannel = appChannel;
            return this;
        }

        public GismConfig build() {
            return new GismConfig(this);
        }
    }
}
