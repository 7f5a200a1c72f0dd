package com.quatador.mobile.platform.phoenix.core

import android.content.Intent
import android.net.Uri
import android.webkit.WebResourceResponse
import org.json.JSONObject
import java.io.ByteArrayInputStream
import java.nio.charset.StandardCharsets

/**
 * Base class for XHR request handlers
 */
@OpenForTesting
abstract class XHRRequestBaseHandler {

    companion object {
        const val ENCODING_UTF8 = "UTF-8"

        const val BODY_CONTENT_TYPE_JSON = "application/json"

        // standardized return values
        const val STATUS_FAILED = "failed"
        const val STATUS_PENDING = "pending"
        const val STATUS_WAITING = "waiting"

        @JvmStatic
        fun getXHRRequestUrl(activity: BaseWebViewActivity, requestPath: String): String {

            val baseUrl = AuthConfig.buildLoginHost(activity)

            return with(Uri.Builder()) {
                scheme("https")
                authority(baseUrl)
                path(requestPath)
                toString()
            }
        }

        @JvmStatic
        fun getXHRResponseFromJsonString(jsonString: String): WebResourceResponse {

            // The body is encoded as UTF-8 to match the declared encoding.
            return WebResourceResponse(
                    BODY_CONTENT_TYPE_JSON,
                    ENCODING_UTF8,
                    ByteArrayInputStream(jsonString.toByteArray(StandardCharsets.UTF_8))
            )
        }

        @JvmStatic
        fun getXHRResponseWhenFailed(key: String) =
                getXHRResponseFromJsonString(getJsonResponseString(key, STATUS_FAILED))

        @JvmStatic
        fun getXHRResponseWhenWaiting(key: String) =
                getXHRResponseFromJsonString(getJsonResponseString(key, STATUS_WAITING))

        @JvmStatic
        fun getJsonResponseString(key: String, value: String): String {
            // For key "status" and value "failed", this gives {"status":"failed"}.
            return JSONObject()
                .put(key, value)
                .toString()
        }
    }

    /**
     * Abstract method for implementing the specific XHR request handler
     *
     * @param activity current activity object
     * @param url URL that was intercepted
     *
     * @return response for the XHRrequest, will be in Json string format. if you have to add custom execution that doesnt return a response string
     * for performing the xhr request, you have to manually define the xhr response that will be returned and return a response.
     */
    abstract fun handleXHRRequestAndReturnResponse(activity: BaseWebViewActivity, url: String?): WebResourceResponse

    abstract fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?, activity: BaseWebViewActivity)
}

fun Uri.appendOrReplaceQueryParameter(key: String, newValue: String): Uri {
    val builder = buildUpon()
    // The query is rebuilt in its original order. The key keeps its place when it is present and
    // is appended last otherwise. Each name keeps only its first value, so "?a=1&a=2" becomes
    // "?a=1".
    val names = queryParameterNames
    builder.clearQuery()
    names.forEach {
        builder.appendQueryParameter(it, if (it == key) newValue else getQueryParameter(it))
    }
    if (!names.contains(key)) {
        builder.appendQueryParameter(key, newValue)
    }
    return builder.build()
}

fun Uri.Builder.appendQueryParameters(map: Map<String, String>) {
    map.entries.forEach {
        // Empty values are dropped rather than written as "key=".
        if (!it.value.isNullOrEmpty()) {
            this.appendQueryParameter(it.key, it.value)
        }
    }
}

fun Uri.removeUriParameter(key: String): Uri {
    val parameters = queryParameterNames
    val builder = buildUpon().clearQuery()
    // Removes every occurrence of key. Other names keep only their first value.
    for (parameter in parameters) {
        if (parameter != key) {
            builder.appendQueryParameter(parameter, getQueryParameter(parameter))
        }
    }
    return builder.build()
}
