/*
 * Handles the publisher's events while it waits for the page's ready or done message. Screen-mode
 * changes and posted messages do real work. Init, start, end, UI-update and click events all go to
 * changeToAnnotationIllegalState, and context changes are only logged. Every handler reads and
 * writes state held on the shared annotationPublisherImpl, so the next state sees what this one
 * set.
 */
package com.dratemex.mobile.client.android.unifiedplayer.ui.annotation.state

import android.util.Log
import android.view.View
import com.dratemex.mobile.client.android.analytics.events.player.VideoAnnotationDoneEvent
import com.dratemex.mobile.client.android.analytics.events.player.VideoAnnotationReadyEvent
import com.dratemex.mobile.client.android.analytics.util.ScreenModeE
import com.dratemex.mobile.client.android.log.TinyLoggerBase
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.SapiBreakItem
import com.dratemex.mobile.client.android.unifiedplayer.ui.annotation.data.JSHandlerUpdateScreen

class AnnotationReadyState(val annotationPublisherImpl: AnnotationPublisherImpl) : AnnotationHandlerState {
    companion object{
        private const val TAG = "AnnotationReadyState"
    }

    override fun onInit() {
        annotationPublisherImpl.changeToAnnotationIllegalState()
    }

    override fun onEndAnnotation(annotationIndex: Int) {
        annotationPublisherImpl.changeToAnnotationIllegalState()
    }

    override fun onStartAnnotation(annotationIndex: Int) {
        annotationPublisherImpl.changeToAnnotationIllegalState()
    }

    override fun onUpdateScreenMode(screenModeE: ScreenModeE) {
        with(annotationPublisherImpl){
            screenMode = screenModeE
            // Reads screenMode back after the assignment above, so the message sent to the page
            // carries the attributeName of the new mode, not the old one.
            val jsHandlerUpdateScreen = JSHandlerUpdateScreen(JSHandlerUpdateScreen.MessagePayloadForUpdateScreen(annotationPublisherImpl.screenMode.attributeName))
            evaluateJavascriptInWebView(jsHandlerUpdateScreen.asJsonString())
        }
    }

    override fun onPostMessage(json: String){
        try{
            // A null result, or JSON with no method, does not match "done" and falls into the
            // ready branch below. An exception from parsing skips both branches and is only
            // logged.
            val action = annotationPublisherImpl.getHandlerJsonDataMethod(json)?.asString
            if("done" == action){
                // The event is logged only when both a player and a media item are set. It uses an
                // empty break item and the player position as an Int.
                annotationPublisherImpl.vdmsPlayer?.let {vdmsPlayer->
                    annotationPublisherImpl.sapiMediaItem?.let {
                        vdmsPlayer.logEvent(VideoAnnotationDoneEvent(it, SapiBreakItem.builder().build(), annotationPublisherImpl.annotationType, vdmsPlayer.currentPositionMs.toInt()))
                    }
                }
                // isInEditMode is true only inside a layout editor, so at runtime the web view is
                // always hidden here.
                if (!annotationPublisherImpl.videoAnnotationWebview.isInEditMode){
                    annotationPublisherImpl.videoAnnotationWebview.visibility = View.GONE
                }
            } else {
                annotationPublisherImpl.vdmsPlayer?.let {vdmsPlayer->
                    annotationPublisherImpl.sapiMediaItem?.let {
                        vdmsPlayer.logEvent(VideoAnnotationReadyEvent(it, SapiBreakItem.builder().build(), annotationPublisherImpl.annotationType, vdmsPlayer.currentPositionMs.toInt()))
                    }
                }
                annotationPublisherImpl.changeToAnnotationInitState()
                // This must follow the state change. Calling onInit first would reach this state's
                // own onInit, which moves to the illegal state.
                annotationPublisherImpl.currentAnnotationHandlerState.onInit()
            }
        } catch (e: Exception) {
            TinyLoggerBase.logE(TAG, "onPostMessage: exception - $e", e)
        }
    }

    override fun onAnnotationContextChange(annotationContext: Map<String, Any?>) {
        Log.d(TAG, "onAnnotationContextChange: not received the ready notification from the handler yet!!!")
    }

    override fun onUiUpdated(json: String) {
        annotationPublisherImpl.changeToAnnotationIllegalState()
    }

    override fun onDoneClick() {
        annotationPublisherImpl.changeToAnnotationIllegalState()
    }

    override fun onFullScreenIconClick() {
        annotationPublisherImpl.changeToAnnotationIllegalState()
    }

    override fun onOpenUrlClick() {
        annotationPublisherImpl.changeToAnnotationIllegalState()
    }
}
