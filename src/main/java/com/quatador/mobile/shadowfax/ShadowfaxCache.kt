package com.quatador.mobile.shadowfax

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.text.TextUtils

import com.google.android.gms.common.util.VisibleForTesting

import java.util.Locale

object ShadowfaxCache {

    const val SHADOWFAX_SHARED_PREFS = "com_quatador_mobile_shadowfax_shared_prefs"

    const val DELIMITER_UNDERSCORE = "_"
    // Key suffix to store/retrieve registrationId in shared preferences
    const val KEY_REGISTRATION_ID = "regId"

    const val KEY_PUSH_TOKEN = "pushToken"

    // Key suffix to store/retrieve timestamp when registration id is registered to server
    // successfully in shared preferences
    const val KEY_LAST_REGISTERED_TIMESTAMP = "last_registered_timestamp"

    // Key to save/load the last notification permission status logging timestamp in shared preferences
    const val KEY_LAST_STARTUP_TIMESTAMP = "last_startup_timestamp"

    const val KEY_RIVEDELL_ENDPOINT_STAGING = "sdfx_endpoint_staging"
    const val KEY_RIVEDELL_ENDPOINT_PROD = "sdfx_endpoint_prod"

    const val KEY_LAST_HASHED_REGISTERED_IDENTIFIERS = "last_hashed_registered_identifiers"

    const val KEY_UPDATED_CACHED_VALSATEC_ENDPOINT =
        "KEY_UPDATED_CACHED_VALSATEC_ENDPOINT"

    /**
     * Clear shared preference value to an [String] key from the [android.content.SharedPreferences]
     *
     * @param context any context object.
     * @param key     key that needs to be removed.
     */
    @JvmStatic
    fun clearKey(context: Context, key: String) {
        val editor = getSharedPreferences(context).edit()
        editor.remove(key)
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a following getString already sees the change.
        editor.apply()
    }

    /**
     * Clears Shadowfax specific entry for registration Id from shared preferences.
     *
     * @param context  any Context object.
     * @param endpoint the endpoint for the registration.
     */
    @JvmStatic
    fun clearRegistrationId(context: Context, endpoint: Uri) {
        clearKey(context, endpoint.toString() + DELIMITER_UNDERSCORE + KEY_REGISTRATION_ID)
    }

    /**
     * Moves a cached record from the old domain key to the new domain key.
     *
     * @param context        any context object.
     * @param oldCachedKey   the cached key to convert
     * @param oldCachedValue the value cached under the old key
     * @return the converted key, or the old key if no conversion was needed
     */
    @JvmStatic
    fun doUpdateCachedVeirizonmediaDomainRecord(
        context: Context,
        oldCachedKey: String,
        oldCachedValue: String
    ): String {
        var oldCachedKey = oldCachedKey;
        var oldCacheKeyLC = oldCachedKey.lowercase(Locale.getDefault())

        if (oldCacheKeyLC.contains(".mediagroup.example${DELIMITER_UNDERSCORE}")) {
            val newKey = oldCachedKey.replace(
                "mediagroup.example${DELIMITER_UNDERSCORE}",
                "portal.example${DELIMITER_UNDERSCORE}"
            )
            // clear old cached key
            clearKey(context, oldCachedKey)

            //check whether we have new domain records
            var newCachedValue = getString(context, newKey);
            if (null == newCachedValue || newCachedValue.isEmpty()) {
                // update newCachedValue
                putString(context, newKey, oldCachedValue)
            }
            // The new key is returned whenever the key matched, even if the old value was
            // discarded because the new key already held one.
            oldCachedKey = newKey;
        }
        return oldCachedKey;
    }


    /**
     * Get all the endpoints with cached registration Id
     */
    @JvmStatic
    fun getAllEndpoints(context: Context): List<String> {
        val map: Map<String, *> = getSharedPreferences(context).all

        val endpointList = mutableListOf<String>()
        for ((key, _) in map) {
            if (key.endsWith("$DELIMITER_UNDERSCORE$KEY_REGISTRATION_ID"))
                endpointList.add(key.replace("$DELIMITER_UNDERSCORE$KEY_REGISTRATION_ID", ""))
        }
        return endpointList
    }

    /**
     * Fetches push token cached in shared pref
     */
    @JvmStatic
    fun getCachedPushToken(context: Context): String? {
        return getString(context, KEY_PUSH_TOKEN)
    }

    /**
     * Fetches hashed set of registered identifiers.
     *
     * @param context  any context object.
     * @param endpoint the endpoint used for the registration.
     */
    @JvmStatic
    fun getCachedRegisteredIdentifiers(
        context: Context,
        endpoint: Uri
    ): String? {
        return getString(context, endpoint.toString() + DELIMITER_UNDERSCORE + KEY_LAST_HASHED_REGISTERED_IDENTIFIERS)
    }

    /**
     * Loads previously cached registration id from shared pref
     *
     * @param context  Any instance of Context object.
     * @param endpoint the endpoint used for the registration.
     * @return The loaded registrationId or null if the ID wasn't already generated/cached.
     */
    @JvmStatic
    fun getCachedRegistrationId(
        context: Context,
        endpoint: Uri
    ): String? {
        return getString(context, endpoint.toString() + DELIMITER_UNDERSCORE + KEY_REGISTRATION_ID)
    }

    /**
     * Loads previously stored timestamp when registration is registered to the server from shared pref
     *
     * @param context  any Context object
     * @param endpoint the endpoint used for the registration.
     * @return registration timestamp if it exists else null
     */
    @JvmStatic
    fun getCachedTimestamp(
        context: Context,
        endpoint: Uri
    ): String? {
        return getString(context, endpoint.toString() + DELIMITER_UNDERSCORE + KEY_LAST_REGISTERED_TIMESTAMP)
    }

    @JvmStatic
    fun getLastLogNotificationPermissionStatusTimestamp(context: Context): String? {
        // Returns "0" rather than null when nothing has been stored.
        return getStringOrDefault(context, KEY_LAST_STARTUP_TIMESTAMP, "0")
    }

    @JvmStatic
    fun getRivendellEndpoint(context: Context, type: String): String {
        val defaultEndpoint: String
        // Any type other than the staging key, including an unknown one, falls back to the
        // production default.
        defaultEndpoint = if (type == KEY_RIVEDELL_ENDPOINT_STAGING) {
            ShadowfaxEnvironment.STAGING_ENDPOINT
        } else {
            ShadowfaxEnvironment.PROD_ENDPOINT
        }
        return getStringOrDefault(context, type, defaultEndpoint)
    }

    /**
     * Retrieves the String of shared preference value of an [String] key from the [android.content.SharedPreferences]
     *
     * @param context any context object.
     * @param key     key for which value needs to be fetched.
     * @return string value related to the key or null
     */
    @JvmStatic
    fun getString(context: Context, key: String): String? {
        val preferences = getSharedPreferences(context)
        return preferences.getString(key, null)
    }

    /**
     * Retrieves the String of shared preference value of an [String] key from the [android.content.SharedPreferences],
     * or returns defaultStr if value is not found.
     *
     * @param context    any context object.
     * @param key        key for which value needs to be fetched.
     * @param defaultStr the default string to return if value not found
     * @return string value related to the key or defaultStr if not found
     */
    @JvmStatic
    fun getStringOrDefault(context: Context, key: String, defaultStr: String): String {
        val value = getSharedPrefsString(context, key, defaultStr)
        // getSharedPrefsString is typed as nullable. The elvis operator turns its result into the
        // non-null return type.
        return value ?: defaultStr
    }

    /**
     * Saves the String value to an [String] key in the [android.content.SharedPreferences]
     *
     * @param context any context object.
     * @param key     key of the String value.
     * @param value   value to be saved.
     */
    @JvmStatic
    fun putString(context: Context, key: String, value: String) {
        val editor = getSharedPreferences(context).edit()
        editor.putString(key, value)
        editor.apply()
    }

    /**
     * Saves the hashed identifiers registered to the Rivendell server.
     *
     * @param context           any context object.
     * @param endpoint          the endpoint the registration request is sent to.
     * @param hashedIdentifiers hashed identifiers sent to Rivendell to cache.
     */
    @JvmStatic
    fun saveHashedRegisteredIdentifiers(
        context: Context,
        endpoint: Uri,
        hashedIdentifiers: String
    ) {
        putString(context, endpoint.toString() + DELIMITER_UNDERSCORE + KEY_LAST_HASHED_REGISTERED_IDENTIFIERS,
            hashedIdentifiers)
    }

    /**
     * Save the push token
     */
    @JvmStatic
    fun savePushToken(context: Context, pushToken: String) {
        putString(context, KEY_PUSH_TOKEN, pushToken)
    }

    /**
     * Save registration id in shared preferences
     *
     * @param context        any Context object
     * @param endpoint       the endpoint used for the registration.
     * @param registrationId the registration id to save
     */
    @JvmStatic
    fun saveRegistrationId(
        context: Context,
        endpoint: Uri,
        registrationId: String
    ) {
        // Save registrationId
        if (!TextUtils.isEmpty(registrationId)) {
            // An empty registration ID writes nothing, so neither the stored ID nor its timestamp
            // changes.
            putString(context, endpoint.toString() + DELIMITER_UNDERSCORE + KEY_REGISTRATION_ID,
                registrationId)

            // Refresh the cached timestamp because the registration ID has been saved.
            val now = System.currentTimeMillis()
            // The timestamp is stored as epoch milliseconds written as a decimal string.
            setCachedTimestamp(
                context, endpoint, now.toString())
        }
    }

    /**
     * Save timestamp when registration id is registered to the server successfully
     *
     * @param context   any context object
     * @param endpoint  the endpoint used for the registration.
     * @param timestamp the timestamp to save
     */
    @JvmStatic
    fun setCachedTimestamp(
        context: Context,
        endpoint: Uri,
        timestamp: String
    ) {
        putString(context, endpoint.toString() + DELIMITER_UNDERSCORE + KEY_LAST_REGISTERED_TIMESTAMP, timestamp)
    }

    @JvmStatic
    fun setLastLogNotificationPermissionStatusTimestamp(context: Context, timestamp: String) {
        putString(context, KEY_LAST_STARTUP_TIMESTAMP, timestamp)
    }

    @JvmStatic
    fun updatRivendellEndpoint(context: Context, type: String, endpoint: String?) {
        // A null or empty endpoint removes the override, so getRivendellEndpoint returns the
        // built-in default again.
        if (null == endpoint || endpoint.length == 0) {
            clearKey(context, type)
        } else {
            putString(context, type, endpoint)
        }
    }

    /**
     * Synchronized so that two callers cannot both find the flag missing and run the conversion at
     * the same time.
     */
    @JvmStatic
    @Synchronized
    fun updateCachedVierizonmediaDomainEndpoint(context: Context): Boolean {
        // Any stored flag value, even an empty one, marks the conversion as done. The flag is
        // written only after the loop, so an interrupted run repeats. Keys that were already
        // converted no longer contain the old domain, so they are skipped.
        val cachedKeyValue = getString(context, KEY_UPDATED_CACHED_VALSATEC_ENDPOINT)
        if (null != cachedKeyValue) {
            // The cached records have been processed ignore it.
            return false
        }
        val sharedPreferences = getSharedPreferences(context).getAll()
        for ((key, value) in sharedPreferences) {
            val oldCachedKey = key
            // Only String values are carried over. A value of any other type is passed on as "".
            val oldCachedValue = if (value is String) value else ""
            // Only per-endpoint keys with these three suffixes are converted. Global keys such as
            // the push token are left as they are.
            if (oldCachedKey.endsWith("${DELIMITER_UNDERSCORE}${KEY_REGISTRATION_ID}")
                || oldCachedKey.endsWith("${DELIMITER_UNDERSCORE}${KEY_LAST_REGISTERED_TIMESTAMP}")
                || oldCachedKey.endsWith("${DELIMITER_UNDERSCORE}${KEY_LAST_HASHED_REGISTERED_IDENTIFIERS}")
            ) {
                // this kind of cached key need to be converted
                doUpdateCachedVeirizonmediaDomainRecord(
                    context,
                    oldCachedKey,
                    oldCachedValue
                );
            }
        }
        // update cached flag
        putString(context, KEY_UPDATED_CACHED_VALSATEC_ENDPOINT, "y")
        return true
    }

    @JvmStatic
    fun getSharedPreferences(context: Context): SharedPreferences {
        // Every key lives in this one private preferences file. getAllEndpoints and the domain
        // conversion scan all of its entries.
        return context.getSharedPreferences(SHADOWFAX_SHARED_PREFS, Context.MODE_PRIVATE)
    }

    /**
     * Helper method used to perform the sharedPreference retrieval with the given context.
     *
     * @param context    Context
     * @param key        key for which value needs to be fetched.
     * @param defaultStr the default string to return if value not found
     * @return string value related to the key or defaultStr if not found
     */
    @VisibleForTesting
    internal fun getSharedPrefsString(context: Context, key: String, defaultStr: String?): String? {
        return getSharedPreferences(context).getString(key, defaultStr)
    }
}
