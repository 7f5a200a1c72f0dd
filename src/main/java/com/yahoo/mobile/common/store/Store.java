package com.yahoo.mobile.common.store;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Static helpers over two scopes: per-activity preferences and the app-wide
 * "YahooTWNewsPreferences" file, which is a separate file from SharedStore's.
 */
public class Store {

    /**
     * Stores a key/value pair in private storage.
     * 
     * @param context
     *            activity
     * @param key
     *            key
     * @param value
     *            value
     */
    public static void setPrivateString(final Activity context, final String key, final String value) {
        // getPreferences uses a file named after the activity class, so values are visible only
        // through that activity class.
        SharedPreferences settings = context.getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        // commit writes to disk on the calling thread, and its boolean result is ignored.
        editor.commit();
    }

    /**
     * Retrieves a value from private storage.
     * 
     * @param context
     *            activity
     * @param key
     *            key
     * @return value
     */
    public static String getPrivateString(Activity context, final String key) {

        SharedPreferences settings = context.getPreferences(Context.MODE_PRIVATE);
        // Returns null when the key is absent.
        return settings.getString(key, null);
    }

    /**
     * Stores a key/value pair in shared storage.
     * 
     * @param context
     *            application context
     * @param key
     *            key
     * @param value
     *            value
     */
    public static void setSharedString(final Context context, final String key, final String value) {
        // commit writes to disk on the calling thread.
        SharedPreferences settings = context.getSharedPreferences("YahooTWNewsPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Retrieves a value from shared storage.
     * 
     * @param context
     *            application context
     * @param key
     *            key
     * @return value
     */
    public static String getSharedString(Context context, final String key) {
        final SharedPreferences settings = context.getSharedPreferences("YahooTWNewsPreferences", Context.MODE_PRIVATE);
        // Returns null when the key is absent.
        return settings.getString(key, null);
    }

}
