/*
 * Turns a Firebase RemoteMessage's string data map into a NotificationPayload.
 * toNotificationPayload reads plain keys directly, and the action, rmeta and topic_data values are
 * JSON strings parsed by private helpers. Every helper reports failures through one shared logger
 * callback, which wraps the message and the full data map in NotificationPayloadException and
 * hands it to YCrashHelper. A missing title, action or rmeta, or an action or meta that cannot be
 * parsed, makes the whole result null. A bad topic_data only leaves topicData null.
 */
@file:JvmName("NotificationPayloadKt")

package com.yahoo.mobile.client.android.newsabu.notification

import com.google.firebase.messaging.RemoteMessage
import com.yahoo.mobile.common.util.YCrashHelper
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Returns the association value only when the association object's type is "guid". Otherwise it
 * returns null, including when there is no association object.
 */
private fun JSONObject.extractGuidFromMata(): String? {
    val association = optJSONObject("association")
    if (association?.optString("type", null) == "guid") {
        return association.optString("value", null)
    }
    return null
}

/**
 * Reports a missing key through function before returning the null value, so callers can simply
 * abort with ?: return null.
 */
private fun Map<String, String>.getOrLog(key: String, function: (String, Exception?) -> Unit): String? =
    this[key].also { if (it == null) function("no value for $key", null) }

private fun String.toAction(function: (String, Exception?) -> Unit): Action? {
    try {
        val jAction = JSONObject(this)
        // getString throws when topic_id is absent, which rejects the whole action. The other
        // fields use defaults instead: empty strings, isQuake true and isSilent false.
        val topicId = jAction.getString("topic_id")
        val deeplink = jAction.optString("deeplink").trim()
        val universalLink = jAction.optString("universal_link").trim()
        val feature = jAction.optString("feature")
        val target = jAction.optString("target")
        val type = jAction.optString("type")
        val isQuake = jAction.optBoolean("is_quake", true)
        val isSilent = jAction.optBoolean("is_silent", false)

        return Action(
            topicId = topicId,
            deeplink = deeplink,
            universalLink = universalLink,
            feature = feature,
            target = target,
            type = type,
            isQuake = isQuake,
            isSilent = isSilent
        )
    } catch (e: JSONException) {
        function("invalid action", e)
        return null
    }
}

private fun String.toMeta(function: (String, Exception?) -> Unit): Meta? {
    try {
        val jMeta = JSONObject(this)
        val guid = jMeta.extractGuidFromMata()
        val nid = jMeta.optString("nid")
        val rid = jMeta.optString("rid")

        return Meta(nid, rid, guid)
    } catch (e: JSONException) {
        function("invalid meta", e)
        return null
    }
}

fun RemoteMessage.toNotificationPayload(): NotificationPayload? {
    if (this.data == null) return null
    val exceptionLogger = { msg: String, e: Exception? ->
        YCrashHelper.logHandledExceptionInBackground(
            NotificationPayloadException(
                "$msg; data: ${this.data}", e
            )
        )
    }

    val title = this.data.getOrLog("title", exceptionLogger) ?: return null
    val summary = this.data["summary"] ?: ""
    val description = this.data["description"] ?: this.data["body"] ?: ""
    val actionJson = this.data["action"] ?: return null
    val action = actionJson.toAction(exceptionLogger) ?: return null
    val image = this.data["image"]
    val topicData = this.data["topic_data"]?.toTopicData(exceptionLogger)
    val metaJson = this.data["rmeta"] ?: return null
    val meta = metaJson.toMeta(exceptionLogger) ?: return null

    return NotificationPayload(
        title, summary, description, action, image, topicData, meta, remoteMessage = this
    )
}

/**
 * Fails at the first element that is not a String, with no conversion of numbers. For example,
 * ["a", 1] throws at index 1.
 */
@Throws(JSONException::class)
fun JSONArray.toStringArray(): Array<String> =
    Array(length(), { this[it] as? String ?: throw JSONException("value at $it is not a string") })

private fun String.toTopicData(function: (String, Exception?) -> Unit): TopicData? {
    try {
        val jTopicData = JSONObject(this)
        val template = jTopicData.getString("template")
        val jArgs = jTopicData.getJSONObject("args")
        val args = mutableMapOf<String, Array<String>>().apply {
            // Any key whose value is not an array of strings throws, which discards the entire
            // topic data.
            jArgs.keys().forEach {
                val array = jArgs.getJSONArray(it).toStringArray()
                put(it, array)
            }
        }
        return TopicData(template, args)
    } catch (e: JSONException) {
        function("invalid topic_data", e)
        return null
    }
}
