package com.yahoo.mobile.common.util;

import android.content.Context;
import android.text.SpannableString;


import java.util.List;

/**
 * The app's view of remote config: its keys read from the app config of
 * {@link com.yahoo.android.yconfig.ConfigManager}, and the experiment bucket the user is in.
 */
public class ConfigManager {
    public static final String KEY_DEFAULT_TAB = "defaultTab";
    public static final String KEY_WITH_HOME_TAB = "withHomeTab";
    public static final String KEY_PRIVACY_DASHBOARD_ENABLE = "privacyDashboardEnable";
    public static final String KEY_CANVASS_GUIDELINES = "canvassGuidelines";
    public static final String KEY_EXTRA_PARAMS = "extraParams";

    /** What the current experiment bucket sets. */
    public static class Config {
        public final String bucketName;

        public Config(String bucketName) {
            this.bucketName = bucketName;
        }

        public String getBucketName() {
            return bucketName;
        }
    }

    private static ConfigManager instance;

    public final com.yahoo.android.yconfig.ConfigManager yconfig;

    private ConfigManager(Context context) {
        yconfig = com.yahoo.android.yconfig.ConfigManager.getInstance(context.getApplicationContext());
    }

    public static synchronized ConfigManager getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigManager(context);
        }
        return instance;
    }

    /** Drops the instance, so the next getInstance reads the config afresh. */
    public static synchronized void reset() {
        instance = null;
    }

    public com.yahoo.android.yconfig.Config getAppConfig() {
        return yconfig.getAppConfig();
    }

    public void activityStart() {
        yconfig.activityStart();
    }

    public void activityStop() {
        yconfig.activityStop();
    }

    /** The first selected experiment variant, or null outside experiments. */
    public String getBucketName() {
        List<String> variants = yconfig.getSelectedVariants();
        return variants == null || variants.isEmpty() ? null : variants.get(0);
    }

    public Config getCurrentConfig() {
        return new Config(getBucketName());
    }

    /** Extra stream query parameters of the user's bucket ("k=v&k=v"), or null. */
    public String getExtraParam() {
        return getAppConfig().getString(KEY_EXTRA_PARAMS, null);
    }

    public int getDefaultTab() {
        return getAppConfig().getInt(KEY_DEFAULT_TAB, 0);
    }

    public boolean isWithHomeTab() {
        return getAppConfig().getBoolean(KEY_WITH_HOME_TAB, true);
    }

    public boolean isPrivacyDashboardEnable() {
        return getAppConfig().getBoolean(KEY_PRIVACY_DASHBOARD_ENABLE, true);
    }

    public SpannableString getCanvassGuidelinesText() {
        return CanvassGuidelinesTextProviderKt.getCanvassGuidelinesText(getAppConfig().getJSONObject(KEY_CANVASS_GUIDELINES));
    }
}
