/*
 * Implements every handler callback as a warning log under the IllegalState tag and nothing else:
 * it sends no JavaScript, changes no state and logs no analytics events.
 * AnnotationClickableState.onInit asks the publisher to change to its illegal state. The publisher
 * reference is stored but never read in this class.
 */
package com.dratemex.mobile.client.android.unifiedplayer.ui.annotation.state

import android.util.Log
import com.dratemex.mobile.client.android.analytics.util.ScreenModeE

class AnnotationIllegalState(val annotationPublisherImpl: AnnotationPublisherImpl):AnnotationHandlerState {
    override fun onAnnotationContextChange(annotationContext: Map<String, Any>) {
        Log.w(TAG, "onAnnotationContextChange should not be here")
    }

    override fun onDoneClick() {
        Log.w(TAG, "onDoneClick should not be here")
    }

    override fun onEndAnnotation(annotationIndex: Int) {
        Log.w(TAG, "onEndAnnotation should not be here")
    }

    override fun onFullScreenIconClick() {
        Log.w(TAG, "onFullScreenIconClick should not be here")
    }

    override fun onInit() {
        Log.w(TAG, "onInit should not be here")
    }

    override fun onOpenUrlClick() {
        Log.w(TAG, "onOpenUrlClick should not be here")
    }

    override fun onPostMessage(json: String) {
        Log.w(TAG, "onPostMessage should not be here")
    }

    override fun onStartAnnotation(annotationIndex: Int) {
        Log.w(TAG, "onStartAnnotation should not be here")
    }

    override fun onUiUpdated(json: String) {
        // The warning names onSendMetrics rather than onUiUpdated, so a log search for onUiUpdated
        // will not find it.
        Log.w(TAG, "onSendMetrics should not be here")
    }

    override fun onUpdateScreenMode(screenModeE: ScreenModeE) {
        Log.w(TAG, "onUpdateScreenMode should not be here")
    }
    companion object{
        const val TAG = "IllegalState"
    }
}
