/*
 * Holds a push notification parsed into text fields, an action, meta and optional template topic
 * data, along with the source message. Template lookups go to topicData and return null when it is
 * absent.
 */
package com.yahoo.mobile.client.android.newsabu.notification

import com.google.firebase.messaging.RemoteMessage

data class NotificationPayload(
    val title: String,
    val summary: String,
    val description: String,
    val action: Action,
    val image: String?,
    val topicData: TopicData?,
    val meta: Meta,
    val remoteMessage: RemoteMessage
) {
    val topicId: String = action.topicId
    val guid: String? = meta.guid

    /**
     * Prefers deeplink and falls back to universalLink when deeplink is empty, so the result is
     * empty only when both are empty.
     */
    val link: String
        get() = action.deeplink.ifEmpty { action.universalLink }.ifEmpty { "" }

    fun getDescByTemplateParameters(parameters: Array<String>): String? {
        return topicData?.getDescriptionByTemplateParameters(parameters)
    }

    fun getParametersForTemplateKey(templateKey: String): Array<String>? {
        return topicData?.getParametersForTemplateKey(templateKey)
    }
}
