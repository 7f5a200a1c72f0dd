/*
 * Turns AR SDK metrics events into analytics events. Each logEvent call is held in a queue until
 * the remote config setup finishes or fails, then is filtered, has its parameters renamed, and is
 * sent. Sending goes through either the direct analytics API or a reflective path, chosen once at
 * construction by probing for EventParamMap. Lookup tables in AREventTypeSwitchMaps, indexed by
 * the event enum's ordinal, decide suppression, status, event name, event type, trigger and
 * follow-up experience or mode events. The session start time and the current AR mode carry over
 * between calls.
 */
package com.mellabex.arsdk_oathanalytics

import android.content.Context
import android.os.SystemClock
import android.util.Log
import com.quatador.mobile.analytics.OathAnalytics
import com.quatador.mobile.analytics.helper.EventParamMap
import com.quatador.mobile.analytics.performance.PerformanceUtil
import com.mellabex.arsdk.api.metrics.AREventType
import com.mellabex.arsdk.api.metrics.ARMetricsAdapter
import com.mellabex.arsdk_oathanalytics.mappings.AREventTypeSwitchMaps
import com.yahoo.android.yconfig.ConfigManager
import com.yahoo.android.yconfig.ConfigManagerError
import com.yahoo.android.yconfig.ConfigManagerEventListener
import com.yahoo.android.yconfig.ConfigManagerForceFetchListener
import com.yahoo.mobile.client.share.crashmanager.YCrashManager
import java.lang.reflect.Method

/**
 * Setup runs in property declaration order during construction: the listener is built, then the
 * config manager registers it, then the init block starts a force refresh and probes for the
 * analytics class.
 */
class OAMetricsAdapter(context: Context) : ARMetricsAdapter {
    companion object
    /**
     * Only its applicationContext is passed on to ConfigManager.
     */
    private val appContext = context

    /**
     * Stays false until onSetupFinished or onError runs; while it is false, logEvent queues calls
     * instead of sending them.
     */
    private var setupFinished = false
    /**
     * Read once from remote config when setup finishes; when it is true, suppressMap is skipped
     * and every event type is sent.
     */
    private var verboseStartLogging = false

    /**
     * Deferred logEvent calls, replayed in arrival order once setup ends and then cleared;
     * identical calls are each replayed, not merged.
     */
    private val pendingActions: MutableList<() -> Unit> = mutableListOf()

    /**
     * Monotonic clock reading taken at construction, used only to log how long config setup took.
     */
    private val startTimeMs = SystemClock.elapsedRealtime()

    private val configListener = object : ConfigManagerEventListener {
        override fun onSetupFinished() {
            // For example, if the adapter was built at 1000 ms and setup ends at 1250 ms, this
            // logs 250 ms.
            val setupFinishedTimeMs = SystemClock.elapsedRealtime() - startTimeMs
            // The flag is set before the replay so that the replayed logEvent calls send
            // immediately instead of re-queuing into the list being iterated.
            setupFinished = true
            Log.v("OAMetricsAdapter", "YConfig setup finished in ${setupFinishedTimeMs}ms")
            // Read before the replay so that queued events are filtered with the configured value
            // rather than the default false.
            verboseStartLogging = configLazy.value.getLatestBoolean("verbose_experience_start_logging")
            pendingActions.forEach { action -> action() }
            pendingActions.clear()
        }

        override fun onLoadExperiments() {
        }

        // A config error still counts as finished, so queued events are flushed instead of held
        // forever; verboseStartLogging keeps its false default, so suppression applies.
        override fun onError(error: ConfigManagerError?) {
            Log.e("OAMetricsAdapter", "YConfig error: ${error ?: "unknown error"}")
            setupFinished = true
            pendingActions.forEach { action -> action() }
            pendingActions.clear()
        }
    }

    /**
     * Registering the listener here means the setup callbacks can arrive any time after
     * construction.
     */
    private val configManager = ConfigManager.getInstance(appContext.applicationContext)
        .apply {
            setIsDebug(false)
            registerSdkIntoYconfig("ARSDK-Android", "3.12.0 (1) #26816764")
            registerListener(configListener)
        }

    /**
     * The domain config is only fetched on first access, which happens inside onSetupFinished.
     */
    private val configLazy: Lazy<com.yahoo.android.yconfig.Config> = lazy { configManager.getDomainConfig("ARSDK-Android") }
    
    /**
     * The default is overwritten in init by the class probe.
     */
    private var useDirectAnalyticsApi = true

    init {
        YCrashManager.setTag("ARSDKVersion", "3.12.0")

        // The listener passed here only logs errors; it does not touch setupFinished.
        configManager.forceRefresh(ForceFetchListener())

        useDirectAnalyticsApi = hasEventParamMap()
    }

    /**
     * Returns true when Class.forName loads the class and false on ClassNotFoundException; any
     * other loading error propagates to the constructor.
     */
    private fun hasEventParamMap(): Boolean {
        var eventParamMapExists = false
        try {
            Class.forName("com.quatador.mobile.analytics.helper.EventParamMap")
            eventParamMapExists = true
        } catch (e: ClassNotFoundException) {
            eventParamMapExists = false
        }

        return eventParamMapExists
    }

    /**
     * Overload that treats every event as a user interaction.
     */
    override fun logEvent(eventType: AREventType, objUID: String?, extraParams: Map<String, Any?>?) {
        logEvent(eventType, true, objUID, extraParams)
    }

    /**
     * Records the given time under the ARSDKANDROIDInit custom parameter; it is not queued and
     * ignores setupFinished.
     */
    fun reportStartUpTime(timeMS: Long) {
        PerformanceUtil.setExtraCustomParams("ARSDKANDROIDInit", timeMS);
    }
    
    /**
     * Builds the parameter map, then sends the named event (if any), then any follow-up experience
     * or mode event, all with the same map.
     */
    override fun logEvent(
        eventType: AREventType,
        userInteraction: Boolean,
        objUID: String?,
        extraParams: Map<String, Any?>?
    ) {
        if (!setupFinished) {
            // The closure captures the arguments as given, so the replay sends exactly what the
            // caller passed.
            pendingActions.add { logEvent(eventType, userInteraction, objUID, extraParams) }
            return
        }

        if (!verboseStartLogging) {
            // Table values 1 through 9 suppress the event; any other value, including 0 for
            // unmapped ordinals, lets it through.
            val shouldSuppress = when(AREventTypeSwitchMaps.suppressMap[eventType.ordinal]) {
                1 -> true
                2 -> true
                3 -> true
                4 -> true
                5 -> true
                6 -> true
                7 -> true
                8 -> true
                9 -> true
                else -> false
            }
            if (shouldSuppress) {
                return
            }
        }

        // Direct path: builds EventParamMap with defaults, the SDK name, the custom map and the
        // interaction flag, then logs.
        val customParams1 = {eventId: String, 
                            eventType : com.quatador.mobile.analytics.Config.EventType, 
                            eventTrigger: com.quatador.mobile.analytics.Config.EventTrigger, 
                            userInteraction: Boolean,
                            map: MutableMap<String?, Any?>? ->
            val params = EventParamMap.withDefaults()
            params.sdkName("ar_sdk")
            params.customParams(map)
            params.userInteraction(userInteraction)
            OathAnalytics.logEvent(eventId, eventType, eventTrigger, params)
        }
        // Reflective path: withDefaults is static, so it is invoked with a null receiver;
        // Boolean::class.java is the primitive boolean type, which matches a
        // userInteraction(boolean) signature; Unit is returned to fit the shared function type.
        val customParams2 = {eventId: String, 
                            eventType : com.quatador.mobile.analytics.Config.EventType, 
                            eventTrigger: com.quatador.mobile.analytics.Config.EventTrigger, 
                            userInteraction: Boolean,
                            map: MutableMap<String?, Any?>? ->
            val paramsKlass = Class.forName("com.quatador.mobile.analytics.EventParamMap")
            
            val withDefaultMethod: Method = paramsKlass.getDeclaredMethod("withDefaults")
            val params = withDefaultMethod.invoke(null)
            
            val sdkNameMethod = paramsKlass.getMethod("sdkName", String::class.java)
            val customParamsMethod = paramsKlass.getMethod("customParams", Map::class.java)
            val userInteractionMethod = paramsKlass.getMethod("userInteraction", Boolean::class.java)
            
            sdkNameMethod.invoke(params, "ar_sdk")
            customParamsMethod.invoke(params, map)
            userInteractionMethod.invoke(params, userInteraction)
            
            val analyticsKlass = Class.forName("com.quatador.mobile.analytics.OathAnalytics")
            val logEventMethod = analyticsKlass.getMethod("logEvent", String::class.java,
                com.quatador.mobile.analytics.Config.EventType::class.java,
                com.quatador.mobile.analytics.Config.EventTrigger::class.java, paramsKlass)
            logEventMethod.invoke(null, eventId, eventType, eventTrigger, params)
            Unit
        }
        // Both lambdas share one signature, so the rest of the method calls customParams without
        // knowing which path is used.
        val customParams: (String, com.quatador.mobile.analytics.Config.EventType, 
                            com.quatador.mobile.analytics.Config.EventTrigger, Boolean, MutableMap<String?, Any?>?) -> Unit  = when(useDirectAnalyticsApi) {
                            true -> customParams1
                            false -> customParams2
        }
        val params = mutableMapOf<String?, Any?>()
        // Set on every event, but an extra parameter with the same key overwrites it later.
        params["sdk_ver"] = "3.12.0"

        // The cid key is omitted rather than set to null when there is no object id.
        if (objUID != null) {
            params["cid"] = objUID
        }

        // A session begins with the first arTriggered or arLoadingScreenDisplayed; later triggers
        // keep the original time until action 3 or 6 clears it.
        if (eventType == AREventType.arTriggered || eventType == AREventType.arLoadingScreenDisplayed) {
            if (sessionStartTime == null) {
                sessionStartTime = System.currentTimeMillis()
            }
        }
        // While a session is open, ar_session (the wall-clock start in milliseconds) is added to
        // every event except the listed download, prefetch, initialization and ARCore support
        // events.
        sessionStartTime?.let { sessionStartTime ->
            when (eventType) {
                AREventType.arDownloadBegin,
                AREventType.arDownloadEnd,
                AREventType.arDownloadCanceled,
                AREventType.arAssetDownloadError,
                AREventType.arNoValidExperienceDownloaded,
                AREventType.arSDKStartingPrefetch,
                AREventType.arSDKExperienceCheckNoExperiencesInManifest,
                AREventType.arSDKExperienceCheckNoSupportedExperiences,
                AREventType.arSDKInitialized,
                AREventType.arCoreSupport -> {}
                else -> { params["ar_session"] = sessionStartTime }
            }
        }
        if (eventType == AREventType.arCoreSupport && extraParams != null) {
            // The as? cast yields null when version is absent or not a String.
            YCrashManager.setTag("ARCoreVersion", extraParams["version"] as? String)
        }
        // Keys are renamed to the analytics names; unlisted keys pass through unchanged. Two keys
        // can map to one name (completion_score and obj_count both become obj_cnt), and then the
        // key iterated later wins.
        if (extraParams != null) {
            for (extraParam in extraParams.keys) {
                val updatedParam: String = when (extraParam) {
                    "ar_plane_uuid" -> "ar_plane_uuid"
                    "action_source" -> "src"
                    "share_url" -> "sh_item"
                    "ar_new_mode" -> "dest"
                    "exp_id" -> "expn"
                    "completion_score" -> "obj_cnt"
                    "obj_count" -> "obj_cnt"
                    "action_entity" -> "actnData"
                    "error_desc" -> "error_code"
                    "event_duration" -> "evtimed"
                    "audio_duration" -> "evtimed"
                    "asset_url" -> "tar_uri"
                    "dev_camera_name" -> "device_name"
                    "dev_perm" -> "perm"
                    "dev_prev_perm" -> "prev_set"
                    "audio_percent_played" -> "pct"
                    else -> extraParam
                }
                // Null values are stored too, so a key present with null still appears in the map.
                params[updatedParam] = extraParams[extraParam]
            }
        }
        // Values 1 and 4 mean completed, 2 means error, and 3 and 5 mean canceled; any other value
        // adds no status. This runs after the extra parameters, so it overrides a caller-supplied
        // status.
        when (AREventTypeSwitchMaps.statusMap[eventType.ordinal]) {
            1 -> params["status"] = "completed"
            2 -> params["status"] = "error"
            3 -> params["status"] = "canceled"
            4 -> params["status"] = "completed"
            5 -> params["status"] = "canceled"
            else -> Unit
        }
        // Several codes share a name (24 to 26 ar_audio, 37 to 39 ar_download, 42 and 43
        // ar_video_capture), and status or event type tells them apart. Codes 44, 45 and 58 to 77
        // give null; any value outside 1 to 77, such as 0, throws.
        val eventId = when (AREventTypeSwitchMaps.eventNameMap[eventType.ordinal]) {
            1 -> "ar_sdk_initialized"
            2 -> "ar_perm"
            3 -> "ar_permission_screen_displayed"
            4 -> "ar_permission_screen_canceled"
            5 -> "ar_permissions_already_denied"
            6 -> "settings_app_opened"
            7 -> "ar_triggered"
            8 -> "ar_plane_found"
            9 -> "ar_face_found"
            10 -> "ar_object_placed"
            11 -> "ar_object_removed"
            12 -> "ar_object_move"
            13 -> "ar_object_scale"
            14 -> "ar_object_rotate"
            15 -> "ar_carousel_selected"
            16 -> "ar_carousel_scrolled"
            17 -> "cta_requested"
            18 -> "ar_info_dialog_presented"
            19 -> "ar_info_presented"
            20 -> "ar_screen_capture"
            21 -> "ar_share_content"
            22 -> "ar_action_triggered"
            23 -> "ar_reset"
            24 -> "ar_audio"
            25 -> "ar_audio"
            26 -> "ar_audio"
            27 -> "ar_toggle_mode"
            28 -> "ar_try_again_alert_displayed"
            29 -> "ar_loading_screen_to_experience_trigger"
            30 -> "ar_loading_screen_to_object_placement"
            31 -> "ar_object_in_view"
            32 -> "ar_object_in_scene"
            33 -> "ar_camera_movement_sufficient"
            34 -> "ar_volume_notification_dismissed"
            35 -> "ar_loading_screen_displayed"
            36 -> "ar_loading_screen_cancel_tapped"
            37 -> "ar_download"
            38 -> "ar_download"
            39 -> "ar_download"
            40 -> "ar_no_valid_experience_downloaded"
            41 -> "ar_asset_download_error"
            42 -> "ar_video_capture"
            43 -> "ar_video_capture"
            // These event types are not sent as a named event
            44, 45, in 58..77 -> null
            47 -> "ar_sdk_experience_check_malformed_url"
            48 -> "ar_sdk_experience_check_no_experiences_in_manifest"
            49 -> "ar_sdk_experience_check_no_supported_experiences"
            50 -> "ar_sdk_starting_prefetch"
            51 -> "ar_sdk_prefetch_no_experiences_matched"
            52 -> "ar_sdk_present_experience_no_launch_ready"
            53 -> "ar_sdk_no_first_experience_found_upon_completion"
            54 -> "ar_sdk_video_playback_error"
            55 -> "ar_core_support"
            56 -> "ar_active"
            57 -> "ar_inactive"
            46 -> "ar_sdk_starting_new_experiences_check"
            else -> throw NoWhenBranchMatchedException()
        }
        // Events without a name send nothing here, but they can still trigger the follow-up events
        // below.
        if (eventId != null) {
            // Values 1 and 5 mark a timed start, 2, 3, 4 and 6 a timed end, and 7 and 8 a screen
            // view; all other values are standard.
            val oathEventType = when (AREventTypeSwitchMaps.eventTypeMap[eventType.ordinal]) {
                1 -> com.quatador.mobile.analytics.Config.EventType.TIMED_START
                2 -> com.quatador.mobile.analytics.Config.EventType.TIMED_END
                3 -> com.quatador.mobile.analytics.Config.EventType.TIMED_END
                4 -> com.quatador.mobile.analytics.Config.EventType.TIMED_END
                5 -> com.quatador.mobile.analytics.Config.EventType.TIMED_START
                6 -> com.quatador.mobile.analytics.Config.EventType.TIMED_END
                7 -> com.quatador.mobile.analytics.Config.EventType.SCREEN_VIEW
                8 -> com.quatador.mobile.analytics.Config.EventType.SCREEN_VIEW
                else -> com.quatador.mobile.analytics.Config.EventType.STANDARD
            }
            // Values 1 to 11 map to tap, 12 to swipe, 13 and 14 to zoom, and 15 and 16 to screen
            // view; anything else is uncategorized.
            val eventTrigger = when (AREventTypeSwitchMaps.triggerMap[eventType.ordinal]) {
                1 -> com.quatador.mobile.analytics.Config.EventTrigger.TAP
                2 -> com.quatador.mobile.analytics.Config.EventTrigger.TAP
                3 -> com.quatador.mobile.analytics.Config.EventTrigger.TAP
                4 -> com.quatador.mobile.analytics.Config.EventTrigger.TAP
                5 -> com.quatador.mobile.analytics.Config.EventTrigger.TAP
                6 -> com.quatador.mobile.analytics.Config.EventTrigger.TAP
                7 -> com.quatador.mobile.analytics.Config.EventTrigger.TAP
                8 -> com.quatador.mobile.analytics.Config.EventTrigger.TAP
                9 -> com.quatador.mobile.analytics.Config.EventTrigger.TAP
                10 -> com.quatador.mobile.analytics.Config.EventTrigger.TAP
                11 -> com.quatador.mobile.analytics.Config.EventTrigger.TAP
                12 -> com.quatador.mobile.analytics.Config.EventTrigger.SWIPE
                13 -> com.quatador.mobile.analytics.Config.EventTrigger.ZOOM
                14 -> com.quatador.mobile.analytics.Config.EventTrigger.ZOOM
                15 -> com.quatador.mobile.analytics.Config.EventTrigger.SCREEN_VIEW
                16 -> com.quatador.mobile.analytics.Config.EventTrigger.SCREEN_VIEW
                else -> com.quatador.mobile.analytics.Config.EventTrigger.UNCATEGORIZED
            }
            customParams(eventId, oathEventType, eventTrigger, userInteraction,  params)
        }

        // Follow-up events always pass userInteraction false and reuse the params built above,
        // including ar_session.
        when (AREventTypeSwitchMaps.actionMap[eventType.ordinal]) {
            1 -> {
                customParams("ar_experience", com.quatador.mobile.analytics.Config.EventType.TIMED_START, com.quatador.mobile.analytics.Config.EventTrigger.UNCATEGORIZED, false, params)
                // The caller must supply ar_mode as a String in extraParams; otherwise this cast
                // throws.
                arMode = params["ar_mode"] as String
            }
            // On a mode change, the previous mode is ended with its old ar_mode value and the new
            // one is started. For example, going from a to b sends an end event with ar_mode=a,
            // then a start event with ar_mode=b.
            2 -> {
                arMode?.let{ currentArMode ->
                    val endParams = params.toMutableMap() // make a copy of params
                    endParams["ar_mode"] = currentArMode // override the mode params
                    customParams("ar_experience_mode", com.quatador.mobile.analytics.Config.EventType.TIMED_END, com.quatador.mobile.analytics.Config.EventTrigger.UNCATEGORIZED, false, endParams) // end the mode on the current experience
                }
                arMode = params["ar_mode"] as String
                customParams("ar_experience_mode", com.quatador.mobile.analytics.Config.EventType.TIMED_START, com.quatador.mobile.analytics.Config.EventTrigger.UNCATEGORIZED, false, params) // start the mode on the new experience
            }
            // Ending the experience clears the session, so the next trigger opens a new one;
            // arMode is kept.
            3 -> {
                customParams("ar_experience", com.quatador.mobile.analytics.Config.EventType.TIMED_END, com.quatador.mobile.analytics.Config.EventTrigger.UNCATEGORIZED, false, params)
                sessionStartTime = null
            }
            // Ends or starts the mode timer without changing the stored arMode.
            4 -> {
                customParams("ar_experience_mode", com.quatador.mobile.analytics.Config.EventType.TIMED_END, com.quatador.mobile.analytics.Config.EventTrigger.UNCATEGORIZED, false, params)
            }
            5 -> {
                customParams("ar_experience_mode", com.quatador.mobile.analytics.Config.EventType.TIMED_START, com.quatador.mobile.analytics.Config.EventTrigger.UNCATEGORIZED, false, params)
            }
            // Clears the session without sending any follow-up event.
            6 -> {
                sessionStartTime = null
            }
            else -> Unit
        }
    }

    /**
     * Wall-clock milliseconds at the session start, or null when no session is open.
     */
    private var sessionStartTime: Long? = null

    // Current AR mode, re-sent with the ar_experience_mode end event when the mode changes
    private var arMode: String? = null

    /**
     * A force-fetch success or finish does nothing; errors are only logged, and the setup
     * callbacks alone release queued events.
     */
    private class ForceFetchListener : ConfigManagerForceFetchListener {
        override fun onForceFetchSuccess() {}
        override fun onForceFetchError(e: ConfigManagerError?) {
            Log.e("OAMetricsAdapter", "YConfig force-fetch error: ${e ?: "unknown error"}")
        }
        override fun onForceFetchFinished() {}
    }    
}
