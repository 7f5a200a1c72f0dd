/*
 * One breaking news entry; the parser turns blank link and content values into null.
 */
package com.yahoo.mobile.client.android.newsabu.ncp_model

data class NcpBreakingNewsItem(
    val title: String,
    val label: String,
    val severity: BreakingNewsSeverity,
    val linkUrl: String?,
    val contentId: String?,
    val contentType: String?
)
