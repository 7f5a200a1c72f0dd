/*
 * Turns a JSON config with a "text" string and a "link" array into a SpannableString, putting a
 * URL span on each link's text; a null config or a JSON error yields null.
 */
package com.yahoo.mobile.common.util

import android.text.SpannableString
import android.text.Spanned
import android.text.style.URLSpan
import org.json.JSONException
import org.json.JSONObject

private fun JSONObject.toLinkConfig() = LinkConfig(getString("text"), optString("url", ""))

fun getCanvassGuidelinesText(jConfig: JSONObject?): SpannableString?
    = if (null == jConfig) {
        null
    } else try {
        val text = jConfig.getString("text")
        SpannableString(text).apply {
            jConfig.getJSONArray("link").forEach {
                val linkConfig = it.toLinkConfig()
                // Only the first occurrence of each link text is spanned. A failure inside one
                // entry is caught by the JSONArray forEach helper, so the other links still apply.
                setSpan(URLSpan(linkConfig.url), text.indexOf(linkConfig.text),
                        text.indexOf(linkConfig.text) + linkConfig.text.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
    } catch (e: JSONException) {
        e.printStackTrace()
        null
    }
