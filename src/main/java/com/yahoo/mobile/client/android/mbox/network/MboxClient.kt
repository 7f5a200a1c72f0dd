/*
 * Each API call becomes an OkHttp request. url() joins the server address and a path and adds the
 * category and tag filters. get() or post() adds the Cookie header, and post() also adds a JSON
 * body. execute() runs the request on the IO dispatcher and parses the answer with Gson. The
 * public calls are suspend functions that share one HTTP client and one Gson instance.
 */
package com.yahoo.mobile.client.android.mbox.network

import com.google.gson.Gson
import com.yahoo.mobile.client.android.mbox.MboxEnvironment
import com.yahoo.mobile.client.android.mbox.model.MboxApiResponse
import com.yahoo.mobile.client.android.mbox.model.MboxCategory
import com.yahoo.mobile.client.android.mbox.model.MboxMessageStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.IOException

/**
 * The message server's API, at [MboxEnvironment.serverUrl]. Every call sends the user's cookie and
 * answers a [MboxApiResponse]; a failed call throws IOException.
 */
object MboxClient {
    /**
     * One client serves every call, so all requests share its connection pool.
     */
    private val httpClient = OkHttpClient()
    private val gson = Gson()
    private val jsonType = "application/json; charset=utf-8".toMediaType()

    /** A page of messages of [categories], newest first; [offset] is the previous page's nextOffset. */
    suspend fun getMessages(cookie: String, categories: List<MboxCategory>, tags: String?, limit: Int,
                            offset: String?): MboxApiResponse =
        get(cookie, url("messages", categories, tags).addQueryParameter("limit", limit.toString())
            .apply { if (offset != null) addQueryParameter("offset", offset) }.build())

    /** The number of unseen messages of [categories], in resultsTotal. */
    suspend fun getUnseenMessagesCount(cookie: String, categories: List<MboxCategory>, tags: String?): MboxApiResponse =
        get(cookie, url("messages/unseen_count", categories, tags).build())

    /**
     * Sets one message's status with the body {"status": value}; for example, Clicked sends
     * {"status":2}. No category or tag filter is added.
     */
    suspend fun updateMessageStatus(cookie: String, messageId: String, status: MboxMessageStatus): MboxApiResponse =
        post(cookie, url("messages/$messageId/status", emptyList(), null).build(),
            mapOf("status" to status.value))

    /** Marks the messages of [categories] created up to [timestamp] as seen. */
    suspend fun updateSeenTimestamp(cookie: String, categories: List<MboxCategory>, timestamp: Long): MboxApiResponse =
        post(cookie, url("messages/seen", categories, null).build(), mapOf("timestamp" to timestamp))

    /**
     * The address is serverUrl with its trailing slashes removed, then one slash, then path, so
     * the URL is the same whether or not serverUrl ends in a slash.
     */
    private fun url(path: String, categories: List<MboxCategory>, tags: String?): HttpUrl.Builder {
        val builder = (MboxEnvironment.getInstance().serverUrl.trimEnd('/') + "/" + path).toHttpUrl().newBuilder()
        if (categories.isNotEmpty()) {
            // Each category becomes appId:category, joined by commas: (a, x) and (b, y) give
            // categories=a:x,b:y before encoding. An empty list adds no parameter.
            builder.addQueryParameter("categories", categories.joinToString(",") { "${it.appId}:${it.category}" })
        }
        // A null tags adds nothing, but an empty string still adds an empty tags parameter.
        if (tags != null) builder.addQueryParameter("tags", tags)
        return builder
    }

    private suspend fun get(cookie: String, url: HttpUrl) =
        execute(Request.Builder().url(url).header("Cookie", cookie).build())

    private suspend fun post(cookie: String, url: HttpUrl, body: Map<String, Any>) =
        execute(Request.Builder().url(url).header("Cookie", cookie)
            .post(gson.toJson(body).toRequestBody(jsonType)).build())

    private suspend fun execute(request: Request): MboxApiResponse = withContext(Dispatchers.IO) {
        httpClient.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw IOException("HTTP ${response.code} for ${request.url}")
            val text = response.body?.string().orEmpty()
            // A missing or blank body, such as a 204's, gives an all-null MboxApiResponse instead
            // of being parsed.
            if (text.isBlank()) MboxApiResponse() else gson.fromJson(text, MboxApiResponse::class.java)
        }
    }
}
