package com.yahoo.onepush.notification.registration;

import android.content.Context;
import android.content.SharedPreferences;

import com.yahoo.onepush.notification.NotificationService;
import com.yahoo.onepush.notification.comet.CometService;
import com.yahoo.onepush.notification.comet.client.Client;

/**
 * The comet session of one registration. Its server is the "comet_server_url" setting of the
 * library's preferences (by default a comet server on this machine); the last session id is kept
 * there per app so that a restart can resume it.
 */
public class PrivateCometService extends CometService {
    public static final String SERVER_URL_KEY = "comet_server_url";
    public static final String DEFAULT_SERVER_URL = "http://localhost:8080/comet";

    public PrivateCometService(Context context, String appId) {
        super(serverUrl(context), context, new PreferenceClientIdStorage(context, appId));
    }

    public static String serverUrl(Context context) {
        return preferences(context).getString(SERVER_URL_KEY, DEFAULT_SERVER_URL);
    }

    static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(NotificationService.SHARED_PREFERENCE_FILE, Context.MODE_PRIVATE);
    }

    static class PreferenceClientIdStorage implements Client.ClientIdStorage {
        final SharedPreferences preferences;
        final String key;

        PreferenceClientIdStorage(Context context, String appId) {
            preferences = preferences(context);
            key = "comet_client_id_" + appId;
        }

        @Override
        public String getRecentClientId() {
            return preferences.getString(key, "");
        }

        @Override
        public void updateRecentClientId(String id) {
            preferences.edit().putString(key, id).apply();
        }
    }
}
