/*
 * Holds the connection settings for the live chat backend (app id, API key, database URL and
 * region) and builds them through a nested builder that checks the required values.
 */
package com.yahoo.mobile.client.android.livechat.core;

import androidx.annotation.NonNull;

import java.util.Locale;

public class Configs {
    @NonNull
    public String appId;
    @NonNull
    public String apiKey;
    @NonNull
    public String databaseUrl;
    public String region;

    private Configs() {
    }

    public static class Builder {
        private String appId;
        private String apiKey;
        private String databaseUrl;
        /**
         * Region defaults to the country code of Locale.TAIWAN, which is "TW", unless region() is
         * called.
         */
        private String region = Locale.TAIWAN.getCountry();

        public Builder apiKey(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        public Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        public Configs build() {
            // Region is the only optional value; leaving any of the other three null makes build
            // throw instead of returning a partial Configs.
            if(appId == null || apiKey == null || databaseUrl == null) {
                throw new RuntimeException("appId, apiKey, dabaseUrl should be set!!");
            }
            Configs configs = new Configs();
            configs.appId = appId;
            configs.apiKey = apiKey;
            configs.databaseUrl = databaseUrl;
            configs.region = region;
            return configs;
        }

        public Builder databaseUrl(String databaseUrl) {
            this.databaseUrl = databaseUrl;
            return this;
        }

        public Builder region(String region) {
            this.region = region;
            return this;
        }
    }
}
