/*
 * Reads the superPromote JSON object from the app config, always taking the latest value. It turns
 * that object into a SuperPromoteConfig, or returns null when the object is missing, malformed or
 * switched off. SuperPromoteHelper.getConfig calls it.
 */
@file:JvmName("SuperPromoteHelperKt")

package com.yahoo.mobile.client.android.newsabu.superPromote

import com.yahoo.android.yconfig.Config
import com.yahoo.android.yconfig.ConfigManager
import org.json.JSONException
import org.json.JSONObject

fun Config.getJSONObject(latest: Boolean, key: String): JSONObject? {
    return if (latest) this.getLatestJSONObject(key) else this.getJSONObject(key)
}

internal fun getSuperPromoteConfig(configManager: ConfigManager): SuperPromoteConfig? {
    try {
        val appConfig = configManager.appConfig
        val superPromote: JSONObject =
            appConfig.getJSONObject(true, SuperPromoteHelper.KEY_SUPER_PROMOTE_OBJECT)
                ?: return null
        val isEnabled: Boolean = superPromote.getBoolean(SuperPromoteHelper.KEY_SUPER_PROMOTE_ENABLE)
        val surveyUrl: String = superPromote.getString(SuperPromoteHelper.KEY_SUPER_PROMOTE_URL)
        val number: Int = superPromote.getInt(SuperPromoteHelper.KEY_SUPER_PROMOTE_NUMBER)
        // The result is also null when number is -1; for example, isEnabled true with number -1
        // gives null. A missing or mistyped key throws JSONException, which is caught below.
        return if(surveyUrl.isEmpty() || !isEnabled || number==-1) null else  SuperPromoteConfig(isEnabled, number , surveyUrl)
    } catch (e: JSONException) { /* ignore */ }
    return null
}
