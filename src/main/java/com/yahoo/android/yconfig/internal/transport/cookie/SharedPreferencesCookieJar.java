package com.yahoo.android.yconfig.internal.transport.cookie;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps a single value, the telvevel, in its own private preferences file, apart from other app
 * preferences.
 */
public class SharedPreferencesCookieJar implements CookieJar {

    private static final String TELVEVEL_KEY = "yconfig_cookie_store_telvevel";
    private static final String TELVEVEL_COOKIE_STORE_FILE = "yconfig_cookie_store";

    public SharedPreferences sharedPrefs;

    public SharedPreferencesCookieJar(Context context) {
        sharedPrefs = context.getSharedPreferences(TELVEVEL_COOKIE_STORE_FILE, Context.MODE_PRIVATE);
    }

    @Override
    public String getTelveVel() {
        // Returns an empty string, never null, when no telvevel has been stored yet.
        return sharedPrefs.getString(TELVEVEL_KEY, "");
    }

    @Override
    public void setTelveVel(String telveVel) {
        // apply() updates memory at once but writes to disk in the background.
        sharedPrefs.edit().putString(TELVEVEL_KEY, telveVel).apply();
    }
}
