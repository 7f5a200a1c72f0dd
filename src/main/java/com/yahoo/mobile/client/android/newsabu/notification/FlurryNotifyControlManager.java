/*
 * Keeps one boolean flag, whether Flurry notifications may be shown, in the private "flurry_prefs"
 * shared preferences file, with a static reader and writer.
 */
package com.yahoo.mobile.client.android.newsabu.notification;

import android.content.Context;
import android.content.SharedPreferences;

public class FlurryNotifyControlManager {

    private static final String PREF_NAME = "flurry_prefs";
    private static final String FLURRY_NOTIFY_PREF_KEY = "key_flurry_notification_push";

    public static boolean getShouldShowNotify(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREF_NAME, Context.MODE_PRIVATE
        );
        // Defaults to true, so notifications are shown until false has been stored through
        // setShouldShowNotify.
        return sharedPreferences.getBoolean(
                FLURRY_NOTIFY_PREF_KEY, true
        );
    }

    public static void setShouldShowNotify(Context context, boolean value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                PREF_NAME, Context.MODE_PRIVATE
        );

        // apply() writes to disk in the background, but the in-memory value changes at once, so a
        // following getShouldShowNotify already sees it.
        sharedPreferences.edit().putBoolean(
                FLURRY_NOTIFY_PREF_KEY, value
        ).apply();
    }
}
