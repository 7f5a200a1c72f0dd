/*
 * Supplies the preset breaking-news request: the stream_view path with id breakingnews on the
 * news/home site, asking for ten items and ten snippets.
 */
package com.yahoo.mobile.client.android.newsabu.io.request

object NcpRequestFactory {
    fun createForBreakingNews(): NcpRequest {
        return NcpRequest.createNcpRequest(
            path = "/api/v1/gql/stream_view",
            id = "breakingnews",
            site = "news",
            subsite = "home",
            params = mapOf(
                "count" to "10",
                "snippetCount" to "10"
            )
        )
    }
}
