/*
 * Stores long values in one app-private SharedPreferences file, reached through a single lazily
 * created shared instance. Keys can be scoped to an ad unit: the three-argument getLong and
 * setLong pass the key and the ad unit string through buildKey first. The two-argument versions
 * use the key as given.
 */
package com.quatador.mobile.ads.sponsoredmoments.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.NonNull;

/**
 * Class to store global settings for SM Ad
 */
public class SMAdSharedStore {

  // _________________ Constants __________________
  // Keys for storing values in shared preferences
  public static final String STORE_FILE_NAME = "smad_global_settings";
  // Generate a different key string for each flag below
  public static final String KEY_MM_WATERFALL_AD_LAST_SEEN_TIMESTAMP =
      "key_mobile_moments_waterfall_ad_last_seen_timestamp";
  public static final String KEY_SPONSORED_MOMENTS_AD_LAST_SEEN_TIMESTAMP =
      "key_sponsored_moments_ad_last_seen_timestamp";
  public static final String KEY_PLAYABLE_MOMENTS_MAX_DWELL_TIME =
      "key_playable_moments_max_dwell_time";

  // _________________ Properties __________________
  public volatile static SMAdSharedStore instance;
  public SharedPreferences preferences;

  // _________________ Constructor __________________
  public SMAdSharedStore(@NonNull final Context context) {
    preferences = context.getSharedPreferences(STORE_FILE_NAME, Context.MODE_PRIVATE);
  }

  // _________________ Public __________________

  public static SMAdSharedStore getInstance(final Context context) {
    // Double-checked locking: the volatile field lets the unlocked first check see a fully built
    // instance, and the second check inside the lock stops two threads from each creating one.
    // Only the first call uses its context; later calls return the existing instance whatever
    // context they pass.
    if (instance == null) {
      synchronized (SMAdSharedStore.class) {
        if (instance == null) {
          instance = new SMAdSharedStore(context);
        }
      }
    }
    return instance;
  }

  public final String buildKey(@NonNull final String key, @NonNull String adUnitString) {
    // Do not combine if there is no key, or ad unit string
    if (TextUtils.isEmpty(key) || TextUtils.isEmpty(adUnitString)){
      // With an empty key or an empty ad unit string, the key comes back unchanged. So
      // setLong(key, "", v) writes the same entry as setLong(key, v).
      return key;
    }

    // Example: key "k" with ad unit "abc" gives "k-abc".
    return key + "-" + adUnitString;
  }

  public final synchronized SharedPreferences getPreferences() {
    return preferences;
  }

  public long getLong(@NonNull final String key, final long defaultValue) {
    return getPreferences().getLong(key, defaultValue);
  }

  public void setLong(@NonNull final String key, final long value) {
    // apply() updates the in-memory preferences at once and writes to disk in the background, so a
    // getLong straight after this sees the new value.
    getPreferences().edit().putLong(key, value).apply();
  }

  // Helper variants for setting/getting
  public long getLong(@NonNull final String key, @NonNull String adUnitString, final long defaultValue) {
    return getPreferences().getLong(buildKey(key, adUnitString), defaultValue);
  }

  public void setLong(@NonNull final String key, @NonNull String adUnitString, final long value) {
    getPreferences().edit().putLong(buildKey(key, adUnitString), value).apply();
  }
}
