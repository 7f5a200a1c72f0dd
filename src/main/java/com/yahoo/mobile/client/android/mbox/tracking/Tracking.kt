/*
 * FlurryParams collects an event's keys and values in insertion order and drops nulls. Tracker
 * builds these params from a tab's config and writes each event through MboxLog's debug log as the
 * event name, the space id and the map.
 */
package com.yahoo.mobile.client.android.mbox.tracking

import com.yahoo.mobile.client.android.mbox.model.MboxTabHostConfig
import com.yahoo.mobile.client.android.mbox.util.MboxLog

enum class MboxSpaceType {
    MessageList
}

/** The parameters of one tracked event. */
class FlurryParams {
    /**
     * The map is insertion-ordered, so the logged map lists params in the order they were set.
     */
    val params = LinkedHashMap<String, String>()

    /**
     * A null value leaves the key out, and setting a key again overwrites its earlier value.
     */
    private fun put(key: String, value: String?) = apply { if (value != null) params[key] = value }

    fun screenName(value: String?) = put("scrn_nm", value)
    fun spaceId(value: String?) = put("sec", value)
    fun linkPosition(value: String?) = put("pos", value)
    fun tabName(value: String?) = put("tab", value)
    fun linkName(value: String?) = put("slk", value)
    fun targetId(value: String?) = put("tgt_id", value)
    fun targetName(value: String?) = put("tgt_nm", value)
    fun targetStatus(value: String?) = put("tgt_stat", value)
    fun appId(value: String?) = put("app_id", value)
}

/** Tracks the message box's screens and taps to the log. */
object Tracker {
    fun logEvent(name: String, spaceId: Long, params: FlurryParams = FlurryParams()) {
        MboxLog.d("Tracker", "$name $spaceId ${params.params}")
    }

    fun logScreenView(screenName: String, eventName: String, spaceId: Long, params: FlurryParams) {
        // Adds scrn_nm to the caller's params object itself, not to a copy.
        logEvent(eventName, spaceId, params.screenName(screenName))
    }

    /**
     * position must be a valid index into tabs. For example, position 1 of a tab titled News logs
     * tab=News and pos=1, under the MessageList space id, or under 0 when none is configured.
     */
    fun trackMessageList(tabHostConfig: MboxTabHostConfig, position: Int) {
        val tab = tabHostConfig.tabs[position]
        logScreenView(tab.i13nScreenName, tab.i13nEventName,
            tabHostConfig.spaceIdConfig.getSpaceId(MboxSpaceType.MessageList),
            FlurryParams().tabName(tab.title).linkPosition(position.toString()))
    }
}
