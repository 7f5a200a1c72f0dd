/*
 * Drives the annotation web view once its page can take messages. On init it posts an init message
 * built from the publisher's session ids, screen mode, plugin context and parsed annotation
 * details. It then replays any cue entry that arrived early. Later player events (context change,
 * screen mode, cue enter and exit) become JSHandler messages, which are posted through the
 * publisher's evaluateJavascriptInWebView. Messages from the page are parsed for their method:
 * uiUpdated only logs a display event, while any other message moves the publisher to the
 * clickable state and is handed on to it.
 */
package com.dratemex.mobile.client.android.unifiedplayer.ui.annotation.state

import android.util.Log

import com.google.gson.JsonParseException
import com.dratemex.mobile.client.android.analytics.events.player.VideoAnnotationDisplayEvent
import com.dratemex.mobile.client.android.analytics.events.player.VideoAnnotationInitEvent
import com.dratemex.mobile.client.android.analytics.events.player.VideoAnnotationWebViewCreatedEvent
import com.dratemex.mobile.client.android.analytics.util.ScreenModeE
import com.dratemex.mobile.client.android.log.TinyLoggerBase
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.SapiBreakItem
import com.dratemex.mobile.client.android.unifiedplayer.ui.annotation.annotationEnum.EventMethod
import com.dratemex.mobile.client.android.unifiedplayer.ui.annotation.annotationEnum.PlayerContextKeys
import com.dratemex.mobile.client.android.unifiedplayer.ui.annotation.data.JSHandlerEnterAnnotation
import com.dratemex.mobile.client.android.unifiedplayer.ui.annotation.data.JSHandlerExitAnnotation
import com.dratemex.mobile.client.android.unifiedplayer.ui.annotation.data.JSHandlerInit
import com.dratemex.mobile.client.android.unifiedplayer.ui.annotation.data.JSHandlerUpdateContext
import com.dratemex.mobile.client.android.unifiedplayer.ui.annotation.data.JSHandlerUpdateScreen

/**
 * Holds no data of its own: every value it reads or writes lives in annotationPublisherImpl, so
 * nothing is lost when the publisher replaces this state with a new one.
 */
class AnnotationInitState(val annotationPublisherImpl: AnnotationPublisherImpl)
                                                                                                    : AnnotationHandlerState {

    companion object {
        private const val TAG = "AnnotationInitState"
    }

    override fun onInit() {
        // The getter reparses the media item's annotation data on each read, so it is read once
        // here. It yields null when the data parses to something other than a JSON object.
        val annotationDetail = annotationPublisherImpl.annotationDetailsJson
        val annotationContext = annotationPublisherImpl.annotationPlugin?.annotationContext

        // Both values are needed. If either is missing, only the warning is logged: nothing is
        // posted and the publisher stays in this state.
        if (annotationDetail != null && annotationContext != null) {
            // The player context maps to the publisher's session ids and UUID. These are sent as
            // empty strings when the ids were never set or no media item is loaded.
            val context = JSHandlerInit.MessagePayloadForInit(
                mapOf<String, String>(
                    PlayerContextKeys.PLAYER_SESSION_ID.attributeName to
                                                                            annotationPublisherImpl.playerSessionId,
                    PlayerContextKeys.VIDEO_SESSION_ID.attributeName to
                                                                            annotationPublisherImpl.videoSessionId,
                    PlayerContextKeys.UUID.attributeName to annotationPublisherImpl.UUID
                ),
                annotationPublisherImpl.screenMode.attributeName,
                annotationContext,
                annotationDetail
            )
            val jsHandlerAnnotationInit = JSHandlerInit(context)
            // The init message is posted before the replayed enter-annotation message below, so
            // the page receives its context first.
            annotationPublisherImpl.evaluateJavascriptInWebView(jsHandlerAnnotationInit.asJsonString())
            annotationPublisherImpl.logPlayerEvent(VideoAnnotationWebViewCreatedEvent())

            // The init telemetry event is logged only when both a player and a media item exist.
            // Its playback time is the player position in ms truncated to Int.
            annotationPublisherImpl.vdmsPlayer?.run {
                annotationPublisherImpl.sapiMediaItem?.let { sapiMediaItem ->
                    this.logEvent(
                        VideoAnnotationInitEvent(
                            annotationCount = annotationPublisherImpl.annotationCount,
                            appContext = annotationContext.toString(),
                            mediaItemStar = sapiMediaItem,
                            breakItem = SapiBreakItem.builder().build(),
                            annotationType = annotationPublisherImpl.annotationType,
                            playbackTime = this.currentPositionMs.toInt()
                        )
                    )
                }
            }

            with(annotationPublisherImpl) {
                // An index other than -1 means a cue was entered before the page was ready. It is
                // replayed here, after init, as an enter-annotation message.
                if (videoAnnotationWebview.cueEntryIndexWhenAnnotationIsInReadyState != -1) {
                    //handle annotation comes before the web is ready
                    onStartAnnotation(videoAnnotationWebview.cueEntryIndexWhenAnnotationIsInReadyState)
                }
            }
        } else {
            Log.w(
                TAG,
                 "annotationDetail = $annotationDetail annotationContext = $annotationContext are null on init"
            )
        }
    }

    override fun onAnnotationContextChange(annotationContext: Map<String, Any>) {
        // Forwards the whole map unchanged. The plugin's stored context that init reads is not
        // touched.
        val jsHandlerUpdateContext = JSHandlerUpdateContext(
                                                annotationContext
                                            )
        annotationPublisherImpl.evaluateJavascriptInWebView(jsHandlerUpdateContext.asJsonString())
    }

    override fun onUpdateScreenMode(screenModeE: ScreenModeE) {
        // The mode is stored before the message is built, so both this message and any later init
        // use the new mode.
        annotationPublisherImpl.screenMode = screenModeE
        with(JSHandlerUpdateScreen(
                JSHandlerUpdateScreen.MessagePayloadForUpdateScreen(
                    annotationPublisherImpl.screenMode.attributeName
                ))) {
            annotationPublisherImpl.evaluateJavascriptInWebView(this.asJsonString())
        }
    }

    override fun onStartAnnotation(annotationIndex: Int) {
        // Enter and exit messages carry the current annotation type. This is an empty string when
        // the media item has no annotation details.
        with (JSHandlerEnterAnnotation(JSHandlerEnterAnnotation.MessagePayloadForEnterAnnotation(
                                            annotationType(), annotationIndex))) {
            annotationPublisherImpl.evaluateJavascriptInWebView(this.asJsonString())
        }
    }

    override fun onEndAnnotation(annotationIndex: Int) {
        with (JSHandlerExitAnnotation(
            JSHandlerExitAnnotation.MessagePayloadForExitAnnotation(annotationType(), annotationIndex))) {
            annotationPublisherImpl.evaluateJavascriptInWebView(this.asJsonString())
        }
    }

    override fun onPostMessage(json: String) {
        try {
            // Malformed text throws JsonParseException, and a non-object top level throws
            // IllegalStateException; both are caught below. A missing method field gives null,
            // which does not match uiUpdated and so takes the else branch.
            val methodData = annotationPublisherImpl.getHandlerJsonDataMethod(json)
            if (methodData?.asString.equals(EventMethod.UI_UPDATED.attributeName)) {
                onUiUpdated(json)
            } else {
                //change state to clickable state when receive the first message other than uiUpdate
                annotationPublisherImpl.changeToAnnotationClickableState()
                //invoke new state's onPostMessage
                annotationPublisherImpl.currentAnnotationHandlerState.onPostMessage(json)
            }
        } catch (e: JsonParseException) {
            TinyLoggerBase.INSTANCE.logE(TAG, "failed to parse json data ", e)
        } catch (ex: IllegalStateException) {
            TinyLoggerBase.INSTANCE.logE(TAG, "not a json object ", ex)
        }
    }

    override fun onFullScreenIconClick() {
        // In this state a full-screen, done or open-URL click ends annotation handling by
        // switching the publisher to the illegal state.
        annotationPublisherImpl.changeToAnnotationIllegalState()
    }

    override fun onDoneClick() {
        annotationPublisherImpl.changeToAnnotationIllegalState()
    }

    override fun onUiUpdated(json: String) {
        // Logs a display event only when a player and a media item exist. The json must hold a
        // payload object with a boolean displayed field and a string message field, which
        // getDisplayParams reads.
        annotationPublisherImpl.vdmsPlayer?.run {
            annotationPublisherImpl.sapiMediaItem?.let { sapiMediaItem ->
                logEvent(
                    VideoAnnotationDisplayEvent(
                        annotationIndex = annotationPublisherImpl.annotationIndex,
                        playerEnterAnnotationTime = annotationPublisherImpl.playerEnterAnnotationTime,
                        videoAnnotationDisplayParams = annotationPublisherImpl.getDisplayParams(json),
                        mediaItemStar = sapiMediaItem,
                        breakItem = SapiBreakItem.builder().build(),
                        videoAnnotationCommonParams = annotationPublisherImpl.getCommonParams(annotationType(), currentPositionMs.toInt())
                    )
                )
            }
        }
    }

    override fun onOpenUrlClick() {
        annotationPublisherImpl.changeToAnnotationIllegalState()
    }

    private fun annotationType(): String {
       return annotationPublisherImpl.annotationType
    }

}
