package com.dratemex.mobile.client.android.analytics

import org.json.JSONObject

/**
 * Load time of one media segment, reported in the progress event's buffer info.
 */
data class SegmentInfo(val uri: String?, val loadDurationMs: Long, val bytesLoaded: Long) {

    fun toJSON(): JSONObject = JSONObject()
            .put("uri", uri ?: "")
            .put("ldt", loadDurationMs)
            .put("bytes", bytesLoaded)
}
