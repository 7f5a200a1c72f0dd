/*
 * Converts a JSON response into NcpBreakingNews by walking data.breakingnews.stream and mapping
 * each element's editorialContent and nested content to an item. A missing required key throws
 * JSONException.
 */
@file:JvmName("NcpBreakingNewsKt")

package com.yahoo.mobile.client.android.newsabu.ncp_model

import com.yahoo.mobile.common.util.map
import com.yahoo.mobile.common.util.optStringNullable
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale

@Throws(JSONException::class)
fun JSONObject.toNcpBreakingNews(): NcpBreakingNews {
    val data = this.getJSONObject("data")
    val breakingnews = data.getJSONObject("breakingnews")
    val items = breakingnews.getJSONArray("stream")!!.map {
        val editorialContent = it.getJSONObject("editorialContent")
        val content = editorialContent.getJSONObject("content")

        val title = editorialContent.getString("title")!!
        val label = editorialContent.getString("label")!!
        // Severity matching ignores case because the value is uppercased with the US locale, so
        // "high" becomes HIGH, while an unknown value such as "urgent" falls back to NONE.
        val severity = BreakingNewsSeverity.values().firstOrNull { severity ->
            severity.name == editorialContent.getString("severity")!!.toUpperCase(Locale.US)
        } ?: BreakingNewsSeverity.NONE
        // Blank strings become null here, so callers need to check only for null.
        val linkUrl = editorialContent.optStringNullable("linkUrl")?.takeIf { it.isNotBlank() }
        val contentId = content.optStringNullable("id")?.takeIf { it.isNotBlank() }
        val contentType = content.optStringNullable("contentType")?.takeIf { it.isNotBlank() }

        NcpBreakingNewsItem(title, label, severity, linkUrl, contentId, contentType)
    }
    return NcpBreakingNews(items)
}
