package com.quatador.mobile.platform.phoenix.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Small account helpers: credential expiry, the username a sign-in flow saved, the app's name.
 */
public class AccountHelper {

    static final String KEY_SAVED_USERNAME = "phnx_saved_username";

    /**
     * The epoch second at which credentials valid for {@code expiresInSeconds} from now expire,
     * as a string; a missing or unreadable lifetime counts as already expired ("0").
     */
    @NonNull
    public static String toExpiryEpoch(@Nullable String expiresInSeconds) {
        try {
            long lifetime = Long.parseLong(expiresInSeconds);
            return String.valueOf(System.currentTimeMillis() / 1000L + lifetime);
        } catch (NumberFormatException e) {
            return "0";
        }
    }

    @Nullable
    public static String getCurrentAccountName(@NonNull Context context) {
        return CurrentAccount.get(context);
    }

    /** The username the last completed sign-in flow saved, or null. */
    @Nullable
    public static String getSavedUsername(@NonNull Context context) {
        String username = AppLinkChecker.PreferenceHelper.getPhoenixString(context, KEY_SAVED_USERNAME);
        return username.isEmpty() ? null : username;
    }

    public static void saveUsername(@NonNull Context context, @Nullable String username) {
        AppLinkChecker.PreferenceHelper.putPhoenixString(context, KEY_SAVED_USERNAME, username);
    }

    @NonNull
    public static CharSequence getAppName(@NonNull Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        return context.getPackageManager().getApplicationLabel(info);
    }
}
