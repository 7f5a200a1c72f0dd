package com.quatador.mobile.privacy

import android.content.Context
import org.json.JSONObject

/** Remote config of the privacy library, handed in by the host app and kept in its preferences. */
object PrivacyRemoteConfigManager {
    private const val PREFS = "privacy_remote_config"
    private const val KEY_AGENT_AUTH = "enableAgentAuth"
    private const val KEY_DO_NOT_SELL_TEXT = "doNotSellLinkText"
    private const val KEY_DASHBOARD_TEXT = "privacyDashboardLinkText"

    /** Takes the "privacy" object of [config]; keys that are absent keep their earlier value. */
    @JvmStatic
    fun updatePrivacyConfig(context: Context?, config: JSONObject) {
        val privacy = config.optJSONObject("privacy") ?: return
        val editor = context?.getSharedPreferences(PREFS, Context.MODE_PRIVATE)?.edit() ?: return
        if (privacy.has(KEY_AGENT_AUTH)) editor.putBoolean(KEY_AGENT_AUTH, privacy.optBoolean(KEY_AGENT_AUTH))
        if (privacy.has(KEY_DO_NOT_SELL_TEXT)) editor.putString(KEY_DO_NOT_SELL_TEXT, privacy.optString(KEY_DO_NOT_SELL_TEXT))
        if (privacy.has(KEY_DASHBOARD_TEXT)) editor.putString(KEY_DASHBOARD_TEXT, privacy.optString(KEY_DASHBOARD_TEXT))
        editor.apply()
    }

    @JvmStatic
    fun isAgentAuthEnabled(context: Context): Boolean =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(KEY_AGENT_AUTH, false)

    fun getDoNotSellLinkText(context: Context): String? =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_DO_NOT_SELL_TEXT, null)

    fun getPrivacyDashboardLinkText(context: Context): String? =
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_DASHBOARD_TEXT, null)
}
