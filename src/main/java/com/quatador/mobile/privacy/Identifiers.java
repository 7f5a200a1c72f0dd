package com.quatador.mobile.privacy;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/** The device, app and locale identifiers that consent requests and privacy events carry. */
public final class Identifiers {

    /** The brand namespace of the consent hosts (guce.&lt;namespace&gt;.com). */
    static final String DEFAULT_NAMESPACE = "quatador";

    private Identifiers() {
    }

    /** The device locale as a language tag with "-", e.g. en-US. */
    @NonNull
    public static String getLocale() {
        return Locale.getDefault().toLanguageTag();
    }

    @NonNull
    public static String getNamespace(@NonNull Context context) {
        return DEFAULT_NAMESPACE;
    }

    @Nullable
    public static String getApplicationVersionName(@NonNull Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    @Nullable
    public static String getAndroidId(@NonNull Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /** The Amazon advertising id, present on Fire devices only. */
    @Nullable
    public static String getAmazonAdsId(@NonNull Context context) {
        try {
            return Settings.Secure.getString(context.getContentResolver(), "advertising_id");
        } catch (Exception e) {
            return null;
        }
    }

    /** The Google Play advertising id as last stored by the ads SDKs, or null. */
    @Nullable
    public static String getGpsaId(@NonNull Context context) {
        return context.getSharedPreferences("privacy_identifiers", Context.MODE_PRIVATE)
                .getString(PrivacyIdentifier.GPSAID, null);
    }

    /** The device identifiers that consent requests send. */
    @NonNull
    public static Map<String, String> getDeviceIdentifiers(@NonNull Context context) {
        Map<String, String> ids = new HashMap<>();
        putIfPresent(ids, PrivacyIdentifier.ANDROID_ID, getAndroidId(context));
        putIfPresent(ids, PrivacyIdentifier.GPSAID, getGpsaId(context));
        putIfPresent(ids, PrivacyIdentifier.AMAZON_ADS_ID, getAmazonAdsId(context));
        return ids;
    }

    /** App and OS details added to privacy events and requests. */
    @NonNull
    public static Map<String, String> getDebugIdentifiers(@NonNull Context context) {
        Map<String, String> ids = new HashMap<>();
        ids.put("appsrc", context.getPackageName());
        putIfPresent(ids, "appsrcv", getApplicationVersionName(context));
        ids.put("os", "android");
        ids.put("osv", String.valueOf(android.os.Build.VERSION.SDK_INT));
        return ids;
    }

    private static void putIfPresent(Map<String, String> map, String key, @Nullable String value) {
        if (!TextUtils.isEmpty(value)) {
            map.put(key, value);
        }
    }
}
