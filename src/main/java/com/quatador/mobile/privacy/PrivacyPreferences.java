/*
 * Reads and writes the SDK's privacy state in the "com_quatador_mobile_privacy_shared_prefs" file,
 * keyed per account by prefixing the account's GUID, or "device", and an underscore. The cached
 * consent record is a JSON string that is only returned while its expiry timestamp lies ahead.
 * isConsentExpired deletes a stale record as a side effect, so getConsentRecord, hasConsentRecord,
 * isGdprApplicable and needsGucRecheck can all remove data. A record saved by storeConsentRecord
 * is readable only after storeConsentTimestamps has written its expiry. IAB TCF and US privacy
 * strings go to the default preferences, and the US string also to a package-named file, skipping
 * empty or unchanged values.
 */
package com.quatador.mobile.privacy;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utilities for accessing Privacy SDK shared preferences
 */
public class PrivacyPreferences {
    
    /**
     * Files opened with this mode are private to the app; every read and write of the SDK file
     * here uses it.
     */
    public static final int mode = Context.MODE_PRIVATE;
    
    /**
     * Consent cache TTL, in seconds.
     */
    public static final long consentCacheTtlSeconds = TimeUnit.HOURS.toSeconds(24);
    
    /**
     * Ten days, i.e. 864,000,000 ms; setGucRecheckTimestamp never stores a recheck time further
     * than this past the current time.
     */
    @VisibleForTesting
    public static final long recheckIntervalMillis = TimeUnit.DAYS.toMillis(10);

    /**
     * Returns the per-account prefix: the account's GUID, or "device" when the account is null or
     * its GUID is null or empty, so all signed-out calls share one slot.
     */
    public static String getAccountKey(IPrivacyAccount account) {
        return account != null && !TextUtils.isEmpty(account.getGUID()) ? account.getGUID() : "device";
    }

    @VisibleForTesting
    public static String buildPreferenceKey(@NonNull String accountKey, @NonNull String preferenceKey) {
        // Joins prefix and key with an underscore, e.g. GUID "abc" and "consent_record" give
        // "abc_consent_record", and the device slot gives "device_consent_record".
        return accountKey + "_" + preferenceKey;
    }
    
    /**
     * Removes a cached trap: the URI string is itself a key whose value is the GUID that stored
     * it, and that GUID's trap URI and recheck keys are removed too. Returns false only for a null
     * URI, and true otherwise even when nothing was stored.
     */
    public static boolean clearTrapUri(@NonNull Context context, @Nullable Uri trapUri) {
        if (trapUri == null) {
            return false;
        }
        
        SharedPreferences preferences = context.getSharedPreferences("com_quatador_mobile_privacy_shared_prefs", mode);
        SharedPreferences.Editor editor = preferences.edit();
        
        // The owning GUID must be read before apply() commits the removal of the key that holds
        // it.
        String activeGuid = preferences.getString(trapUri.toString(), null);
        
        editor.remove(trapUri.toString());
        editor.remove(activeGuid + "_trap_uri");
        editor.remove(activeGuid + "_trap_uri_recheck_timestamp");
        editor.apply();
        
        PrivacyLog.Helper helper = PrivacyLog.with();
        helper.parameters.put("trap_uri", String.valueOf(trapUri));
        helper.withGuid(activeGuid);
        helper.logEvent(context, PrivacyLog.clearCachedTrap);
        
        return true;
    }
    
    /**
     * Return consent record as map
     * @param context Application context
     *    
     * @param account the current user or null for default device
     * @return the consent record or null
     */
    @Nullable
    public static Map<String, String> getConsentRecord(@NonNull Context context,
                                                @Nullable IPrivacyAccount account) {
        
        // The expiry check runs first and deletes a stale record, so an expired or
        // never-timestamped record yields null rather than an empty map.
        if (isConsentExpired(context, account)) {
            return null;
        }
        
        Map<String, String> consentRecord;
        // Locks the class monitor, the same one the static synchronized methods below hold, so
        // this read cannot interleave with storeConsentRecord.
        synchronized (PrivacyPreferences.class) {
            SharedPreferences preferences = context.getSharedPreferences("com_quatador_mobile_privacy_shared_prefs", mode);
            consentRecord = new HashMap<>();
            String key = buildPreferenceKey(getAccountKey(account), "consent_record");
            // A missing record reads as "", which JSONObject rejects with a JSONException; the
            // catch then sends telemetry and the method returns an empty map, not null.
            String jsonString = preferences.getString(key, "");
            try {
                JSONObject json = new JSONObject(jsonString);
                Iterator<String> jsonKeyIter = json.keys();
                while (jsonKeyIter.hasNext()) {
                    String jsonKey = jsonKeyIter.next();
                    // Each value is cast to String, so the stored record is expected to hold only
                    // string values.
                    consentRecord.put(jsonKey, (String) json.get(jsonKey));
                }
            } catch (JSONException e) {
                PrivacyLog.Helper helper = PrivacyLog.with();
                helper.withGuid(getAccountKey(account));
                helper.withResponse(jsonString);
                helper.sendTelemetry(PrivacyLog.cachedConsentRecordError);
            }
        }
        return consentRecord;
    }
    
    public static String getCurrentUser(@NonNull Context context) {
        SharedPreferences preferences = context.getSharedPreferences("com_quatador_mobile_privacy_shared_prefs", mode);
        // Defaults to "device", the same fallback that getAccountKey uses.
        return preferences.getString("current_user", "device");
    }
    
    @Nullable
    public static String getGucCookie(@NonNull Context context,
                               @Nullable IPrivacyAccount account) {
        SharedPreferences preferences = context.getSharedPreferences("com_quatador_mobile_privacy_shared_prefs", mode);
        // Null when no GUC cookie has been stored for this account slot.
        return preferences.getString(buildPreferenceKey(getAccountKey(account), "guc_cookie"), null);
    }
    
    /**
     * True only for an unexpired record with at least one entry; because it goes through
     * getConsentRecord, it can delete an expired record as a side effect.
     */
    public static boolean hasConsentRecord(@NonNull Context context, IPrivacyAccount account) {
        Map<String, String> consentRecord = getConsentRecord(context, account);
        return consentRecord != null && !consentRecord.isEmpty();
    }
    
    /**
     * Compares now with the stored expiry in epoch ms; a missing timestamp defaults to 0, so it
     * counts as expired. With expiry 5,000 and now 5,000, the >= test makes it expired. Each
     * expired check removes the record and logs an event, even when the record was already gone.
     */
    public static boolean isConsentExpired(@NonNull Context context,
                                    @Nullable IPrivacyAccount account) {
        SharedPreferences preferences = context.getSharedPreferences("com_quatador_mobile_privacy_shared_prefs", mode);
        String key = buildPreferenceKey(getAccountKey(account), "consentRecordExpiryTimestamp");
        if (System.currentTimeMillis() >= preferences.getLong(key, 0)) {
            SharedPreferences.Editor editor = context.getSharedPreferences("com_quatador_mobile_privacy_shared_prefs", mode).edit();
            editor.remove(buildPreferenceKey(getAccountKey(account), "consent_record"));
            editor.apply();
            PrivacyLog.Helper helper = PrivacyLog.with();
            helper.withGuid(getAccountKey(account));
            helper.logEvent(context, PrivacyLog.cachedConsentRecordExpired);
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * True only when an unexpired record holds "isGDPRJurisdiction" equal to "true" in any letter
     * case; a missing record or key, or any other value, gives false.
     */
    public static boolean isGdprApplicable(@NonNull Context context, @Nullable IPrivacyAccount account) {
        Map<String, String> consentRecord = getConsentRecord(context, account);
        if (consentRecord != null && !consentRecord.isEmpty()
            && consentRecord.containsKey("isGDPRJurisdiction")) {
            return consentRecord.get("isGDPRJurisdiction").equalsIgnoreCase("true");
        } else {
            return false;
        }
    }
    
    /**
     * Stores a long in the preferences under the given key.
     */
    public static void putLongPreference(@NonNull Context context, @NonNull String preferenceKey,
                                  long data) {
        SharedPreferences preferences = context.getSharedPreferences("com_quatador_mobile_privacy_shared_prefs", mode);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(preferenceKey, data);
        editor.apply();
    }
    
    /**
     * Stores the given string to the preferences under the given key.
     */
    public static void putStringPreference(@NonNull Context context, @NonNull String preferenceKey,
                                    @NonNull String data) {
        SharedPreferences preferences = context.getSharedPreferences("com_quatador_mobile_privacy_shared_prefs", mode);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(preferenceKey, data);
        editor.apply();
    }
    
    /**
     * Requires a stored GUC cookie; given one, a recheck is due when consent has expired (which
     * also deletes the record) or now has reached "consentRecordRecheckTimestamp", the key
     * storeConsentTimestamps writes. A missing timestamp reads as 0, so the recheck is due at
     * once.
     */
    public static boolean needsGucRecheck(@NonNull Context context,
                                   @Nullable IPrivacyAccount account) {
        return !TextUtils.isEmpty(getGucCookie(context, account))
            && (isConsentExpired(context, account)
                    || System.currentTimeMillis() >= context
                            .getSharedPreferences("com_quatador_mobile_privacy_shared_prefs", mode)
                            .getLong(buildPreferenceKey(getAccountKey(account),
                                    "consentRecordRecheckTimestamp"), 0));
    }

    @VisibleForTesting
    public static void removePreference(@NonNull Context context, @NonNull String key) {
        context.getSharedPreferences("com_quatador_mobile_privacy_shared_prefs", mode)
                .edit()
                .remove(key)
                .apply();
    }
    
    /**
     * Caps the stored time at now plus ten days: with now at 1,000 ms and a request 20 days ahead,
     * the stored value is 1,000 + 864,000,000. The result goes under
     * "guccookie_recheck_timestamp".
     */
    public static void setGucRecheckTimestamp(@NonNull Context context,
                                       @Nullable IPrivacyAccount account,
                                       long recheckTimestamp) {
        long maxTimestamp = System.currentTimeMillis() + recheckIntervalMillis;
        putLongPreference(context,
                buildPreferenceKey(getAccountKey(account),
                        "guccookie_recheck_timestamp"),
                recheckTimestamp > maxTimestamp ? maxTimestamp : recheckTimestamp);
    }
    
    /**
     * Writes the trap's consent record only when it differs from the cached one and returns
     * whether it wrote. It sets no expiry or recheck time, so storeConsentTimestamps must also be
     * called or getConsentRecord treats the record as expired.
     */
    public static synchronized boolean storeConsentRecord(@NonNull Context context,
                                                   @Nullable IPrivacyAccount account,
                                                   @NonNull PrivacyTrapsManager.ConsentRecordPayload consentRecordPayload) {
        JSONObject consentFromTrap = consentRecordPayload.consentRecord;
        boolean isConsentDifferent = true;
        try {
            String key = buildPreferenceKey(getAccountKey(account), "consent_record");
            SharedPreferences preferences = context.getSharedPreferences("com_quatador_mobile_privacy_shared_prefs", mode);
            // A missing or unparseable cache throws here, leaving isConsentDifferent true so the
            // new record is stored.
            JSONObject consentCache = new JSONObject(preferences.getString(key, ""));
            isConsentDifferent = !PrivacyUtil.jsonEquals(consentCache, consentFromTrap);
        } catch (JSONException ignored) {
        }
        if (isConsentDifferent) {
            // Consent record is unique
            SharedPreferences.Editor editor = context.getSharedPreferences("com_quatador_mobile_privacy_shared_prefs", mode).edit();
            editor.putString(buildPreferenceKey(getAccountKey(account), "consent_record"), consentRecordPayload.consentRecord.toString());
            editor.apply();
            
            return true;
        } else {
            // Consent record is exactly same with the one in the cache
            return false;
        }
    }

    /**
     * Both times are later compared with System.currentTimeMillis(), so cc must carry epoch
     * milliseconds; these keys drive needsGucRecheck and isConsentExpired.
     */
    public static void storeConsentTimestamps(@NonNull Context context,
                                       @Nullable IPrivacyAccount account,
                                       @NonNull PrivacyTrapsManager.CacheControl2 cc) {
        PrivacyPreferences.putLongPreference(context, buildPreferenceKey(getAccountKey(account),
                "consentRecordRecheckTimestamp"), cc.recheckTime);
        PrivacyPreferences.putLongPreference(context, buildPreferenceKey(getAccountKey(account),
                "consentRecordExpiryTimestamp"), cc.expiryTime);
    }

    public static synchronized void setGdprApplies(@NonNull Context context, boolean gdprApplies) {
        // An unset key reads as -1, which matches neither 1 nor 0, so it gets written; after that
        // a write happens only when the 1/0 value changes.
        if (PreferenceManager.getDefaultSharedPreferences(context).getInt("IABTCF_gdprApplies", -1) == (gdprApplies ? 1 : 0)) {
            return;
        }
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putInt("IABTCF_gdprApplies", gdprApplies ? 1 : 0);
        editor.apply();
    }
    
    public static synchronized void setTcString(@NonNull Context context, @NonNull String tcString) {
        // A null or empty string is ignored, so this method never clears an existing TC string; an
        // unchanged value skips the write.
        if (TextUtils.isEmpty(tcString)
                || PreferenceManager.getDefaultSharedPreferences(context)
                .getString("IABTCF_TCString", "").equals(tcString)) {
            return;
        }
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("IABTCF_TCString", tcString);
        editor.apply();
    }
    
    /**
     * Both calls re-enter the class monitor already held, which Java allows; each target is
     * skipped on its own when the string is empty or unchanged.
     */
    public static synchronized void setUsPrivacyString(@NonNull Context context, @NonNull String usPrivacyString) {
        // Store the string in the application package name shared preferences.
        setUsPrivacyStringForApp(context, usPrivacyString);
        // Store the string in the IAB defaults shared preferences.
        setUsPrivacyStringForDefaults(context, usPrivacyString);
    }
    
    public static synchronized void setUsPrivacyStringForApp(@NonNull Context context, @NonNull String usPrivacyString) {
        if (TextUtils.isEmpty(usPrivacyString)) {
            return;
        }
        // Uses a preferences file named after the app package, separate from both the SDK file and
        // the default preferences.
        String previous = context
                .getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                .getString("IABUSPrivacy_String", "");
        if (previous.equals(usPrivacyString)) {
            return;
        }
        SharedPreferences.Editor editor = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE).edit();
        editor.putString("IABUSPrivacy_String", usPrivacyString);
        editor.apply();
    }
    
    public static synchronized void setUsPrivacyStringForDefaults(@NonNull Context context, @NonNull String usPrivacyString) {
        if (TextUtils.isEmpty(usPrivacyString)) {
            return;
        }
        String previous = PreferenceManager
                .getDefaultSharedPreferences(context)
                .getString("IABUSPrivacy_String", "");
        if (previous.equals(usPrivacyString)) {
            return;
        }
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        editor.putString("IABUSPrivacy_String", usPrivacyString);
        editor.apply();
    }
}
