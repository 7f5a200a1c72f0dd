/*
 * Fetches a region-block verdict from a saved GraphQL query on the IO dispatcher and maps the
 * nested JSON result into a RegionBlockCheck.
 */
package com.yahoo.mobile.client.android.newsabu.blocker.api

import android.net.Uri
import com.yahoo.mobile.client.android.newsabu.io.request.JsonHttpClientFactory
import com.yahoo.mobile.common.http.suspendGet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

class RegionBlockApiClient {

    suspend fun getRegionBlockCheck() = withContext(Dispatchers.IO) {
        val client = JsonHttpClientFactory.get(10)

        // Builds only a relative path with query parameters, without a scheme or host.
        val urlSuffix = Uri.Builder()
            .path("/api/v1/gql/saved_query")
            .appendQueryParameter("namespace", "utility")
            .appendQueryParameter("version", "v1")
            .appendQueryParameter("id", "region-block-check")
            .build().toString()

        // getJSONObject throws JSONException if data or regionBlockCheck is missing.
        client.suspendGet(urlSuffix)
            .getJSONObject("data")
            .getJSONObject("regionBlockCheck")
            .toRegionBlockCheck()
    }
}
