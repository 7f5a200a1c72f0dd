package com.quatador.mobile.shadowfax

import android.content.Context
import androidx.annotation.StringDef
import androidx.annotation.VisibleForTesting
import androidx.core.app.NotificationManagerCompat
import com.yahoo.mobile.client.share.crashmanager.YCrashManager

object ShadowfaxAnalytics {

    const val DISMISSED = "dismissed"
    /**
     * These are the literal values sent under msg_overall_permission.
     */
    const val DENIED = "1"
    const val GRANTED = "2"
    @Retention(AnnotationRetention.SOURCE)
    @StringDef(DENIED, GRANTED, DISMISSED)
    annotation class NotificationPermission

    /**
     * Returns an empty map when the metadata is null. With fullExtraParams false, only msg_id,
     * msg_type and msg_topic are added.
     */
    private fun addShadowfaxMetadata(shadowfaxMetaData: ShadowfaxMetaData?,
                                     fullExtraParams: Boolean): MutableMap<String, String> {
        val extraParams: MutableMap<String, String> = mutableMapOf()
        shadowfaxMetaData?.
                let {
                    extraParams["msg_id"] = it.rid
                    extraParams["msg_type"] = it.mType
                    extraParams["msg_topic"] = it.mTopic
                    if (fullExtraParams) {
                        extraParams["publisher_msg_id"] = it.nid
                        extraParams["msg_sent_time"] = it.pTime
                        extraParams["msg_producer"] = it.mProducer
                        extraParams["stest"] = it.logString
                        extraParams["mab_test"] = it.mMabLog
                    }
                }
        return extraParams
    }

    /**
     * Update notification permission status
     *
     * @param enabled  if user allow to receive push notification or not
     * @param optionalParams   The optional parameters to associate with this pixel hit
     */
    @Deprecated(message = "Deprecated since ver 5.4.0",
            replaceWith = ReplaceWith("logNotificationPermissionStatus(Context, Map)"))
    @JvmStatic
    fun logNotificationPermissionStatus(@NotificationPermission enabled: Boolean, optionalParams: Map<String, String>) {

        val dataMap: MutableMap<String, String> = mutableMapOf()
        // A Boolean can only map to GRANTED or DENIED, so DISMISSED is never logged here.
        dataMap["msg_overall_permission"] = if(enabled) GRANTED else DENIED
        logNotificationEvent(dataMap, optionalParams, "notification_permission_status")
    }


    /**
     * Update notification permission status when user change permission from system settings.
     *
     * @param permissionStatus  if user allow to receive push notification or not
     * @param msgTopic The topic string the permission when from
     * @param optionalParams   The optional parameters to associate with this pixel hit
     */
    @JvmStatic
    fun logNotificationPermissionChanged(permissionStatus: Boolean, msgTopic: String?,
                                         optionalParams: Map<String, String>) {

        val dataMap: MutableMap<String, String> = mutableMapOf()
        // A null topic leaves the key out entirely rather than logging an empty value.
        msgTopic?.let{  dataMap["msg_topic"] = it }
        dataMap["msg_overall_permission"] = if(permissionStatus) GRANTED else DENIED
        logNotificationEvent(dataMap, optionalParams, "notification_permission_changed")
    }

    /**
     *
     * log when preprompt component displayed, event_string: "notification_preprompt_displayed"
     *
     * @param productSection prepopupType
     * @param optionalParams   The optional parameters to associate with this pixel hit
     */
    @JvmStatic
    fun logAppNotificationPermissionPrepromptDisplayed(productSection: String, optionalParams: Map<String, String>) {

        val dataMap = mutableMapOf<String, String>("p_sec" to productSection)
        logNotificationEvent(dataMap, optionalParams, "notification_preprompt_displayed")
    }


    /**
     *
     * Log user action when preprompt components shows: "notification_preprompt_result"
     *
     * @param result the user's choice
     * @param optionalParams   The optional parameters to associate with this pixel hit
     */
    @JvmStatic
    fun logAppNotificationPermissionPrepromptResult(result: String, optionalParams: Map<String, String>) {
        val dataMap = mutableMapOf<String, String>("slk" to result)
        logUserInteractionEvent(dataMap,optionalParams, "notification_preprompt_result")
    }
     /**
     *
     * Log display native dialog, product_section：notification_nativedialog_displayed
     *
     * @param optionalParams   The optional parameters to associate with this pixel hit
     *
     */
    @JvmStatic
    fun logNotificationPermissionDialogDisplayed(optionalParams: Map<String, String>) {
        val dataMap = optionalParams.toMutableMap()
        logNotificationEvent(dataMap, optionalParams, "notification_nativedialog_displayed")
     }

    /**
     *
     * log user response result of system dialog, product_section: notification_nativedialog_result
     *
     * @param result the user's response
     * @param optionalParams   The optional parameters to associate with this pixel hit
     *
     */
    @JvmStatic
    fun logNotificationPermissionDialogResult(result: String, optionalParams: Map<String, String>) {
        val dataMap = mutableMapOf<String, String>("msg_overall_permission" to result)
        logUserInteractionEvent(dataMap,optionalParams, "notification_nativedialog_result")
    }

    /**
     * log a silent notification received
     *
     * @param shadowfaxMetaData Shadowfax meta data
     * @param optionalParams   The optional parameters to associate with this pixel hit
     */
    @JvmStatic
    fun logSilentNotificationReceived(shadowfaxMetaData: ShadowfaxMetaData?, optionalParams: Map<String, String>) {
        logNotificationEvent(addShadowfaxMetadata(shadowfaxMetaData, true),
                optionalParams, "silent_notification_received")
    }

    /**
     * log a regular notification received
     *
     * @param shadowfaxMetaData Shadowfax meta data
     * @param format the notification format
     * @param optionalParams   The optional parameters to associate with this pixel hit
     */
    @JvmStatic
    fun logNotificationReceivedEvent(shadowfaxMetaData: ShadowfaxMetaData?,
                                     @NotificationFormat format: String,
                                     optionalParams: Map<String, String>) {

        val extraParams = addShadowfaxMetadata(shadowfaxMetaData, true)
        extraParams["msg_format"] = format

        logNotificationEvent(extraParams,optionalParams, "shfx_notification_received")
    }


    // logging an user visible notification received
    @JvmStatic
    fun logUserNotificationReceivedEvent(messageText: String?, shadowfaxMetaData: ShadowfaxMetaData?,
                                         @NotificationFormat format: String, optionalParams: Map<String, String>) {

        val extraParams = addShadowfaxMetadata(shadowfaxMetaData, true)
        extraParams["msg_format"] = format
        // A null message is logged as an empty string, so msg_txt is always present.
        extraParams["msg_txt"] = messageText ?:""

        logNotificationEvent(extraParams,optionalParams, "notification_received")
    }

    // logging when a notification is being discarded rather than displayed.
    @JvmStatic
    fun logNotificationDiscardedEvent(messageText: String?, shadowfaxMetaData: ShadowfaxMetaData?,
                                      errorType : String,  optionalParams: Map<String, String>) {

        // Passes false, so discarded events carry only msg_id, msg_type and msg_topic from the
        // metadata.
        val extraParams = addShadowfaxMetadata(shadowfaxMetaData, false)
        extraParams["error_type"] = errorType
        // A null message is logged as an empty string, so msg_txt is always present.
        extraParams["msg_txt"] = messageText ?:""

        logNotificationEvent(extraParams,optionalParams, "notification_discarded")
     }

    // logging when the notification is being engaged by user, including click, dismiss or click-on-
    // action button.
    @JvmStatic
    fun logNotificationEngagedEvent(messageText: String?, shadowfaxMetaData: ShadowfaxMetaData?,
                                    format: String, action: String, optionalParams: Map<String, String>) {

        val extraParams = addShadowfaxMetadata(shadowfaxMetaData, true)
        extraParams["msg_format"] = format
        extraParams["msg_action"] = action
        // A null message is logged as an empty string, so msg_txt is always present.
        extraParams["msg_txt"] = messageText ?:""

        logUserInteractionEvent(extraParams,optionalParams, "notification_engaged")
    }

    private fun logUserInteractionEvent(dataMap: MutableMap<String, String>, optionalParams: Map<String, String>, eventName: String) {
        // Optional params go in last, so a caller key with the same name overrides a built-in one
        // such as msg_topic or msg_txt.
        if (optionalParams.isNotEmpty()) {
            dataMap.putAll(optionalParams)
        }
        // Reported as a user interaction event. logNotificationEvent uses the non-user-interaction
        // variant.
        EventLogger.getInstance().logUserInteractionEvent(eventName, dataMap)
    }


    private fun logNotificationEvent(dataMap: MutableMap<String, String>, optionalParams: Map<String, String>, eventName: String) {
        // Optional params go in last, so a caller key overrides a built-in key of the same name.
        if (optionalParams.isNotEmpty()) {
            dataMap.putAll(optionalParams)
        }
        EventLogger.getInstance().logNonUserInteractionEvent(eventName, dataMap)
    }

    /**
     * 86400 * 1000 = 86,400,000 ms, which is 24 hours; the Long operand makes the product a Long.
     */
    private const val TTL = 86400 * 1000.toLong() // milliseconds in 24 hours

    @JvmStatic
    internal fun doLogNotificationPermissionStatus(appContext: Context, optionalParams: Map<String, String>) {

        // Log notification permission status with another background thread.
        Thread {
            logAndUpdateNotificationPermissionStatus(appContext, optionalParams)
        }.start()
    }

    /**
     * Log the notification permission status if the last log is older than 24 hours,
     * and refresh the timestamp.
     *
     * @param appContext App context
     * @param optionalParams The optional parameters to associate with this pixel hit
     */
    @JvmStatic
    @Synchronized
    @VisibleForTesting
    internal fun logAndUpdateNotificationPermissionStatus(appContext: Context,
                                                          optionalParams: Map<String, String>) {
        // Any Throwable, including one from the cache or the logger, is reported as a handled
        // exception instead of escaping the background thread.
        try {
            val notificationManagerCompat = NotificationManagerCompat.from(appContext)
            // Returns without logging or touching the stored timestamp while the last log is
            // younger than TTL, so this runs at most once per window however often it is called.
            if (!ShadowfaxUtil.notificationPermissionStatusOverdue(appContext, TTL)) return

            doLogOverallPermission(appContext,optionalParams,
                    getCurrentNotificationsPermission(notificationManagerCompat))
        } catch (t : Throwable) {
            YCrashManager.logHandledException(t)
        }
    }

    @JvmStatic
    internal fun doLogOverallPermission(appContext: Context, optionalParams: Map<String, String>,
                                        permissionStatus: Boolean) {
        // Logs first and stores the timestamp after. If logging throws, the timestamp is not
        // refreshed and the next call retries.
        logNotificationPermissionStatus(permissionStatus,optionalParams)
        // Stored as the decimal string of epoch milliseconds; the overdue check compares against
        // this value.
        val currentTs = System.currentTimeMillis().toString()
        ShadowfaxCache.setLastLogNotificationPermissionStatusTimestamp(appContext, currentTs)
    }

    @JvmStatic
    internal fun getCurrentNotificationsPermission(nm: NotificationManagerCompat): Boolean {
        return ShadowfaxUtil.currentNotificationsPermission(nm)
    }

    /**
     * Log current notification permission status
     *
     * @param context Context
     * @param optionalParams The optional parameters to associate with this pixel hit
     */
    @JvmStatic
    fun logNotificationPermissionStatus(context: Context, optionalParams: Map<String, String>) {
        // NotificationManagerCompat.from internally calls context.getSystemService so there is no need to
        // inject the class.
        doLogNotificationPermissionStatus(context.applicationContext, optionalParams)
    }

}
