package com.yahoo.mobile.common.store;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This class is a data store which persists shared values. It is initialized
 * once and used via the instance returned by getInstance().
 */
public class SharedStore {

    /**
     * volatile is needed for the double-checked locking below, so that another thread never sees a
     * partly constructed instance.
     */
    public static volatile SharedStore instance;

    /**
     * The lock is taken only while instance is still null. The instance is created without a
     * Context, so init must run before any getter or setter, or prefs and context are null.
     */
    public static SharedStore getInstance() {
        if (instance == null) {
            synchronized (SharedStore.class) {
                if (instance == null) {
                    instance = new SharedStore();
                }
            }
        }
        return instance;
    }

    public SharedPreferences prefs;
    /**
     * Thread-safe ConcurrentHashMap. Only setters add entries here. Getters read from it, and on a
     * miss they open the file without storing it.
     */
    public Map<String, SharedPreferences> prefsByName = new ConcurrentHashMap<>();
    public Context context;

    /**
     * These strings are the keys stored on disk. Changing a value loses access to data already
     * saved under the old key, whatever the constant's name says.
     */
    public static final String KEY_STAGING_ENVIRONMENT = "staging_environment";
    public static final String KEY_PREF_YAHOO_ACCOUNT_USER_NAME = "YahooAccountUserName";
    public static final String KEY_PREF_STREAM_LAYOUT = "key_stream_layout";
    public static final String KEY_PREF_FONT_SIZE = "PREFERENCE_FONT_SIZE_KEY";
    public static final String STREAM_LAYOUT_LIST = "stream_layout_list";
    public static final String STREAM_LAYOUT_CARD = "stream_layout_card";
    public static final String KEY_PREF_BREAKINGNEWS_TIMESTAMP = "kay_breaking_news_timestamp";
    public static final String KEY_VIDEO_AUTOPLAY_SETTING = "key_video_autoplay_setting";
    public static final String KEY_INSTALL_REFERRER = "key_install_referrer";
    public static final String KEY_LAST_REFRESH_TIMESTAMP = "key_last_refresh_timestamp";
    public static final String KEY_CHANNEL_FOLLOW_POPUP_DISPLAYED = "channel_follow_popup_displayed";
    public static final String KEY_CHECKIN_POPIP_DISPLAYED = "checkin_popup_displayed";
    public static final String KEY_CHAT_USERTAG_TIP_DISPLAYED = "channel_usertag_tip_displayed";
    public static final String KEY_NOTIFICATION_POPUP_LAST_SHOW = "key_notification_popup_last_show";
    public static final String KEY_CHHANNEL_TIP_DISPLAYED = "channel_tip_displayed";
    public static final String KEY_SEARCH_NEARBY_PERMISSION_NEVER_SHOW = "key_search_nearby_permission_never_show";
    public static final String KEY_HAS_SEEN_NON_EMPTY_FOLLOW_LIST = "has_seen_non_empty_follow_list";
    public static final String KEY_HAS_SEEN_FIRST_SAVE_TIP = "has_seen_first_save_tip";
    public static final String KEY_ONBOARDING_MY_FOLLOW_DATA = "onboarding_myfollow_data";
    public static final String KEY_ONBOARDING_TUTORIAL_READ_VERSION = "onboarding_tutorial_read_version";
    public static final String KEY_BANNER_AD_LAST_DISPLAY = "key_banner_ad_last_displayed";
    public static final String KEY_INTERSTITIAL_AD_LAST_DISPLAY = "key_interstitial_ad_last_displayed";
    public static final String KEY_EVERYDAY_WEATHER_LOCATION = "everyday_weather_location";
    public static final String KEY_WEATHER_PAGER_SHOWN = "key_weather_pager_shown";
    public static final String KEY_EVERYDAY_AIR_LOCATION = "everyday_air_location";
    public static final String KEY_EVERYDAY_HK_AIR_LOCATION = "everyday_hk_air_location";
    public static final String KEY_EVERYDAY_HOROSCOPE_LOCATION = "everyday_horoscope_location";
    public static final String KEY_NPS_SURVEY_HISTORY = "key_nps_survey_history";
    public static final String KEY_HAS_SUBSCRIBE_ALL = "key_has_subscribe_all";
    public static final String KEY_CATEGORY_SUBSCRIBE_DIALOG_VERSION ="key_category_subscribe_dialog_version";
    public static final String KEY_CATEGORY_SUBSCRIBE_DIALOG_SHOW = "key_category_subscribe_dialog_show";
    public static final String KEY_CATEGORY_SUBSCRIBE_DIALOG_POSTPONE_LAUNCH_TIME ="key_category_subscribe_dialog_postpone_launch_time";
    public static final String KEY_NOTIFICATION_MUTE_ALL = "key_notification_mute_all";
    public static final String KEY_MBOX_UNSEEN_MSG_COUNT= "key_mbox_unseen_msg_count";
    public static final String KEY_LIVE_CHAT_VALID_UUID = "key_live_chat_valid_uuid";
    public static final String KEY_LIST_SPACE_ID = "key_list_space_id";
    public static final String KEY_CONTENT_SPACE_ID = "key_content_space_id";
    public static final String KEY_LAST_NOTIFICATION_ID = "key_last_notification_id";
    public static final String KEY_PREF_B_COOKIE = "v0b_cookie";
    public static final String KEY_MY_FOLLOW_STREAM_HINT_LAST_SHOW_TIMESTAMP = "key_my_follow_stream_hint_last_show_timestamp";
    public static final String KEY_MY_FOLLOW_STREAM_INTRO_LAST_SHOW_TIMESTAMP = "key_my_follow_stream_intro_last_show_timestamp";
    public static final String KEY_MY_FOLLOW_STREAM_HINT_SHOW_COUNT = "key_my_follow_stream_hint_show_count";
    public static final String KEY_ENABLE_EMBRACE = "key_enable_embrace";
    public static final String KEY_COLDSTART = "key_coldstart";

    /**
     * Initializes this store.
     */
    public synchronized void init(Context context) {
        // "newstw_global_settings" is the file used by every overload without a prefsName. Calling
        // init again replaces prefs and context but keeps prefsByName.
        prefs = context.getSharedPreferences("newstw_global_settings",
                Context.MODE_PRIVATE);
        // Only the application context is kept, so this long-lived singleton does not keep an
        // Activity alive.
        this.context = context.getApplicationContext();

    }

    /**
     * Fetches a boolean value from the store.
     *
     * @return A boolean value associated with the key.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        // If the stored value under key has another type, SharedPreferences throws
        // ClassCastException rather than returning defaultValue. The same holds for the other
        // getters.
        return prefs.getBoolean(key, defaultValue);
    }

    /**
     * Fetches a boolean value from the store.
     *
     * @return A boolean value associated with the key.
     */
    public boolean getBoolean(String key, boolean defaultValue, String prefsName) {
        // A null or empty prefsName returns defaultValue without reading any file; it does not
        // fall back to the global file.
        if (prefsName == null || prefsName.isEmpty()) {
            return defaultValue;
        }
        SharedPreferences namedPrefs = prefsByName.get(prefsName);
        if (namedPrefs == null) {
            // getSharedPreferences returns the process-wide instance for a name, so reading
            // without caching still sees values written through apply.
            namedPrefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }
        return namedPrefs.getBoolean(key, defaultValue);
    }

    /**
     * Fetches a float value from the store.
     *
     * @return A float value associated with the key.
     */
    public float getFloat(String key, float defaultValue) {
        return prefs.getFloat(key, defaultValue);
    }

    /**
     * Fetches a float value from the store.
     *
     * @return A float value associated with the key.
     */
    public float getFloat(String key, float defaultValue, String prefsName) {
        // A null or empty prefsName returns defaultValue without reading any file.
        if (prefsName == null || prefsName.isEmpty()) {
            return defaultValue;
        }
        SharedPreferences namedPrefs = prefsByName.get(prefsName);
        if (namedPrefs == null) {
            namedPrefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }
        return namedPrefs.getFloat(key, defaultValue);
    }

    /**
     * Fetches an int value from the store.
     *
     * @return An int value associated with the key.
     */
    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    /**
     * Fetches an int value from the store with prefsName
     *
     * @return An int value associated with the key.
     */
    public int getInt(String key, int defaultValue, String prefsName) {
        // A null or empty prefsName returns defaultValue without reading any file.
        if (prefsName == null || prefsName.isEmpty()) {
            return defaultValue;
        }
        SharedPreferences namedPrefs = prefsByName.get(prefsName);
        if (namedPrefs == null) {
            namedPrefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }
        return namedPrefs.getInt(key, defaultValue);
    }

    /**
     * Fetches a long value from the store.
     *
     * @return A long value associated with the key.
     */
    public long getLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    /**
     * Fetches a long value from the store with prefsName
     *
     * @return A long value associated with the key.
     */
    public long getLong(String key, long defaultValue, String prefsName) {
        // A null or empty prefsName returns defaultValue without reading any file.
        if (prefsName == null || prefsName.isEmpty()) {
            return defaultValue;
        }
        SharedPreferences namedPrefs = prefsByName.get(prefsName);
        if (namedPrefs == null) {
            namedPrefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }
        return namedPrefs.getLong(key, defaultValue);
    }

    /**
     * Fetches a string value from the store.
     *
     * @return A String value associated with the key.
     */
    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    /**
     * Fetches a String from the named file. A null or empty prefsName returns defaultValue without
     * reading any file.
     */
    public String getString(String key, String defaultValue, String prefsName) {
        if (prefsName == null || prefsName.isEmpty()) {
            return defaultValue;
        }
        SharedPreferences namedPrefs = prefsByName.get(prefsName);
        if (namedPrefs == null) {
            namedPrefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }
        return namedPrefs.getString(key, defaultValue);
    }

    /**
     * Fetches a string set value from the store.
     *
     * @return A String set value associated with the key.
     */
    public Set<String> getStringSet(String key, Set<String> defaultValue, String prefsName) {
        // A null or empty prefsName returns defaultValue without reading any file.
        if (prefsName == null || prefsName.isEmpty()) {
            return defaultValue;
        }
        SharedPreferences namedPrefs = prefsByName.get(prefsName);
        if (namedPrefs == null) {
            namedPrefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }
        // The returned set must not be modified. Copy it before changing it.
        return namedPrefs.getStringSet(key, defaultValue);
    }

    /**
     * Removes a key from the store.
     */
    public void remove(String key) {
        // apply updates memory at once and writes to disk in the background, reporting no result.
        prefs.edit().remove(key).apply();
    }

    /**
     * Removes a key from the named file. A null or empty prefsName makes this do nothing.
     */
    public void remove(String key, String prefsName) {
        if (prefsName == null || prefsName.isEmpty()) {
            return;
        }
        SharedPreferences namedPrefs = prefsByName.get(prefsName);
        if (namedPrefs == null) {
            namedPrefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        }
        namedPrefs.edit().remove(key).apply();
    }

    /**
     * All keys are removed in one editor and written in a single apply. An empty array still
     * applies an empty edit.
     */
    public void remove(String... keys) {
        SharedPreferences.Editor editor = prefs.edit();
        for (int i = 0; i < keys.length; i++) {
            editor.remove(keys[i]);
        }
        editor.apply();
    }

    /**
     * Places a boolean value into the store.
     *
     * @param key The key that will be used to store the value.
     * @param val The value to be placed in the store.
     */
    public void setBoolean(String key, boolean val) {
        prefs.edit().putBoolean(key, val).apply();
    }

    /**
     * Places a boolean value into the store.
     *
     * @param key The key that will be used to store the value.
     * @param val The value to be placed in the store.
     */
    public void setBoolean(String key, boolean val, String prefsName) {
        // A null or empty prefsName drops the write silently. The same holds for every setter that
        // takes a prefsName.
        if (prefsName == null || prefsName.isEmpty()) {
            return;
        }
        SharedPreferences namedPrefs = prefsByName.get(prefsName);
        if (namedPrefs == null) {
            namedPrefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            // The opened file is cached so later calls with this name skip getSharedPreferences.
            prefsByName.put(prefsName, namedPrefs);
        }
        namedPrefs.edit().putBoolean(key, val).apply();
    }

    /**
     * Places a float value into the store.
     *
     * @param key The key that will be used to store the value.
     * @param val The value to be placed in the store.
     */
    public void setFloat(String key, float val) {

        prefs.edit().putFloat(key, val).apply();;
    }

    /**
     * Places a float value into the store.
     *
     * @param key The key that will be used to store the value.
     * @param val The value to be placed in the store.
     */
    public void setFloat(String key, float val, String prefsName) {
        if (prefsName == null || prefsName.isEmpty()) {
            return;
        }
        SharedPreferences namedPrefs = prefsByName.get(prefsName);
        if (namedPrefs == null) {
            namedPrefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            // The opened file is cached so later calls with this name skip getSharedPreferences.
            prefsByName.put(prefsName, namedPrefs);
        }
        namedPrefs.edit().putFloat(key, val).apply();
    }

    /**
     * Places an integer value into the store.
     *
     * @param key The key that will be used to store the value.
     * @param val The value to be placed in the store.
     */
    public void setInt(String key, int val) {
        prefs.edit().putInt(key, val).apply();
    }

    /**
     * Places an integer value into the store.
     *
     * @param key The key that will be used to store the value.
     * @param val The value to be placed in the store.
     */
    public void setInt(String key, int val, String prefsName) {
        if (prefsName == null || prefsName.isEmpty()) {
            return;
        }
        SharedPreferences namedPrefs = prefsByName.get(prefsName);
        if (namedPrefs == null) {
            namedPrefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            // The opened file is cached so later calls with this name skip getSharedPreferences.
            prefsByName.put(prefsName, namedPrefs);
        }
        namedPrefs.edit().putInt(key, val).apply();;
    }

    /**
     * Places a long value into the store.
     *
     * @param key The key that will be used to store the value.
     * @param val The value to be placed in the store.
     */
    public void setLong(String key, long val) {
        prefs.edit().putLong(key, val).apply();
    }

    /**
     * Places a long value into the store.
     *
     * @param key The key that will be used to store the value.
     * @param val The value to be placed in the store.
     */
    public void setLong(String key, long val, String prefsName) {
        if (prefsName == null || prefsName.isEmpty()) {
            return;
        }
        SharedPreferences namedPrefs = prefsByName.get(prefsName);
        if (namedPrefs == null) {
            namedPrefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            // The opened file is cached so later calls with this name skip getSharedPreferences.
            prefsByName.put(prefsName, namedPrefs);
        }
        namedPrefs.edit().putLong(key, val).apply();
    }

    /**
     * Places a String value into the store.
     *
     * @param key The key that will be used to store the value.
     * @param val The value to be placed in the store.
     */
    public void setString(String key, String val) {
        prefs.edit().putString(key, val).apply();
    }

    /**
     * Places a String value into the store.
     *
     * @param key The key that will be used to store the value.
     * @param val The value to be placed in the store.
     */
    public void setString(String key, String val, String prefsName) {
        if (prefsName == null || prefsName.isEmpty()) {
            return;
        }
        SharedPreferences namedPrefs = prefsByName.get(prefsName);
        if (namedPrefs == null) {
            namedPrefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            // The opened file is cached so later calls with this name skip getSharedPreferences.
            prefsByName.put(prefsName, namedPrefs);
        }
        namedPrefs.edit().putString(key, val).apply();
    }

    /**
     * Places a String set value into the store.
     *
     * @param key The key that will be used to store the value.
     * @param val The value to be placed in the store.
     */
    public void setStringSet(String key, Set<String> val, String prefsName) {
        if (prefsName == null || prefsName.isEmpty()) {
            return;
        }
        SharedPreferences namedPrefs = prefsByName.get(prefsName);
        if (namedPrefs == null) {
            namedPrefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            // The opened file is cached so later calls with this name skip getSharedPreferences.
            prefsByName.put(prefsName, namedPrefs);
        }
        namedPrefs.edit().putStringSet(key, val).apply();
    }
}
