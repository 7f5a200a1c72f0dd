/*
 * Handles player callbacks and web view messages while annotations are clickable, turning them
 * into JavaScript messages, analytics events and UI changes. Outgoing calls (context change,
 * enter, exit, screen mode) wrap their arguments in JSHandler message classes and pass the JSON to
 * evaluateJavascriptInWebView. Incoming messages reach onPostMessage, which sends UI_UPDATED
 * messages to display logging and everything else to handleClick. handleClick fills the shared
 * action and data fields, and onPostMessage then dispatches on action to open a URL, go fullscreen
 * or hide the web view. onInit asks the publisher to change to its illegal state.
 */
package com.dratemex.mobile.client.android.unifiedplayer.ui.annotation.state

import android.content.pm.ActivityInfo
import android.util.Log
import android.view.View
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonParseException
import com.google.gson.JsonParser
import com.dratemex.mobile.client.android.analytics.events.player.VideoAnnotationClickEvent
import com.dratemex.mobile.client.android.analytics.events.player.VideoAnnotationCommonParams
import com.dratemex.mobile.client.android.analytics.events.player.VideoAnnotationDisplayEvent
import com.dratemex.mobile.client.android.analytics.events.player.VideoAnnotationWebViewCreatedEvent
import com.dratemex.mobile.client.android.analytics.util.ScreenModeE
import com.dratemex.mobile.client.android.log.TinyLoggerBase
import com.dratemex.mobile.client.android.player.ui.util.ActivityUtil
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.SapiBreakItem
import com.dratemex.mobile.client.android.unifiedplayer.ui.annotation.annotationEnum.ClickActionsE
import com.dratemex.mobile.client.android.unifiedplayer.ui.annotation.annotationEnum.EventMethod
import com.dratemex.mobile.client.android.unifiedplayer.ui.annotation.data.JSHandlerEnterAnnotation
import com.dratemex.mobile.client.android.unifiedplayer.ui.annotation.data.JSHandlerExitAnnotation
import com.dratemex.mobile.client.android.unifiedplayer.ui.annotation.data.JSHandlerUpdateContext
import com.dratemex.mobile.client.android.unifiedplayer.ui.annotation.data.JSHandlerUpdateScreen
import com.dratemex.mobile.client.android.unifiedplayer.ui.annotation.webview.FullScreenWebViewActivity

class AnnotationClickableState(val annotationPublisherImpl: AnnotationPublisherImpl): AnnotationHandlerState {
    val gson = Gson()
    /**
     * data persists between messages. onPostMessage clears action for each message and only
     * handleClick sets it, so a UI_UPDATED message or a failed parse dispatches no action.
     */
    var action = ""
    var data = ""
    /**
     * Sends the whole map, unchanged, as the payload of an update-context message.
     */
    override fun onAnnotationContextChange(annotationContext: Map<String, Any>) {
        val annotationContextUpdate = JSHandlerUpdateContext(annotationContext)
        annotationPublisherImpl.evaluateJavascriptInWebView(annotationContextUpdate.asJsonString())
    }

    override fun onDoneClick() {
        // Does nothing while the web view is in edit mode; otherwise hides it and removes the cue
        // and telemetry listeners held by the publisher.
        if (!annotationPublisherImpl.videoAnnotationWebview.isInEditMode){
            annotationPublisherImpl.videoAnnotationWebview.visibility = View.GONE
            annotationPublisherImpl.removeCueListener()
            annotationPublisherImpl.removeTelemetryListener()
        }
    }

    override fun onEndAnnotation(annotationIndex: Int) {
        // The exit message carries the publisher's annotation type plus the given index, mirroring
        // the enter message built in onStartAnnotation.
        val addEndAnnotation = JSHandlerExitAnnotation(
                JSHandlerExitAnnotation.MessagePayloadForExitAnnotation(
                        getAnnotationType(), annotationIndex))
        annotationPublisherImpl.evaluateJavascriptInWebView(addEndAnnotation.asJsonString())
    }

    override fun onFullScreenIconClick() {
        // scanForActivity may return null, and then nothing happens: no orientation change, no
        // event and no screen-mode update.
        val activity = ActivityUtil.scanForActivity(annotationPublisherImpl.context)
        activity?.let {
            it.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            annotationPublisherImpl.logPlayerEvent(VideoAnnotationWebViewCreatedEvent())
            // Reports FULLSCREEN through the publisher only after landscape has been requested and
            // the web-view-created event has been logged.
            annotationPublisherImpl.onUpdateScreenMode(ScreenModeE.FULLSCREEN)
        }
    }

    override fun onInit() {
        annotationPublisherImpl.changeToAnnotationIllegalState()
    }

    override fun onOpenUrlClick() {
        val context = annotationPublisherImpl.context
        // Passes the stored data string from the most recent click that carried data; the intent
        // is built with the web view's context but started from the publisher's context.
        context.startActivity(FullScreenWebViewActivity.create(annotationPublisherImpl.videoAnnotationWebview.context, data, annotationPublisherImpl))
    }

    override fun onPostMessage(json: String) {
        action = ""
        try {
            // A method equal to UI_UPDATED goes to display logging; any other value, including a
            // missing method, is handled as a click.
            val jsonData = annotationPublisherImpl.getHandlerJsonDataMethod(json)
            if (jsonData?.asString == EventMethod.UI_UPDATED.attributeName){
                onUiUpdated(json)
            } else {
                handleClick(json)
            }
        } catch (e: Exception){

            // Failures are logged and swallowed. If handleClick had already set action before the
            // throw, that action is still dispatched below.
            when (e){
                is JsonParseException -> {
                    Log.e(TAG, "failed to parse json data")
                }
                is IllegalStateException -> {
                    Log.e(TAG, "not a json object")
                }
                else -> {
                    TinyLoggerBase.logE(TAG, "unknown exception: $e ", e)
                }
            }

        }

        // Runs after the try even when parsing failed; an action matching none of the three
        // ClickActionsE names is only logged.
        if (action == ClickActionsE.OPEN_URL.attributeName) {
            onOpenUrlClick()
        } else if (action == ClickActionsE.FULLSCREEN_LANDSCAPE.attributeName) {
            onFullScreenIconClick()
        } else if (action == ClickActionsE.DONE.attributeName) {
            onDoneClick()
        } else {
            Log.i(TAG, "no action from annotation handler: ")
        }
    }

    override fun onStartAnnotation(annotationIndex: Int) {
        val addEnterAnnotation = JSHandlerEnterAnnotation(
                JSHandlerEnterAnnotation.MessagePayloadForEnterAnnotation(
                        getAnnotationType(), annotationIndex))
        annotationPublisherImpl.evaluateJavascriptInWebView(addEnterAnnotation.asJsonString())
    }

    override fun onUiUpdated(json: String) {
        // Logs a display event only when both the player and the media item are present. The break
        // item here is always a freshly built empty one, unlike handleClick, which prefers the
        // player's current break.
        val vdmsPlayer = annotationPublisherImpl.vdmsPlayer
        vdmsPlayer?.let {
            val sapiMediaItem = annotationPublisherImpl.sapiMediaItem
            sapiMediaItem?.let {
                vdmsPlayer.logEvent(VideoAnnotationDisplayEvent(
                        annotationPublisherImpl.annotationIndex,
                        annotationPublisherImpl.playerEnterAnnotationTime,
                        annotationPublisherImpl.getDisplayParams(json),
                        sapiMediaItem,
                        SapiBreakItem.builder().build(),
                        annotationPublisherImpl.getCommonParams(getAnnotationType(), vdmsPlayer.currentPositionMs.toInt())
                ))
            }
        }
    }

    override fun onUpdateScreenMode(screenModeE: ScreenModeE) {
        // The mode is stored on the publisher first and then read back, so the web view receives
        // its attributeName; for example, FULLSCREEN's attributeName arrives after
        // onFullScreenIconClick.
        annotationPublisherImpl.screenMode = screenModeE
        val newMode = JSHandlerUpdateScreen(
                JSHandlerUpdateScreen.MessagePayloadForUpdateScreen(
                        annotationPublisherImpl.screenMode.attributeName))
        annotationPublisherImpl.evaluateJavascriptInWebView(newMode.asJsonString())
    }

    private fun getAnnotationType() = annotationPublisherImpl.annotationType

    /**
     * Returns "{}" when the data key is missing or holds an empty object, and otherwise the
     * element as a string. For example, data:{} gives "{}" and data:"abc" gives abc.
     */
    private fun extractData(json: JsonElement): String {
        val jsonData = json.asJsonObject.get("data")
        return if (jsonData == null) "{}" else if (jsonData.toString() == "{}") "{}" else jsonData.asString
    }

    private fun handleClick(json: String) {
        // If the message or its payload is not a JSON object, asJsonObject throws
        // IllegalStateException, which onPostMessage logs as not a json object.
        val jsonData: JsonElement = JsonParser().parse(json)
                .asJsonObject.get("payload")
        // A payload without an action key yields the literal "no action".
        action = jsonData.asJsonObject.get("action")?.asString ?: "no action"
        // A payload counts as a click only when it carries non-empty data; only then is the stored
        // data replaced and a click event logged.
        if (extractData(jsonData) != "{}") {
            data = extractData(jsonData)
            annotationPublisherImpl.vdmsPlayer?.let {vdmsPlayer ->
                val sapiMediaItem = annotationPublisherImpl.sapiMediaItem
                sapiMediaItem?.let {
                    // The index comes from the publisher's cue analytics information, not from the
                    // annotationIndex used for display events.
                    val cueIndex: Int =
                            annotationPublisherImpl.cueAnalyticsInformation.cueEntryIndex
                    // Uses the player's current break item, or an empty built one when the player
                    // reports none.
                    val sapiBreakItem = annotationPublisherImpl.vdmsPlayer?.currentBreakItem
                            ?: SapiBreakItem.builder().build()
                    val annotationType = annotationPublisherImpl.annotationType
                    val playerPosition = vdmsPlayer.currentPositionMs.toInt()
                    // Built directly here, whereas onUiUpdated gets its common params from the
                    // publisher's getCommonParams.
                    val commonParams = VideoAnnotationCommonParams(annotationType, playerPosition)
                    vdmsPlayer.logEvent(VideoAnnotationClickEvent(cueIndex, action, data, sapiMediaItem, sapiBreakItem, commonParams))
                }
            }
        } else {
            Log.d(TAG, "onPostMessage: there was no click on annotation")
        }
    }

    companion object {
        const val TAG = "ClickableState"
    }
}
