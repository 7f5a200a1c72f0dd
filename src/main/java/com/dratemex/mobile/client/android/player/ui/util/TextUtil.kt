package com.dratemex.mobile.client.android.player.ui.util

import android.text.TextUtils

import androidx.core.text.HtmlCompat

object TextUtil {
    fun decodeHtml(string: String?): String {
        // Null or empty input gives "" without calling fromHtml; otherwise tags are dropped and
        // entities decoded, e.g. "a &amp; b" becomes "a & b".
        return if (TextUtils.isEmpty(string)) ""
        else HtmlCompat.fromHtml(string!!, HtmlCompat.FROM_HTML_MODE_LEGACY).toString()
    }
}
