/*
 * Fetches breaking news on the IO dispatcher by building the request from NcpRequestFactory and
 * sending it with a cookie-injected JSON client. The response is converted to the NCP model and
 * copied into a new BreakingNews. An empty item list counts as a failure and is thrown, so an
 * empty object is never returned.
 */
package com.yahoo.mobile.client.android.newsabu.io.dataprocessor

import com.yahoo.mobile.client.android.newsabu.io.request.JsonHttpClientFactory
import com.yahoo.mobile.client.android.newsabu.io.request.NcpRequestFactory
import com.yahoo.mobile.client.android.newsabu.io.request.buildUri
import com.yahoo.mobile.client.android.newsabu.model.content.BreakingNews
import com.yahoo.mobile.client.android.newsabu.ncp_model.toNcpBreakingNews
import com.yahoo.mobile.common.http.injectCookies
import com.yahoo.mobile.common.http.suspendGet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class BreakingNewsProcessor : DataProcessor<BreakingNews> {
    override suspend fun process(): BreakingNews {
        return withContext(Dispatchers.IO) {
            val request = NcpRequestFactory.createForBreakingNews()
            val client = JsonHttpClientFactory.get(9).also {
                it.injectCookies()
            }
            client.suspendGet(path = buildUri(request.path, request.params).toString())
                    .toNcpBreakingNews().let {
                // The exception leaves process(), so callers using the scope overload receive it
                // through onError and never through onResult.
                if (it.items.isEmpty()) throw IllegalArgumentException("server returns empty breaking news")
                else BreakingNews().apply { fillFromNcpResult(it) }
            }
        }
    }
}
