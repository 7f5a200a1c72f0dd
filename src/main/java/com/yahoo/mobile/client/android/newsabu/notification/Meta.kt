/*
 * Identifiers carried with a notification; only guid may be absent.
 */
package com.yahoo.mobile.client.android.newsabu.notification

data class Meta(
    val notificationId: String,
    val rivendellId: String,
    val guid: String?
)
