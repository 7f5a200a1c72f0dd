/*
 * Builds Android Uri values from a path and query parameters, and adds a fixed set of locale,
 * device and version parameters. The list-based pair of functions is deprecated in favour of the
 * map-based pair, which does the same work.
 */
package com.yahoo.mobile.client.android.newsabu.io.request

import android.net.Uri
import com.yahoo.mobile.common.http.NameValuePair

/**
 * Appends lang, region, device and version in that order and returns the same builder, so calls
 * can be chained. A second call appends the keys again rather than replacing them.
 */
fun Uri.Builder.appendBasicParams(): Uri.Builder {
    appendQueryParameter("lang", "en-AU").appendQueryParameter("region", "AU")
        .appendQueryParameter("device", "android")
        .appendQueryParameter("version", getApiVersionCodeForBasicParams())
    return this
}

@Deprecated("NameValuePair will be removed", ReplaceWith("buildUri(path: String, params: Map<String, String>?)"))
fun buildUri(path: String, params: List<NameValuePair>?): Uri {
    return getUriBuilder(path, params).build()
}

@Deprecated("NameValuePair will be removed", ReplaceWith("getUriBuilder(path: String, params: Map<String, String>?)"))
fun getUriBuilder(path: String, params: List<NameValuePair>?): Uri.Builder {
    val builder: Uri.Builder = Uri.Builder().path(path)
    // A null or empty list yields a builder with only the path and no query string.
    if (params != null && params.isNotEmpty()) {
        for (pair in params) {
            builder.appendQueryParameter(pair.name, pair.value)
        }
    }
    return builder
}

fun buildUri(path: String, params: Map<String, String>?): Uri {
    return getUriBuilder(path, params).build()
}

/**
 * Each key in a map appears once, while the list form can repeat a name; parameters keep the map's
 * iteration order.
 */
fun getUriBuilder(path: String, params: Map<String, String>? = null): Uri.Builder {
    val builder: Uri.Builder = Uri.Builder().path(path)
    if (params != null && params.isNotEmpty()) {
        for (pair in params.entries) {
            builder.appendQueryParameter(pair.key, pair.value)
        }
    }
    return builder
}

fun getApiVersionCodeForBasicParams(): String {
    return "356100"
}
