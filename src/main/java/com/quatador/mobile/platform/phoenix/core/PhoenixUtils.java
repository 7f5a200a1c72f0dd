package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evnolin.mobile.acookieprovider.ACookieData;
import com.evnolin.mobile.acookieprovider.ACookieProvider;
import com.yahoo.data.bcookieprovider.BCookieProviderFactory;
import com.yahoo.data.bcookieprovider.CookieData;

import java.net.HttpCookie;
import java.security.MessageDigest;
import java.util.Formatter;
import java.util.HashMap;
import java.util.Map;

/**
 * Phoenix utility class
 */
public class PhoenixUtils {

    /**
     * Account key (approving sign-ins by push) works only with a push service to receive the
     * prompts.
     */
    public static boolean isAccountKeySupported(Context context) {
        return ((AuthManager) AuthManager.getInstance(context)).notificationManager != null;
    }

    /**
     * True only when the configured IdP domain exactly equals "idp.example". A manifest meta-data
     * value takes precedence over the string resource.
     */
    public static boolean isPrimaryIdpDomain(Context context) {
        return  "idp.example".equals(AppConfig.getStringFromMetadataOrResource(context, "phoenix_oath_idp_top_level_domain", com.quatador.mobile.platform.phoenix.utils.R.string.oath_idp_top_level_domain));
    }

    /**
     * Utils class for handling cookies and Cookie headers
     */
    public static class CookieHeaders {
        /**
         * Builds a Cookie header from the account's A cookies and the cached B cookie.
         *
         * @param context Application context
         * @param userName username associated with cookies
         * @return HashMap holding the Cookie header
         */
        public static Map<String, String> buildCookieHeader(@NonNull Context context, @Nullable String userName) {
            // The header is always returned, even when its value is empty because no cookies are
            // found.
            Map<String, String> headerMap = new HashMap<>();
            // Only the cached B cookie is read here, so a missing cache simply leaves it out.
            CookieData telveVel = BCookieProviderFactory.getDefault(context).getCachedCookieData();
            StringBuilder cookieValue = new StringBuilder();
            cookieValue.append(buildACookieString(context, userName));

            if (telveVel != null) {
                HttpCookie bHttpCookie = telveVel.telveVel;
                // Expired B cookies are dropped. With both A cookies the value looks like
                // "A1=x;A3=y;B=z".
                if (bHttpCookie != null && !bHttpCookie.hasExpired()) {
                    cookieValue.append(";");
                    cookieValue.append(telveVel.telveVel.getName());
                    cookieValue.append("=");
                    cookieValue.append(telveVel.telveVel.getValue());
                }
            }
            headerMap.put("Cookie", cookieValue.toString());
            return headerMap;
        }

        /**
         * Builds the A1 and A3 cookie string for the given account, or an empty string if
         * neither cookie exists.
         *
         * @param context For cookie provider
         * @param user Username associated with ACookie
         * @return cookie string in name=value form
         */
        public static String buildACookieString(Context context, String user) {
            StringBuilder cookieValue = new StringBuilder();
            // The account's A cookie data is dereferenced directly below without a null check.
            ACookieData aCookieForAccount = ACookieProvider.getInstance(context).getACookieForAccount(user);
            HttpCookie aCookieHtppCookie = aCookieForAccount.getA1CookieHttpCookie();
            HttpCookie a3CookieHttpCookie = aCookieForAccount.getA3CookieHttpCookie();

            // A1 is appended whenever it exists, even with an empty value. A3 needs a non-empty
            // name and value.
            if (aCookieHtppCookie != null) {
                cookieValue.append(aCookieHtppCookie.getName());
                cookieValue.append("=");
                cookieValue.append(aCookieHtppCookie.getValue());
            }

            // The ";" separator is added in front of A3 whether or not A1 was written.
            if (a3CookieHttpCookie != null && !TextUtils.isEmpty(a3CookieHttpCookie.getName()) && !TextUtils.isEmpty(a3CookieHttpCookie.getValue())) {
                cookieValue.append(";");
                cookieValue.append(a3CookieHttpCookie.getName());
                cookieValue.append("=");
                cookieValue.append(a3CookieHttpCookie.getValue());
            }
            return cookieValue.toString();
        }
    }

    public static class UriUtils {
        /**
         * Returns a builder where newName has the value fallback. Other parameters keep their
         * original order. "?a=1&tcrumb=old" becomes "?a=1&tcrumb=new", and "?a=1" becomes
         * "?a=1&tcrumb=new".
         */
        public static Uri.Builder replaceQueryParameter(Uri uri, String newName, String fallback) {
            if (!uri.getQueryParameterNames().contains(newName)) {
                Uri.Builder builder = uri.buildUpon();
                builder.appendQueryParameter(newName, fallback);
                return builder;
            }

            Uri.Builder builder = uri.buildUpon().clearQuery();
            // Parameter names come back as a set, and getQueryParameter returns only the first
            // value. So "?a=1&a=2" is rebuilt as "?a=1".
            for (String name : uri.getQueryParameterNames()) {
                if (newName.equals(name)) {
                    builder.appendQueryParameter(newName, fallback);
                } else {
                    builder.appendQueryParameter(name, uri.getQueryParameter(name));
                }
            }
            return builder;
        }
    }

    public static class Hashing {
        /**
         * Returns a SHA-1 hash of the input string, if SHA-1 algorithm cannot be found
         * or if a hash cannot be produced, returns the input string
         *
         * @param input Content string
         * @return hashed contents (or unhashed if cannot produce a hash)
         */
        @NonNull
        public static String sha1Hex(@NonNull String input) {
            byte[] mac;
            String hashedInput = null;

            try {
                // A SHA-1 digest is 20 bytes, so a successful hash is 40 lowercase hex characters.
                MessageDigest digest = MessageDigest.getInstance("SHA-1");
                digest.update(input.getBytes("UTF-8"));
                mac = digest.digest();
                hashedInput = HexEncoder.toHex(mac);
            } catch (Exception e) { }

            // Any failure returns the input unchanged, so callers cannot tell a hash from raw
            // input.
            return hashedInput != null ? hashedInput : input;
        }

        /**
         * Returns a SHA-256 hash of the input string, or null if the input is null or empty
         * or if a hash cannot be produced
         *
         * @param input Content string
         * @return hashed contents or null
         */
        @Nullable
        public static String sha256Hex(@Nullable String input) {
            if (input == null || input.isEmpty()) {
                return null;
            }
            byte[] mac = null;
            try {
                MessageDigest digest = MessageDigest.getInstance("SHA-256");
                digest.update(input.getBytes("UTF-8"));
                mac = digest.digest();
            } catch (Exception e) { }

            if (mac != null) {
                // SHA-256 gives 32 bytes, so the result is always 64 characters.
                StringBuilder sb = new StringBuilder(mac.length * 2);
                for (byte b : mac) {
                    // Masking with 0xff keeps negative bytes to two digits. For example, -1 prints
                    // as "ff".
                    sb.append(String.format("%02x", b & 0xff));
                }
                return sb.toString();
            }
            return null;
        }

    }

    /**
     * Bytes to Hex String Encoder
     */
    public static class HexEncoder {
        /**
         * Formats a byte array into a hex string
         *
         * @param bytes Byte array to turn into hex string
         * @return Hex String representing byte array
         */
        public static String toHex(byte[] bytes) {
            Formatter formatter = new Formatter();
            for (byte b : bytes) {
                // A negative byte is formatted as its unsigned value, so each byte always yields
                // exactly two characters.
                formatter.format("%02x", b);
            }
            String result = formatter.toString();
            formatter.close();
            return result;
        }
    }

    /**
     * Reads values from the app's manifest meta-data
     */
    public static class AppConfig {
        /**
         * Returns null when the package lookup fails (the failure is logged) or when the app
         * declares no meta-data.
         */
        public static Bundle getAppMetaData(Context applicationContext) {
            Bundle bundle = null;
            try {
                ApplicationInfo ai = applicationContext.getPackageManager().getApplicationInfo(applicationContext.getPackageName(), PackageManager.GET_META_DATA);
                if(ai != null) {
                    bundle = ai.metaData;
                }
            } catch (PackageManager.NameNotFoundException e) {
                AnalyticsTracker.getInstance().logFailure("phnx_get_app_info_failure", e.getMessage());
            }
            return bundle;
        }

        // Find a specific value from the meta-data manifest. Defaults to resource if not possible to find.
        public static String getStringFromMetadataOrResource(Context context, String key, int id) {
            Bundle metaData = getAppMetaData(context);
            String toplevelDomain;

            // An absent or empty meta-data value falls back to the string resource with the given
            // id.
            if (metaData != null && !TextUtils.isEmpty(metaData.getString(key))) {
                toplevelDomain = metaData.getString(key);
            } else {
                try {
                    toplevelDomain = context.getString(id);
                } catch (IndexOutOfBoundsException | Resources.NotFoundException e) {
                    AnalyticsTracker.getInstance().logFailure("phnx_resource_not_found", new StringBuilder().append("oath_idp_top_level_domain not found with id: ").append(com.quatador.mobile.platform.phoenix.utils.R.string.oath_idp_top_level_domain).toString());
                    // A missing resource yields an empty string rather than an exception.
                    toplevelDomain = "";
                }
            }
            return toplevelDomain;
        }

        public final static int topLevelDomainResId = com.quatador.mobile.platform.phoenix.utils.R.string.oath_idp_top_level_domain;
    }

    /**
     * Checks how the app was built and installed
     */
    public static class AppInstallInfo {

        /**
         * This is compared with the lowercase SHA-1 hex of the installer package name.
         */
        private static final String TRUSTED_STORE_CHECKSUM = "799ca0c8eaaee7e1c3ecfc57d6541df0c93745cf";

        /**
         * @return true if the app is debuggable
         */
        public static boolean isDebuggable(Context context) {
            return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        }

        /**
         * Returns true if the SHA-1 hash of the installer package name matches the trusted
         * store checksum.
         *
         * @return presence of trusted store in installer package name
         */
        public static boolean isInstalledFromTrustedStore(Context context) {
            Context appContext = context.getApplicationContext();

            // The installer name is null when no installer is recorded, which makes this return
            // false.
            String packageName = appContext.getPackageManager().getInstallerPackageName(appContext.getPackageName());
            if (packageName != null) {
                // If hashing fails, sha1Hex returns the raw name, which then takes part in the
                // comparison instead.
                String hashedName = Hashing.sha1Hex(packageName);
                return TRUSTED_STORE_CHECKSUM.equals(hashedName);
            }
            return false;
        }
    }

    /**
     * Class Utils for checking available classes
     */
    public static class ClassUtils {
        /**
         * Checks that a class is available to load at runtime.
         *
         * @param qualifiedName Name to check with
         * @return class availability
         */
        public static boolean isClassAvailable(String qualifiedName) {
            boolean classAvailable;

            try {
                // The single-argument forName also initialises the class. Errors other than
                // ClassNotFoundException, such as initialiser failures, propagate.
                Class.forName(qualifiedName);
                classAvailable = true;
            } catch (ClassNotFoundException e) {
                classAvailable = false;
            }
            return classAvailable;
        }
    }

    /**
     * Device Info Utils
     * Used to return device identifiers and names
     */
    public static class DeviceInfo {

        /**
         * Generates a device Id from device serial number and android id.
         *
         * @param context App context
         * @return Generated device Unique id (SHA1)
         */
        public static String getDeviceId(Context context) {
            StringBuilder builder = new StringBuilder();

            String deviceSerial = Build.SERIAL;
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            // A serial reported as "unknown" is treated as absent, so only the Android ID is
            // hashed.
            if (TextUtils.isEmpty(deviceSerial) || deviceSerial.equals("unknown")) {
                deviceSerial = null;
            }
            if (deviceSerial != null) {
                builder.append(deviceSerial);
            }
            // Serial and ID are joined without a separator. Serial "ABC" and ID "123" hash
            // "ABC123".
            builder.append(androidId);

            return Hashing.sha1Hex(builder.toString());
        }

        /**
         * Generates a device name from GlobalSettings Device name if it exists, else generates one
         *
         * @param context App context
         * @return Generated or custom device name
         */
        public static String getDeviceName(Context context) {
            String deviceName;

            String settingsDeviceName = Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME);

            // An empty or unset settings name falls back to manufacturer plus model.
            if (TextUtils.isEmpty(settingsDeviceName)) {
                deviceName = buildDefaultDeviceName();
            } else {
                deviceName = settingsDeviceName;
            }
            return deviceName;
        }

        /**
         * @return manufacturer + model as String
         */
        public static String buildDefaultDeviceName() {
            String manufacturer = Build.MANUFACTURER;
            String model = Build.MODEL;
            // This avoids repeating the brand. Manufacturer "acme" with model "acme X1" gives
            // "Acme X1", and with model "X1" gives "Acme X1".
            if (model.startsWith(manufacturer)) {
                return capitalizeFirst(model);
            } else {
                return capitalizeFirst(manufacturer) + " " + model;
            }
        }

        /**
         * @param value String to process
         * @return first character of string capitalized
         */
        public static String capitalizeFirst(String value) {
            if (TextUtils.isEmpty(value)) {
                return "";
            }
            char first = value.charAt(0);
            // Only the first character changes; "aBC" becomes "ABC". Null or empty input yields
            // "".
            return Character.isUpperCase(first) ? value : Character.toUpperCase(first) + value.substring(1);
        }
    }

}
