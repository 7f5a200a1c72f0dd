/*
 * Owns the handler state machine for one annotation web view and posts messages to its page.
 * States call evaluateJavascriptInWebView, which wraps their JSON in a window.postMessage script.
 * The current state starts as the ready state, and each changeTo method swaps in a fresh state
 * from the factory, with this publisher passed in. Player, plugin and context are read live from
 * the web view, while the media item, cue information, session ids and screen mode are set from
 * outside. It also parses page messages for their method and payload and builds the telemetry
 * params the states log.
 */
package com.dratemex.mobile.client.android.unifiedplayer.ui.annotation.state

import android.content.Context

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.dratemex.mobile.client.android.analytics.TelemetryListener
import com.dratemex.mobile.client.android.analytics.events.player.TelemetryEvent
import com.dratemex.mobile.client.android.analytics.events.player.VideoAnnotationCommonParams
import com.dratemex.mobile.client.android.analytics.events.player.VideoAnnotationDisplayParams
import com.dratemex.mobile.client.android.analytics.util.ScreenModeE
import com.dratemex.mobile.client.android.log.TinyLoggerBase
import com.dratemex.mobile.client.android.mediaitemprovider.data.text.Cue
import com.dratemex.mobile.client.android.player.VDMSPlayer
import com.dratemex.mobile.client.android.player.cue.CueAnalyticsInformation
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.SapiMediaItem
import com.dratemex.mobile.client.android.unifiedplayer.ui.annotation.AnnotationPlugin
import com.dratemex.mobile.client.android.unifiedplayer.ui.annotation.webview.VideoAnnotationWebview

/**
 * Sends player data to the annotation web view and holds the current annotation handler state.
 */
class AnnotationPublisherImpl (val videoAnnotationWebview: VideoAnnotationWebview,
                               val annotationHandlerStateFactory: AnnotationHandlerStateFactory =
                                                       AnnotationHandlerStateFactory()
                                                                                    )
{
    /**
     * Null until set. Until then, annotationType and UUID fall back to empty strings and
     * annotationDetailsJson to the stored annotationData.
     */
    var sapiMediaItem: SapiMediaItem? = null
    var cueAnalyticsInformation = CueAnalyticsInformation()
    var cues = mutableListOf<Cue>()
    /**
     * Stays -1 until set and is passed as is in the init telemetry event.
     */
    var annotationCount = -1

    /**
     * Sent in the init message and updated through the current state's onUpdateScreenMode.
     */
    var screenMode = ScreenModeE.WINDOWED

    companion object {

        private const val TAG = "AnnotationPublisherImpl"
        const val HANDLER_JSON_DATA_METHOD: String = "method"
        const val DISPLAYED: String = "displayed"
        const val MESSAGE: String = "message"
        const val HANDLER_INVALID_URL_ERROR_CODE: String = "302"
        const val HANDLER_JSON_INVALID_ERROR_CODE: String = "301"
    }

    /**
     * Every transition replaces this whole object with a new one from the factory, so any data a
     * state holds is dropped on each change.
     */
    var currentAnnotationHandlerState: AnnotationHandlerState =
        annotationHandlerStateFactory.createAnnotationReadyState(this)

    /**
     * Cache of the last parsed annotation details. It starts as an empty object, which
     * annotationDetailsJson returns if parsing throws before any successful parse.
     */
    var annotationData: JsonElement? = JsonObject()

    var playerSessionId: String = ""
    var videoSessionId: String = ""

    fun changeToAnnotationClickableState() {
        currentAnnotationHandlerState = annotationHandlerStateFactory.createAnnotationClickableState(this)
    }

    fun changeToAnnotationIllegalState() {
        currentAnnotationHandlerState = annotationHandlerStateFactory.createAnnotationIllegalState(this)
    }

    fun changeToAnnotationInitState() {
        currentAnnotationHandlerState = annotationHandlerStateFactory.createAnnotationInitState(this)
    }

    fun changeToAnnotationReadyState() {
        currentAnnotationHandlerState = annotationHandlerStateFactory.createAnnotationReadyState(this)
    }

    fun onUpdateScreenMode(screenModeE: ScreenModeE) {
        // Delegates to whichever state is current, so how the mode is applied depends on that
        // state.
        currentAnnotationHandlerState.onUpdateScreenMode(screenModeE)
    }

    fun getHandlerJsonDataMethod(json: String): JsonElement? {
        val parser = JsonParser()
        // Throws JsonParseException for malformed input and IllegalStateException for a non-object
        // top level, leaving callers to handle both. Returns null when there is no method key.
        return parser.parse(json).asJsonObject.get(HANDLER_JSON_DATA_METHOD)
    }

    fun evaluateJavascriptInWebView(dataFromPlayerToAnnotationHandlerString: String) {
        try {
            // The string is inserted verbatim as a JS expression, so it must be a valid literal:
            // for {"a":1} the script is javascript: window.postMessage(JSON.stringify({"a":1}),
            // '*'). No result callback is given.
            videoAnnotationWebview.evaluateJavascript("javascript: window.postMessage(JSON.stringify(" +
                    "$dataFromPlayerToAnnotationHandlerString), '*')", null)
        } catch (e: Exception) {
            TinyLoggerBase.logE(TAG, " evaluateJavascriptInWebView: exception - $e", e)
            // Any failure to run the script ends annotation handling by moving to the illegal
            // state.
            changeToAnnotationIllegalState()
        }
    }

    fun getAnnotationDisplayMessage(json: String): String {
        return getPayloadFromPostMessage(json).asJsonObject.get(MESSAGE).asString
    }

    fun isAnnotationDisplayed(json: String): Boolean {
        return getPayloadFromPostMessage(json).asJsonObject.get(DISPLAYED).asBoolean
    }

    fun getPayloadFromPostMessage(json: String): JsonElement {
        // isAnnotationDisplayed and getAnnotationDisplayMessage both need this payload to be an
        // object holding displayed and message fields.
        return JsonParser().parse(json).asJsonObject.get("payload")
    }

    val annotationDetailsJson: JsonElement?
        get() {
            try {
                // Reparsed on every read and stored in annotationData. A result that is not a JSON
                // object becomes null, while a thrown exception keeps the previous value, such as
                // the initial empty object.
                annotationData = JsonParser().parse(sapiMediaItem?.videoAnnotationDetails?.getAnnotationData()) as? JsonObject
            } catch (e: Exception) {
                TinyLoggerBase.logE(TAG, "onInit: failed $e ", e)
            }

            return annotationData
        }

    fun getDisplayParams(json: String): VideoAnnotationDisplayParams {
        return VideoAnnotationDisplayParams(
                annotationDisplayed = isAnnotationDisplayed(json),
                annotationDisplayMessage = getAnnotationDisplayMessage(json)
        )
    }

    fun getCommonParams(annotationType: String, playbackTime: Int): VideoAnnotationCommonParams {
        return VideoAnnotationCommonParams(
                annotationType = annotationType,
                playbackTime = playbackTime
        )
    }

    val annotationType: String
        get() = sapiMediaItem?.videoAnnotationDetails?.videoAnnotationType ?: ""

    val UUID: String
        get() = sapiMediaItem?.mediaItemIdentifier?.id ?: ""

    fun logPlayerEvent(event: TelemetryEvent) {
        vdmsPlayer?.logEvent(event)
    }

    fun removeCueListener() {
        vdmsPlayer?.removeCueListener(videoAnnotationWebview.cueListener)
    }

    val vdmsPlayer: VDMSPlayer?
        get() = videoAnnotationWebview.player

    val annotationPlugin: AnnotationPlugin?
        get() = videoAnnotationWebview.annotationPlugin

    val annotationIndex: Int
        get() = cueAnalyticsInformation.cueEntryIndex

    val playerEnterAnnotationTime: Int
        get() = vdmsPlayer?.currentPositionMs?.toInt() ?: -1

    val context: Context
        get() = videoAnnotationWebview.context

    fun removeTelemetryListener() {
        // The as cast throws ClassCastException if the web view's listener is not a
        // TelemetryListener. Without a player the call does nothing.
        vdmsPlayer?.removeTelemetryListener(videoAnnotationWebview.telemetryListener as TelemetryListener)
    }
}
