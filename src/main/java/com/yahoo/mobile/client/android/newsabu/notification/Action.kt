package com.yahoo.mobile.client.android.newsabu.notification

/**
 * Object representing the data associated with a push notification.
 */
data class Action(
    val topicId: String,
    val deeplink: String,
    val universalLink: String,
    val feature: String,
    val target: String,
    val type: String,
    val isQuake: Boolean,
    val isSilent: Boolean
)
