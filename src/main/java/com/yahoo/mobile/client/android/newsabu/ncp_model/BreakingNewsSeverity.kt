package com.yahoo.mobile.client.android.newsabu.ncp_model

/**
 * Severity of a breaking news item
 */
enum class BreakingNewsSeverity {
    HIGH,
    MEDIUM,
    LOW,
    /**
     * Fallback when the feed's severity string matches no other constant.
     */
    NONE
}
