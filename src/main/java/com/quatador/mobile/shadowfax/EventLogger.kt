/*
 * Builds analytics events for the SDK and forwards them to OathAnalytics. Each of the three log
 * methods takes a caller's parameter map, or a fresh one when null, and stamps the SDK version
 * into it. The two standard-event methods may also add an A/B marker through
 * updateParamsForMabEvent, then wrap the map in an EventParamMap tagged with the current SDK name.
 * OathAnalyticsProxy makes the actual OathAnalytics calls and dumps the custom params to logcat
 * when BuildConfig_DEBUG() holds. The companion holds the shared mode flag, the SDK name derived
 * from it, and the lazily created singleton.
 */
package com.quatador.mobile.shadowfax

import android.util.Log
import androidx.annotation.VisibleForTesting
import com.quatador.mobile.analytics.Config
import com.quatador.mobile.analytics.EventParamMap
import com.quatador.mobile.analytics.OathAnalytics
import com.quatador.mobile.analytics.TelemetryParamMap
import kotlin.jvm.JvmField
import kotlin.jvm.JvmStatic

class EventLogger private constructor() {
    /**
     * All three log methods send through this proxy rather than calling OathAnalytics directly.
     */
    @VisibleForTesting
    @JvmField
    val oathAnalyticsProxy: OathAnalyticsProxy = OathAnalyticsProxy()

    fun logUserInteractionEvent(eventName: String, customParams: MutableMap<String, String>?) {
        // The caller's map is changed in place, not copied, so after the call it also holds
        // sdk_ver and possibly mab_event; a null argument gets a fresh insertion-ordered map
        // instead.
        val paramMap: MutableMap<String, String> = customParams ?: LinkedHashMap()
        paramMap[TRACKING_KEY_SDK_VERSION] = TRACKING_PARAM_SDK_VERSION
        val action = paramMap[PARAM_KEY_MESSAGE_ACTION]
        // Only real actions get an A/B marker; a null action, "dismissed" and "clear" skip it.
        // Example: msg_action=tap with mab_test=B adds mab_event=1, while msg_action=dismissed
        // leaves the map without mab_event.
        if (action != null && action != "dismissed" && action != "clear") {
            val paramMab = paramMap[PARAM_KEY_MESSAGE_MABTEST]
            // An empty mab_test counts as absent, so no marker is written.
            updateParamsForMabEvent(false, paramMab != null && paramMab.isNotEmpty(), paramMap)
        }
        // trackingSDKName is read at call time, so each event carries the mode last set through
        // setIsAutoMde.
        val builder = EventParamMap.withDefaults()
            .sdkName(trackingSDKName)
            .customParams(paramMap)
            .userInteraction(true)
        oathAnalyticsProxy.logEvent(eventName, builder)
    }

    fun logNonUserInteractionEvent(eventName: String, customParams: MutableMap<String, String>?) {
        val paramMap: MutableMap<String, String> = customParams ?: LinkedHashMap()
        paramMap[TRACKING_KEY_SDK_VERSION] = TRACKING_PARAM_SDK_VERSION
        val paramMab = paramMap[PARAM_KEY_MESSAGE_MABTEST]
        // Unlike the user-interaction path there is no action check: any non-empty mab_test yields
        // mab_event=0, the value updateParamsForMabEvent writes when isForNotificationReceived is
        // true.
        updateParamsForMabEvent(true, paramMab != null && paramMab.isNotEmpty(), paramMap)
        val builder = EventParamMap.withDefaults()
            .sdkName(trackingSDKName)
            .customParams(paramMap)
            .userInteraction(false)
        oathAnalyticsProxy.logEvent(eventName, builder)
    }

    fun logTelemetryEvent(
        eventName: String, url: String,
        durationInMillis: Long, httpStatus: Int, customParams: MutableMap<String, String>?
    ) {
        // Telemetry gets only the version stamp, with no A/B marker and no SDK name, because the
        // proxy builds its TelemetryParamMap from these params alone.
        val paramMap: MutableMap<String, String> = customParams ?: LinkedHashMap()
        paramMap[TRACKING_KEY_SDK_VERSION] = TRACKING_PARAM_SDK_VERSION
        oathAnalyticsProxy.logTelemetry(eventName, url, durationInMillis, httpStatus, paramMap)
    }

    /**
     * Event name strings passed as eventName to the log methods.
     */
    object NotificationEvents {
        const val NOTIFICATION_RECEIVED: String = "notification_received"
        const val NOTIFICATION_ENGAGED: String = "notification_engaged"

        const val NOTIFICATION_DISCARDED: String = "notification_discarded"
        const val NOTIFICATION_CANCELLED: String = "notification_cancelled"
        const val NOTIFICATION_PERMISSION_STATUS: String = "notification_permission_status"
        const val NOTIFICATION_PERMISSION_CHANGED: String = "notification_permission_changed"
        const val NOTIFICATION_PREPROMPT_DISPLAYED: String = "notification_preprompt_displayed"
        const val NOTIFICATION_PREPROMPT_RESULT: String = "notification_preprompt_result"
        const val NOTIFICATION_NATIVEDIALOG_DISPLAYED: String = "notification_nativedialog_displayed"
        const val NOTIFICATION_NATIVEDIALOG_RESULT: String = "notification_nativedialog_result"

        const val SHFX_NOTIFICATION_RECEIVED: String = "shfx_notification_received"
        const val SILENT_NOTIFICATION_RECEIVED: String = "silent_notification_received"
    }

    object RegistrationEvents {
        const val EVENT_REGISTRATION_SUCCESS: String = "shfx_registration_success"
        const val EVENT_REGISTRATION_FAILURE: String = "shfx_registration_failure"
        const val EVENT_REGISTRATION_NETWORK_FAILURE: String = "shfx_registration_network_failure"
    }

    object AssociationEvents {
        const val EVENT_ASSOCIATION_SUCCESS: String = "shfx_association_success"
        const val EVENT_ASSOCIATION_FAILURE: String = "shfx_association_failure"
        const val EVENT_ASSOCIATION_NETWORK_FAILURE: String = "shfx_association_network_failure"
    }

    object SubscriptionEvents {
        const val EVENT_SUBSCRIPTION_SUCCESS: String = "shfx_subscription_success"
        const val EVENT_SUBSCRIPTION_FAILURE: String = "shfx_subscription_failure"
        const val EVENT_SUBSCRIPTION_NETWORK_FAILURE: String = "shfx_subscription_network_failure"
    }

    object GetSubscriptionsEvents {
        const val EVENT_GET_SUBSCRIPTIONS_SUCCESS: String = "shfx_get_subscriptions_success"
        const val EVENT_GET_SUBSCRIPTIONS_FAILURE: String = "shfx_get_subscriptions_failure"
        const val EVENT_GET_SUBSCRIPTIONS_NETWORK_FAILURE: String =
            "shfx_get_subscriptions_network_failure"
    }

    object GetAssociationsEvents {
        const val EVENT_GET_ASSOCIATIONS_SUCCESS: String = "shfx_get_associations_success"
        const val EVENT_GET_ASSOCIATIONS_FAILURE: String = "shfx_get_associations_failure"
        const val EVENT_GET_ASSOCIATIONS_NETWORK_FAILURE: String =
            "shfx_get_associations_network_failure"
    }

    /**
     * Wraps the static OathAnalytics calls; every standard event goes out as STANDARD with an
     * UNCATEGORIZED trigger.
     */
    class OathAnalyticsProxy {
        fun logEvent(eventName: String, eventParamMap: EventParamMap) {
            // The debug dump runs before the send, so the params appear in logcat even if the send
            // then throws.
            logInDebugBuild(eventName, eventParamMap)
            OathAnalytics.logEvent(
                eventName, Config.EventType.STANDARD, Config.EventTrigger.UNCATEGORIZED,
                eventParamMap
            )
        }

        fun logInDebugBuild(eventName: String, eventParamMap: EventParamMap) {
            if (BuildConfig_DEBUG()) {
                // Only the CUSTOM_PARAMS entry of the built map is dumped, not the other values
                // EventParamMap carries.
                logMapInDebugBuild(eventName, eventParamMap.get(Config.EventParam.CUSTOM_PARAMS))
            }
        }

        fun logMapInDebugBuild(eventName: String, customParams: Map<String, *>?) {
            // The check is repeated here because logTelemetry calls this method directly, without
            // going through logInDebugBuild.
            if (!BuildConfig_DEBUG()) {
                return
            }
            try {
                Log.d("shadowfax.EventLogger", "+++ logMapInDebugBuild(eventName: $eventName, customParams: $customParams")
                // dump custom params
                val sb = StringBuilder()
                // Each entry becomes one "[key]=value" line, and a null value prints as nothing,
                // e.g. "[msg_id]=".
                customParams?.forEach { (key: String, value: Any?) ->
                    var value = value
                    if (value == null) {
                        value = ""
                    }
                    sb.append("[$key]=$value\n")
                }
                Log.d("shadowfax.EventLogger", "+++ customParams: $sb")
            } catch (e: Throwable) {
                Log.e("shadowfax.EventLogger", "+++ !!! exception in printoout(): $e")
            }
        }

        fun logTelemetry(
            eventName: String,
            url: String,
            durationInMillis: Long,
            httpStatus: Int,
            customParams: MutableMap<String, String>
        ) {
            // Unlike logEvent, there is no check before this call; it relies on the check inside
            // logMapInDebugBuild.
            logMapInDebugBuild(eventName, customParams)
            OathAnalytics.logTelemetry(
                eventName, url, durationInMillis, httpStatus,
                TelemetryParamMap.withDefaults().customParams(customParams)
            )
        }
    }

    object InternalErrorEvents {
        const val EVENT_APP_LIFECYCLE_OBSERVER_REGISTER_FAILURE: String =
            "shfx_app_lifecycle_observer_register_failure"
    }

    companion object {
        const val EVENT_SDK_INITIALIZED: String = "shfx_sdk_initialized"
        const val TRACKING_KEY_COLD_START_DISPLAY: String = "shadowfax_init"
        const val TRACKING_KEY_TELVEVEL_PROVIDER_INIT_TIME: String = "telvevel_provider_init"

        const val PARAM_KEY_ERROR_CODE: String = "s_e_code"
        const val PARAM_KEY_ERROR_MESSAGE: String = "s_e_msg"
        const val PARAM_KEY_ERROR_TYPE: String = "error_type"
        const val PARAM_KEY_MESSAGE_ID: String = "msg_id"
        const val PARAM_KEY_MESSAGE_TYPE: String = "msg_type"
        const val PARAM_KEY_MESSAGE_ACTION: String = "msg_action"
        const val PARAM_KEY_MESSAGE_TEXT: String = "msg_txt"
        const val PARAM_KEY_MESSAGE_TOPIC: String = "msg_topic"
        const val PARAM_KEY_MESSAGE_PRODUCER: String = "msg_producer"
        const val PARAM_KEY_MESSAGE_SENT_TIME: String = "msg_sent_time"
        const val PARAM_KEY_MESSAGE_PSA: String = "msg_shfx_type"
        const val PARAM_KEY_MESSAGE_CHANNEL: String = "msg_channel"
        const val PARAM_KEY_MESSAGE_FORMAT: String = "msg_format"
        const val PARAM_KEY_MESSAGE_MABTEST: String = "mab_test"
        const val PARAM_KEY_MESSAGE_MABEVENT: String = "mab_event"
        const val PARAM_KEY_LOG_STRING: String = "stest"
        const val PARAM_KEY_P_SEC: String = "p_sec"
        const val PARAM_KEY_SLK: String = "slk"
        const val PERMISSION_ENABLED: String = "yes"
        const val PERMISSION_DISABLED: String = "no"
        const val PARAM_KEY_APP_PERMISSION: String = "app_permission"

        const val PARAM_KEY_MESSAGE_OVERALL_PERMISSION: String = "msg_overall_permission"

        const val PARAM_KEY_PUBLISHER_MESSAGE_ID: String = "publisher_msg_id"

        const val PARAM_KEY_MESSAGE_PSA_VALUE_PREFIX: String = ""

        const val PARAM_KEY_NOTIFICATION_CANCELLED_COUNT: String = "notification_cancelled_count"

        const val ERROR_UNHANDLED: String = "unhandledError"
        const val ERROR_NOTIFICATION_LIMIT_REACHED: String = "limit_reached"
        const val ERROR_USR_DISABLED_NOTIFICATION: String = "user_disabled_notification"

        private const val TRACKING_PARAM_SDK_VERSION = "version"

        @VisibleForTesting
        val TRACKING_PARAM_SDK_NAME: String = "shadowfax"

        @VisibleForTesting
        @JvmField
        val TRACKING_KEY_SDK_VERSION: String = "sdk_ver"

        const val postfix_auto = "-auto"

        const val postfix_manual = "-manual"

        /**
         * Starts as "shadowfax-manual" because isAutoMode starts false. setIsAutoMde keeps the two
         * fields in step, but writing either field directly can leave them disagreeing.
         */
        @VisibleForTesting
        @JvmField
        var trackingSDKName: String = TRACKING_PARAM_SDK_NAME + postfix_manual

        /**
         * Volatile so that a thread reading this field sees the instance that getInstance
         * publishes under the lock.
         */
        @Volatile
        private var sEventLoggerSingleton: EventLogger? = null

        @VisibleForTesting
        @JvmField
        var isAutoMode: Boolean = false

        @JvmStatic
        @Synchronized
        fun getInstance(): EventLogger {
            // The whole check-and-create step runs under the companion's lock, so concurrent first
            // calls still build only one instance.
            if (sEventLoggerSingleton == null) {
                sEventLoggerSingleton = EventLogger()
            }
            return sEventLoggerSingleton!!
        }

        @JvmStatic
        @Synchronized
        fun setIsAutoMde(autoMode: Boolean): String {
            // The name is recomputed only when the mode changes, and the current name is returned
            // either way. Example: from the default state, setIsAutoMde(true) returns
            // "shadowfax-auto", and a second call with true returns the same value with nothing
            // changed.
            if (EventLogger.isAutoMode != autoMode) {
                EventLogger.isAutoMode = autoMode
                // set tracking param SDK name postfix based on mode
                trackingSDKName = TRACKING_PARAM_SDK_NAME + (if (EventLogger.isAutoMode) postfix_auto else postfix_manual)
            }
            return trackingSDKName
        }

        @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
        @JvmStatic
        internal fun updateParamsForMabEvent(
            isForNotificationReceived: Boolean,
            hasMabTest: Boolean,
            params: MutableMap<String, String>
        ) {
            // Nothing is written without a test. Otherwise mab_event becomes "0" in the received
            // case and "1" in all other cases, overwriting any mab_event the caller already put in
            // params.
            if (hasMabTest) {
                if (isForNotificationReceived) {
                    params[PARAM_KEY_MESSAGE_MABEVENT] = "0"
                } else {
                    params[PARAM_KEY_MESSAGE_MABEVENT] = "1"
                }
            }
        }
    }
}
