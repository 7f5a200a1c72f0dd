/*
 * Builds the query parameters sent with authentication requests: app id and version, SDK source
 * and version, country and language from the default locale, a Base64 device id, the notification
 * flag and an optional debug bucket. Callers supply a base Uri.Builder that holds the scheme, host
 * and path. createBuilder and buildThemedUrl append the shared parameters to that builder and
 * store it back in uriBuilder. addDeviceParams writes the first six parameters into a map instead,
 * which encodeQuery can turn into a query string.
 */
package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;

import androidx.annotation.NonNull;
import androidx.annotation.VisibleForTesting;
import androidx.core.app.NotificationManagerCompat;

import com.yahoo.mobile.client.share.util.Util;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AuthUrlBuilder {
    /**
     * Each build method appends to this builder and stores it again, so calling one twice repeats
     * every parameter.
     */
    public Uri.Builder uriBuilder;

    public AuthUrlBuilder(Uri.Builder uriBuilder) {
        this.uriBuilder = uriBuilder;
    }

    /**
     * The map must be mutable; existing entries under these keys are overwritten.
     */
    public static void addDeviceParams(Context context, @NonNull Map<String, String> params) {
        params.put("appid", context.getPackageName());
        params.put("appsrcv", AuthUrlBuilder.getAppVersion(context));

        // Device Info
        params.put("src", "androidphnx");
        params.put("srcv", "8.24.1");

        // Locale & Language
        params.put("intl", LocaleInfo.from(Locale.getDefault()).country.toLowerCase());
        params.put("language", LocaleInfo.from(Locale.getDefault()).language);
    }

    /**
     * Any failure, including an unknown package, yields "" instead of an exception.
     */
    public static String getAppVersion(@NonNull Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception exception) {
            return "";
        }
    }

    public static String formatTopLevelDomain(Context context, String url) {
        String tld = PhoenixUtils.AppConfig.getStringFromMetadataOrResource(context, "phoenix_oath_idp_top_level_domain",
                PhoenixUtils.AppConfig.topLevelDomainResId);
        if (!Util.isEmpty(tld)) return String.format(Locale.US, url, tld);
        return "";
    }

    @NonNull
    public static String encodeQuery(@NonNull Map<String, String> params) {
        final Uri.Builder uriBuilder = new Uri.Builder();
        for(Map.Entry<String, String> param : params.entrySet()) {
            uriBuilder.appendQueryParameter(param.getKey(), param.getValue());
        }
        return uriBuilder.build().getEncodedQuery();
    }

    /**
     * Turns a Locale into the country and language values sent as intl and language. Without a
     * locale it falls back to "us" and "en-US".
     */
    public static class LocaleInfo {
        /**
         * Both maps are keyed on lower-case language, a hyphen and upper-case country. The first
         * map gives a script-qualified language tag, and the second replaces the country code.
         */
        public static Map<String, String> langToLocaleMap = new HashMap<>();
        public static Map<String, String> localeOverrideMap = new HashMap<>();
        static {
            langToLocaleMap.put("zh-CN", "zh-Hans-CN");
            langToLocaleMap.put("zh-TW", "zh-Hant-TW");
            langToLocaleMap.put("zh-HK", "zh-Hant-HK");
            localeOverrideMap.put("ar-JO", "xa");
            localeOverrideMap.put("en-GB", "uk");
            localeOverrideMap.put("en-JO", "xe");
            localeOverrideMap.put("es-US", "e1");
            localeOverrideMap.put("fr-CA", "cf");
            localeOverrideMap.put("ko-KR", "us");
            localeOverrideMap.put("pt-PT", "xp");
            localeOverrideMap.put("zh-CN", "us");
        }
        public String country;
        public String language;

        public LocaleInfo(String country, String language) {
            this.country = country;
            this.language = language;
        }
        /**
         * @param locale user's default locale, e.g. from OS config
         * @return a instance with country,language fields pointing to corrected values
         */
        public static LocaleInfo from(Locale locale) {
            String country = "us";
            String language = "en-US";

            if (locale != null) {
                String localeCountry = locale.getCountry();
                country = localeCountry != null ? localeCountry : country;
                String localeLanguage = locale.getLanguage();
                if (localeLanguage != null) {
                    switch(localeLanguage) {
                        // Legacy codes that Locale may return are mapped to current ones, so an
                        // in_ID locale becomes "id-ID".
                        case "in":
                            localeLanguage = "id";
                            break;
                        case "iw":
                            localeLanguage = "he";
                            break;
                        case "ji":
                            localeLanguage = "yi";
                            break;
                    }
                }
                String localeStr = null;

                if (localeLanguage != null && localeCountry != null) {
                    // Example: zh_TW gives language "zh-Hant-TW" and keeps country "TW", while
                    // fr_CA gives language "fr-CA" and country "cf". A locale with no country,
                    // such as plain fr, gives language "fr-" and an empty country.
                    localeStr = localeLanguage.toLowerCase() + "-" + localeCountry.toUpperCase();
                    language = langToLocaleMap.containsKey(localeStr) ? langToLocaleMap.get(localeStr) : localeStr;

                    if (localeOverrideMap.containsKey(localeStr)) {
                        country = localeOverrideMap.get(localeStr);
                    }
                }
                // Arabic always uses the xa country, even after the overrides above
                if("ar".equalsIgnoreCase(localeLanguage)) {
                    country = "xa";
                }
            }


            return new LocaleInfo(country, language);
        }
    }

    public Uri.Builder createBuilder(Context context) {
        uriBuilder = buildBaseUrl(context);
        return uriBuilder;
    }

    /**
     * Adds the embedded flag and a theme name read from the phoenixTheme attribute. A "device_"
     * prefix is removed, so "device_dark" is sent as "dark".
     */
    public Uri.Builder buildThemedUrl(Context context) {
        uriBuilder = buildBaseUrl(context);
        uriBuilder.appendQueryParameter(".asdk_embedded", "1");

        // Theme
        TypedValue themeType = new TypedValue();
        context.getTheme().resolveAttribute(com.quatador.mobile.platform.phoenix.utils.R.attr.phoenixTheme, themeType, true);
        String theme = String.valueOf(themeType.string);
        if (theme.startsWith("device_")) {
            String defaultTheme = theme.substring(7);
            uriBuilder.appendQueryParameter("theme", defaultTheme);
        } else {
            uriBuilder.appendQueryParameter("theme", theme);
        }
        return uriBuilder;
    }

    @VisibleForTesting
    public Uri.Builder buildBaseUrl(Context context) {
        String bucketKeyString;
        // The resource holds the name of the default SharedPreferences key for the bucket
        // override. If it cannot be read, the error is logged and a fixed placeholder name is
        // looked up instead.
        try {
            bucketKeyString = context.getString(com.quatador.mobile.platform.phoenix.utils.R.string.KEY_DEBUG_BUCKET_OVERRIDE);
        } catch (IndexOutOfBoundsException | Resources.NotFoundException e) {
            AnalyticsTracker.getInstance().logErrorEvent(
                    "phnx_resource_not_found",
                    new StringBuilder().append("KEY_DEBUG_BUCKET_OVERRIDE not found with id: ")
                            .append(com.quatador.mobile.platform.phoenix.utils.R.string.KEY_DEBUG_BUCKET_OVERRIDE).toString()
            );
            bucketKeyString = "Bucket key not found";
        }

        uriBuilder = uriBuilder.appendQueryParameter("appid", context.getPackageName())
                .appendQueryParameter("appsrcv", AuthUrlBuilder.getAppVersion(context))
                // Device Info
                .appendQueryParameter("src", "androidphnx")
                .appendQueryParameter("srcv", "8.24.1")
                // Locale & Language
                .appendQueryParameter("intl", LocaleInfo.from(Locale.getDefault()).country.toLowerCase())
                .appendQueryParameter("language", LocaleInfo.from(Locale.getDefault()).language);

        // other params
        PhoenixUtils.DeviceInfo deviceIdProvider = new PhoenixUtils.DeviceInfo();
        final String deviceId = deviceIdProvider.getDeviceId(context.getApplicationContext());
        // The device id's default-charset bytes are Base64 encoded without padding or line breaks,
        // e.g. "ab" becomes "YWI". push is 1 when the app's notifications are enabled, else 0.
        uriBuilder.appendQueryParameter("sdk-device-id",
                        new String(Base64.encode(deviceId.getBytes(), Base64.NO_PADDING | Base64.NO_WRAP)))
                .appendQueryParameter("push",
                        String.valueOf(NotificationManagerCompat.from(context).areNotificationsEnabled() ? 1 : 0));

        // Debug bucket override, if one is stored
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        final String debugBucketOverride = sharedPreferences.getString(bucketKeyString, "");
        if (!TextUtils.isEmpty(debugBucketOverride)) {
            uriBuilder.appendQueryParameter(".bucket", debugBucketOverride);
        }
        return uriBuilder;
    }
}
