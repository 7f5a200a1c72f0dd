/*
 * Builds the Intents that open MainControlActivity from a push notification or a live-video
 * reminder, and later checks whether an incoming Intent is one of them. Each builder sets a fixed
 * action string, a tab, a type and an argument. It then stores a NotificationTokenObject holding
 * that action, the title's hashCode and an id. The matching validator reads the title and id
 * extras back and compares them with the token. For notifications, getTypeAndTarget takes the type
 * and argument from the Action, and falls back to the deeplink's host and path when the target is
 * empty.
 */
package com.yahoo.mobile.client.android.newsabu.notification

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.google.firebase.messaging.RemoteMessage
import com.yahoo.mobile.client.android.newsabu.activity.MainControlActivity

object StartIntentFactory {
    @JvmStatic
    fun createIntentForNotification(
        context: Context,
        topicId: String,
        action: Action,
        title: String,
        description: String,
        messageId: String,
        remoteMessage: RemoteMessage
    ): Intent {
        val (type, target) = getTypeAndTarget(action)
        return Intent(context, MainControlActivity::class.java).apply {
            setAction("com.yahoo.mobile.common.util.ACTION_NOTIFICATION")
            // The topic id is checked before the feature, so the TV topic opens tab_tv whatever
            // the feature says.
            putExtra("key_tab", getTab(topicId, action.feature))
            putExtra("key_type", type)
            putExtra("key_argument", target)
            putExtra("key_title", title)
            putExtra("key_deeplink", action.deeplink)
            putExtra("key_universal_link", action.universalLink)
            putExtra("key_message_id", messageId)
            putExtra("key_message_object", remoteMessage)
            putExtra("key_message_text", description)
            // The token copies the title hash and messageId so that isValidIntentForNotification
            // can later check them against key_title and key_message_id.
            putExtra(
                "key_notification_obj",
                NotificationTokenObject("com.yahoo.mobile.common.util.ACTION_NOTIFICATION", title.hashCode(), messageId)
            )
        }
    }

    @JvmStatic
    fun createIntentForReminder(context: Context, title: String, uuid: String): Intent {
        return Intent(context, MainControlActivity::class.java).apply {
            setAction("com.yahoo.mobile.common.util.ACTION_REMINDER")
            putExtra("key_tab", "tab_tv")
            putExtra("key_title", title)
            putExtra("key_type", "livevideo")
            putExtra("key_argument", uuid)
            putExtra(
                "key_notification_obj",
                NotificationTokenObject("com.yahoo.mobile.common.util.ACTION_REMINDER", title.hashCode(), uuid)
            )
        }
    }

    /**
     * Any feature other than "tv" or "home", including an empty one, falls through to tab_news.
     */
    private fun getTab(topicId: String, feature: String): String {
        return when {
            MessageSubscribeManager.TV_TOPIC_ID == topicId -> "tab_tv"
            feature == "tv" -> "tab_tv"
            feature == "home" -> "tab_home"
            else -> "tab_news"
        }
    }

    /**
     * An empty target gives "app" whatever the type is, and only the six listed types pass through
     * unchanged. For example, ("story", "") gives "app", and ("tvchannelcontent", "x") also gives
     * "app".
     */
    private fun getType(type: String, target: String): String {
        return when {
            target.isEmpty() -> "app"
            type == "slideshow" -> type
            type == "url" -> type
            type == "category" -> type
            type == "story" -> type
            type == "cavideo" -> type
            type == "livevideo" -> type
            else -> "app"
        }
    }

    private fun getTypeAndTarget(action: Action): Pair<String, String> {
        val deeplink = action.deeplink
        var type = getType(action.type, action.target)
        var target = action.target
        if (target.isEmpty() && 0 < deeplink.length) {
            val uri = Uri.parse(deeplink)
            // Without a host the type from getType is kept
            val host = uri.host
            if (host != null) {
                when (host) {
                    "category" -> {
                        // With no path segments the target stays empty, but the type still becomes
                        // "category".
                        uri.pathSegments?.let { if (it.size > 0) target = it[0] }
                        type = "category"
                    }
                    "tvchannelcontent" -> {
                        uri.pathSegments?.let {
                            // This host uses the second segment, so ".../tvchannelcontent/a/b"
                            // gives the target "b".
                            if (it.size > 1) target = it[1]
                        }
                        type = "tvchannelcontent"
                    }
                    else -> type = "app"
                }
            }
        }
        return Pair(type, target)
    }

    @JvmStatic
    fun isValidIntentForNotification(intent: Intent): Boolean {
        if ("com.yahoo.mobile.common.util.ACTION_NOTIFICATION" != intent.action) {
            return false
        }
        val notificationObj = intent.getParcelableExtra<NotificationTokenObject>("key_notification_obj") ?: return false
        val title = intent.getStringExtra("key_title")
        // A missing title is compared as -1, so the stored hash must also be -1 for it to match.
        return (notificationObj.titleHashCode == (title?.hashCode() ?: -1) &&
                notificationObj.uuid == intent.getStringExtra("key_message_id"))

    }

    @JvmStatic
    fun isValidIntentForReminder(intent: Intent): Boolean {
        if ("com.yahoo.mobile.common.util.ACTION_REMINDER" != intent.action) {
            return false
        }
        val notificationObj = intent.getParcelableExtra<NotificationTokenObject>("key_notification_obj") ?: return false
        val title = intent.getStringExtra("key_title")
        // Reminders compare the uuid with key_argument, because createIntentForReminder stores the
        // uuid there and sets no message id.
        return (notificationObj.titleHashCode == (title?.hashCode() ?: -1) &&
                notificationObj.uuid == intent.getStringExtra("key_argument"))
    }
}
