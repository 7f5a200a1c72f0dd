/*
 * Coroutine helpers for JsonHttpClient: each builds a request through the client, runs it on
 * okHttpClient via awaitResult, and parses the body text as a JSONObject, except suspendRawGet
 * which returns the text unparsed; injectCookies copies the account cookies into the client.
 */
@file:JvmName("JsonHttpClientUtils")

package com.yahoo.mobile.common.http

import com.yahoo.mobile.client.android.newsabu.account.HomerunAccountManager
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/** Injects cookies into the HTTP client from the current HomerunAccountManager instance */
fun JsonHttpClient.injectCookies() {
    val cookieManager = HomerunAccountManager.getInstance().getCookieManager()
    // Called before getCookies so the cookies copied into the client are the ones left after
    // validation.
    cookieManager.ensureCookiesValidate()
    this.setCookies(cookieManager.getCookies())
}

@Throws(HttpError::class, JSONException::class)
suspend fun JsonHttpClient.suspendDelete(path: String): JSONObject {
    val requestBuilder = buildRequest(path, JsonHttpClient.RequestType.DELETE, null)
    // A response body that is not a JSON object, such as a top-level array, throws JSONException;
    // HTTP failures surface as HttpError and network failures as IOException from awaitResult.
    return okHttpClient.newCall(requestBuilder.build()).awaitResult().let { JSONObject(it) }
}

@Throws(HttpError::class, JSONException::class)
suspend fun JsonHttpClient.suspendGet(path: String): JSONObject {
    val requestBuilder = buildRequest(path, JsonHttpClient.RequestType.GET, null)
    return okHttpClient.newCall(requestBuilder.build()).awaitResult().let { JSONObject(it) }
}

@Throws(HttpError::class, JSONException::class)
suspend fun JsonHttpClient.suspendPost(path: String, jsonObject: JSONObject): JSONObject {
    val requestBuilder = buildPostJsonRequest(path, jsonObject.toString())
    return okHttpClient.newCall(requestBuilder.build()).awaitResult().let { JSONObject(it) }
}

@Throws(HttpError::class, JSONException::class)
suspend fun JsonHttpClient.suspendPost(path: String, jsonArray: JSONArray): JSONObject {
    // The array is sent as the request body, but the reply must still be a JSON object.
    val requestBuilder = buildPostJsonRequest(path, jsonArray.toString())
    return okHttpClient.newCall(requestBuilder.build()).awaitResult().let { JSONObject(it) }
}

@Throws(HttpError::class, JSONException::class)
suspend fun JsonHttpClient.suspendPut(path: String, jsonObject: JSONObject): JSONObject {
    val requestBuilder = buildPutJsonRequest(path, jsonObject.toString())
    return okHttpClient.newCall(requestBuilder.build()).awaitResult().let { JSONObject(it) }
}

@Throws(HttpError::class)
suspend fun JsonHttpClient.suspendRawGet(path: String): String {
    val requestBuilder = buildRequest(path, JsonHttpClient.RequestType.GET, null)
    return okHttpClient.newCall(requestBuilder.build()).awaitResult()
}
