/*
 * Answers feature-flag questions from remote config held by the config library. The sources are a
 * domain config under the SDK package and app-level "dcr" and "app_attestation" JSON strings. One
 * process-wide instance keeps the Context it was first built with and reads config afresh on every
 * call, so flags follow config updates without caching. Missing or unparsable config yields false,
 * or the default value for the refresh percentage.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;

import androidx.annotation.NonNull;

import com.yahoo.android.yconfig.Config;
import com.yahoo.android.yconfig.ConfigManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhoenixRemoteConfigManager {

    /**
     * volatile so that the double-checked locking in getInstance publishes a fully built instance
     * to other threads.
     */
    public static volatile PhoenixRemoteConfigManager instance;

    public enum Feature {
        QR_SCANNING, DCR_CLIENT_REGISTRATION, DCR_CLIENT_ASSERTION, APP_ATTESTATION_NONCE_ENABLED,
        APP_INSTANCE_ACCOUNT, UNDEFINED
    }

    public Context context;

    public PhoenixRemoteConfigManager(Context context) {
        this.context = context;
    }

    /**
     * The Context of the first call is kept; later calls return the same instance and ignore their
     * argument.
     */
    @NonNull
    public static PhoenixRemoteConfigManager getInstance(@NonNull Context c) {
        if (instance == null) {
            synchronized (PhoenixRemoteConfigManager.class) {
                if (instance == null) {
                    instance = new PhoenixRemoteConfigManager(c);
                }
            }
        }
        return instance;
    }

    /**
     * Each feature reads its own config source; UNDEFINED and any case that finds no config return
     * false.
     */
    public boolean isFeatureEnabled(Feature feature) {
        boolean isEnabled = false;
        switch (feature) {
            case QR_SCANNING:
                JSONObject domainConfig = getDomainConfig();
                if (domainConfig != null) {
                    JSONArray packageList = domainConfig.optJSONArray("qr_scanning_enabled_apps");
                    if (packageList != null) {
                        String appId = context.getPackageName();
                        for (int i = 0; i < packageList.length(); i++) {
                            String packageId = packageList.optString(i);
                            // The app's package name is compared case-insensitively with each
                            // listed entry, and the first match ends the scan.
                            if (appId.equalsIgnoreCase(packageId)) {
                                isEnabled = true;
                                break;
                            }
                        }
                    }
                }
                break;
            case DCR_CLIENT_REGISTRATION:
            case DCR_CLIENT_ASSERTION:
                JSONObject clientRegConfig = getDcrConfig();
                if (clientRegConfig != null) {
                    switch (feature) {
                        case DCR_CLIENT_REGISTRATION:
                            // Any non-zero value enables registration; for example, 2 counts as
                            // on.
                            int isRegEnabled = clientRegConfig.optInt("isRegEnabled", 0);
                            isEnabled = isRegEnabled != 0;
                            break;
                        case DCR_CLIENT_ASSERTION:
                            isRegEnabled = clientRegConfig.optInt("isRegEnabled", 0);
                            int isAssertionEnabled = clientRegConfig.optInt("isAssertionEnabled", 0);
                            // Assertion needs both flags to be non-zero: isRegEnabled 1 with
                            // isAssertionEnabled 0 gives false.
                            isEnabled = isRegEnabled != 0 && isAssertionEnabled != 0;
                            break;
                        default:
                    }
                }
                break;
            case APP_INSTANCE_ACCOUNT:
                isEnabled = isAppInstanceAccountEnabled();
                break;
            case APP_ATTESTATION_NONCE_ENABLED:
                JSONObject appAttestationConfig = null;
                Config config = ConfigManager.getInstance(context).getAppConfig();
                if (config != null) {
                    try {
                        // A missing key yields "{}", which parses to an empty object and so reads
                        // isNonceEnabled as 0; only malformed JSON leaves the config null.
                        appAttestationConfig = new JSONObject(config.getLatestString(
                                "app_attestation", new JSONObject().toString()));
                    } catch (JSONException e) {
                        // fallthrough
                    }
                }
                if (appAttestationConfig != null) {
                    switch (feature) {
                        case APP_ATTESTATION_NONCE_ENABLED:
                            isEnabled = appAttestationConfig.optInt("isNonceEnabled",
                                    0) != 0;
                        default:
                    }
                }
            default:
        }
        return isEnabled;
    }

    /**
     * Parses the "dcr" string of the app config. Returns an empty object when the key is absent,
     * and null when there is no app config or the string is not valid JSON.
     */
    public final JSONObject getDcrConfig() {
        Config config = ConfigManager.getInstance(context).getAppConfig();
        if (config != null) {
            try {
                return new JSONObject(config.getLatestString("dcr", new JSONObject().toString()));
            } catch (JSONException e) {
                // fallthrough
            }
        }
        return null;
    }

    /**
     * Returns the "configuration" object of the SDK's domain config, or null when that domain
     * config is absent.
     */
    public final JSONObject getDomainConfig() {
        Config config = ConfigManager.getInstance(context).getDomainConfig("com.quatador.mobile.platform.phoenix");
        if (config != null) {
            return config.getLatestJSONObject("configuration");
        }
        return null;
    }

    // used to get the remaining valid percentage at which app credentials are refreshed
    public float getCredentialsRefreshPercentage() {
        JSONObject domainConfig = getDomainConfig();
        // The default 0.1 is also passed to optInt as the fallback 10, so a domain config without
        // the key still gives 0.1.
        float percentage = 0.1f;
        if (domainConfig != null) {
            int i = domainConfig.optInt("app_credentials_remaining_valid_percentage_for_refresh",
                    (int) (percentage * 100));
            // The integer percent is scaled to a fraction: a config value of 25 returns 0.25.
            percentage = i / 100.0f;
        }
        return percentage;
    }

    // used to get app instance account feature flag
    public boolean isAppInstanceAccountEnabled() {
        boolean isEnabled = false;
        JSONObject appInstanceAccountConfig = getDcrConfig();
        if (appInstanceAccountConfig != null) {
            int isFeatureEnabled = appInstanceAccountConfig.optInt("isAppInstanceAccountEnabled", 0);
            // Unlike the DCR flags, only exactly 1 enables this feature: a value of 2 returns
            // false.
            isEnabled = isFeatureEnabled == 1;
        }
        return isEnabled;
    }
}
