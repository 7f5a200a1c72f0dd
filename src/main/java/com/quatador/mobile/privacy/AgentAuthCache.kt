/*
 * Keeps the DPoP token, the DPoP access token, its expiry and its last refresh time in encrypted
 * shared preferences, behind a single instance that is created lazily. Every static accessor goes
 * through getInstance, which builds the instance and opens its preferences on first use, so the
 * first call may do keystore and file work. Reads fall back to defaults when a value is absent.
 * clear removes only the access-token values and leaves the DPoP token in place.
 */
package com.quatador.mobile.privacy

import android.content.Context
import android.content.SharedPreferences

import androidx.annotation.VisibleForTesting
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKeys

import java.io.IOException

@Suppress("PrivateConstructorForObjectCreation")
class AgentAuthCache private constructor(val context: Context) {

    companion object {

        private const val DPOP_TOKEN_KEY = "dpop_token"
        private const val DPOP_ACCESS_TOKEN_KEY = "dpop_access_token"
        private const val DPOP_ACCESS_TOKEN_EXPIRY_KEY = "access_token_expiry_time_in_seconds"
        private const val AGENT_AUTH_SHARED_PREFS_KEY = "com_quatador_mobile_agent_auth_shared_prefs"
        private const val DPOP_ACCESS_TOKEN_LAST_REFRESH_TIME_KEY = "access_token_last_refresh_time"
        /**
         * Volatile so that the unlocked first read in getInstance sees an instance fully published
         * by another thread.
         */
        @Volatile private var cachedInstance: AgentAuthCache? = null

        @JvmStatic
        fun getDPoPToken(context: Context): String? {
            return getInstance(context).preferences.getString(DPOP_TOKEN_KEY, "")
        }

        @JvmStatic
        fun getDPoPAccessToken(context: Context): String? {
            return getInstance(context).preferences.getString(DPOP_ACCESS_TOKEN_KEY, "")
        }

        @JvmStatic
        fun getDPoPAccessTokenExpiryInSeconds(context: Context): Long {
            return getInstance(context).preferences.getLong(DPOP_ACCESS_TOKEN_EXPIRY_KEY, 0L)
        }

        @JvmStatic
        fun getDPoPAccessTokenLastRefreshTime(context: Context): Long {
            return getInstance(context).preferences.getLong(DPOP_ACCESS_TOKEN_LAST_REFRESH_TIME_KEY, 0L)
        }

        @JvmStatic
        fun saveDPoPAccessTokenAndExpiry(context: Context, accessToken: String, accessTokenExpiry: Long) {
            getInstance(context).apply {
                preferences.edit().putString(DPOP_ACCESS_TOKEN_KEY, accessToken).apply()
                preferences.edit().putLong(DPOP_ACCESS_TOKEN_EXPIRY_KEY, accessTokenExpiry).apply()
                preferences.edit().putLong(DPOP_ACCESS_TOKEN_LAST_REFRESH_TIME_KEY, System.currentTimeMillis()).apply()
            }
        }

        @JvmStatic
        fun saveDPoPToken(context: Context, dpopToken: String) {
            getInstance(context).preferences.edit().putString(DPOP_TOKEN_KEY, dpopToken).apply()
        }

        @JvmStatic
        @VisibleForTesting
        fun getInstance(context: Context): AgentAuthCache {
            // Double-checked locking: only the first caller's context is kept, and contexts passed
            // later are ignored once the instance exists.
            return cachedInstance ?: synchronized(this) {
                cachedInstance ?: AgentAuthCache(context).also { cachedInstance = it }
            }
        }
    }

    /**
     * If opening the encrypted file throws IOException, the file of the same name is wiped with a
     * synchronous commit and creation is tried once more. A second failure propagates out of the
     * constructor.
     */
    private val preferences: SharedPreferences = try {
        createPreferences(context)
    } catch (exception: IOException) {
// Delete and Re-create
        with(context.getSharedPreferences(AGENT_AUTH_SHARED_PREFS_KEY, Context.MODE_PRIVATE)) {
            edit().clear().commit()
        }
        createPreferences(context)
    }

    fun createPreferences(context: Context): SharedPreferences {
        // The master key is held in the keystore. SIV encrypts key names deterministically, so the
        // same name always maps to the same stored entry, while values use GCM.
        val mainKey = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC)
        return EncryptedSharedPreferences.create(
            AGENT_AUTH_SHARED_PREFS_KEY,
            mainKey,
            context,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        )
    }

    /**
     * The DPoP token survives, so createJwtDPoP keeps returning it after a clear.
     */
    fun clear() {
        preferences.edit().apply {
            remove(DPOP_ACCESS_TOKEN_EXPIRY_KEY)
            remove(DPOP_ACCESS_TOKEN_LAST_REFRESH_TIME_KEY)
            remove(DPOP_ACCESS_TOKEN_KEY)
            apply()
        }
    }
}
