package com.quatador.mobile.shadowfax

import android.content.Context
import org.json.JSONObject

/**
 * Remote config of the push SDK, handed in by the app: feature switches (the "shadowfax" object)
 * and the backend endpoints ([ShadowfaxCache.KEY_RIVEDELL_ENDPOINT_PROD] / _STAGING).
 */
object ShadowfaxRemoteConfigManager {
    private const val CONFIG_KEY = "shadowfax"

    enum class Feature(val key: String, val defaultEnabled: Boolean) {
        SHFX_NOTIFICATION_RECEIVED_LOGGING_ENABLE("notificationReceivedLoggingEnabled", true)
    }

    @JvmStatic
    fun isFeatureEnabled(context: Context, feature: Feature): Boolean =
        ShadowfaxCache.getString(context, feature.key)?.toBoolean() ?: feature.defaultEnabled

    /** Takes the feature switches of the "shadowfax" object; switches that are absent keep their value. */
    @JvmStatic
    fun onConfigurationChanged(jsonObject: JSONObject?) {
        val context = Shadowfax.sContext ?: return
        val config = jsonObject?.optJSONObject(CONFIG_KEY) ?: return
        for (feature in Feature.values()) {
            if (config.has(feature.key)) {
                ShadowfaxCache.putString(context, feature.key, config.optBoolean(feature.key).toString())
            }
        }
    }

    /** Points the SDK at the endpoints the config names; an empty value restores the default. */
    @JvmStatic
    fun updateRivendellEndpoint(jsonObject: JSONObject, context: Context) {
        for (type in arrayOf(ShadowfaxCache.KEY_RIVEDELL_ENDPOINT_PROD, ShadowfaxCache.KEY_RIVEDELL_ENDPOINT_STAGING)) {
            if (jsonObject.has(type)) {
                ShadowfaxCache.updatRivendellEndpoint(context, type, jsonObject.optString(type))
            }
        }
    }
}
