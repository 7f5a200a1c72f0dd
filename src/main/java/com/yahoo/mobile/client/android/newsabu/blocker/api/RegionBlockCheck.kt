/*
 * Result of a region-block check: a block flag and an optional URL.
 */
package com.yahoo.mobile.client.android.newsabu.blocker.api

data class RegionBlockCheck(
    val block: Boolean,
    val blockUrl: String?
)
