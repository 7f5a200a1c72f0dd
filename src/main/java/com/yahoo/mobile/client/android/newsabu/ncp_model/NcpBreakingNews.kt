package com.yahoo.mobile.client.android.newsabu.ncp_model

/**
 * Represents a stream of breaking news
 */
data class NcpBreakingNews(
    val items: List<NcpBreakingNewsItem>
)
