/*
 * Keeps one process-wide TelveVelProviderImpl and feeds it settings from the BCookieProviderConfig
 * shared preferences. getDefault and getConfiguredDefault create it on first use from the stored
 * settings; the second also merges in the caller's properties. updateConfiguration writes remote
 * JSON settings to those preferences and pushes them into a provider that already exists. These
 * three methods synchronize on the class, so creating the provider and changing its configuration
 * never run at the same time. generateCookieHeader is a stateless helper that does not touch the
 * provider.
 */
package com.yahoo.data.bcookieprovider;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import com.yahoo.data.bcookieprovider.com.yahoo.data.bcookieprovider.impl.TelveVelProviderImpl;
import com.yahoo.data.bcookieprovider.util.Utils;

import org.json.JSONObject;

import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.URI;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

/**
 * Makes the app's one B cookie provider, and applies its remote configuration.
 */
public class BCookieProviderFactory {
    /**
     * Set by the first getDefault or getConfiguredDefault call and never cleared; it is read and
     * written only inside the class-wide lock.
     */
    private static TelveVelProviderImpl defaultProvider;

    public static synchronized BCookieProvider getDefault(Context context) {
        if (defaultProvider == null) {
            // The application context is stored so the long-lived provider does not keep an
            // Activity alive. Once the provider exists, getDefault ignores any preferences saved
            // later.
            defaultProvider = new TelveVelProviderImpl(context.getApplicationContext(), loadConfiguration(context));
        }
        return defaultProvider;
    }

    /** The provider, with the given settings added to its configuration. */
    public static synchronized BCookieProvider getConfiguredDefault(Context context, Properties config) {
        // Caller settings overwrite stored ones with the same key; for example, stored a=1 and
        // passed a=2 give a=2.
        Properties merged = loadConfiguration(context);
        if (config != null) {
            merged.putAll(config);
        }
        if (defaultProvider == null) {
            defaultProvider = new TelveVelProviderImpl(context.getApplicationContext(), merged);
        } else {
            // An existing provider is reconfigured instead of replaced, so references handed out
            // earlier stay valid.
            defaultProvider.updateConfig(merged);
        }
        return defaultProvider;
    }

    /** Stores the remote configuration (string values) and hands it to the provider. */
    public static synchronized void updateConfiguration(JSONObject configuration, Context context) {
        if (configuration == null || context == null) {
            return;
        }
        SharedPreferences.Editor editor = preferences(context).edit();
        Iterator<String> keys = configuration.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // optString turns each value into text, so a JSON true is stored as "true";
            // Utils.getDisableTelveVelConfig reads these strings back and parses them.
            editor.putString(key, configuration.optString(key));
        }
        // apply saves in the background; the provider's new config below is built from the JSON
        // itself, not read back from the preferences.
        editor.apply();
        if (defaultProvider != null) {
            Properties config = new Properties();
            // Starting from the provider's current config keeps the keys the JSON leaves out; keys
            // in the JSON replace matching ones.
            config.putAll(defaultProvider.config);
            Iterator<String> names = configuration.keys();
            while (names.hasNext()) {
                String key = names.next();
                config.setProperty(key, configuration.optString(key));
            }
            defaultProvider.updateConfig(config);
        }
    }

    /** The Cookie header for the URI: "name=value" of each cookie of the store that matches it. */
    public static String generateCookieHeader(CookieStore cookieStore, Uri uri) {
        // A null store or URI gives an empty header instead of an exception.
        if (cookieStore == null || uri == null) {
            return "";
        }
        // URI.create throws IllegalArgumentException when the Uri's text is not a valid
        // java.net.URI; the store decides which cookies match.
        List<HttpCookie> cookies = cookieStore.get(URI.create(uri.toString()));
        StringBuilder header = new StringBuilder();
        for (HttpCookie cookie : cookies) {
            if (header.length() > 0) {
                header.append("; ");
            }
            // Values are written as stored, without quoting; for example, cookies A=1 and B=2 give
            // "A=1; B=2".
            header.append(cookie.getName()).append('=').append(cookie.getValue());
        }
        return header.toString();
    }

    private static Properties loadConfiguration(Context context) {
        Properties config = new Properties();
        // String.valueOf turns every stored value, whatever its type, into text, because
        // Properties holds strings.
        for (java.util.Map.Entry<String, ?> entry : preferences(context).getAll().entrySet()) {
            config.setProperty(entry.getKey(), String.valueOf(entry.getValue()));
        }
        return config;
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(Utils.CONFIG_PREFERENCES, Context.MODE_PRIVATE);
    }
}
