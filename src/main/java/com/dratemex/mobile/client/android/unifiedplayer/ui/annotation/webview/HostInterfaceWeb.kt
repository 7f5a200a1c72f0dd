/*
 * Bridge object the page calls through the JavaScript interface to pass messages to the annotation
 * state machine. Each message is moved onto the UI thread and handed to whichever state is current
 * when it runs, not when it arrived.
 */
package com.dratemex.mobile.client.android.unifiedplayer.ui.annotation.webview

import android.util.Log
import android.webkit.JavascriptInterface
import com.dratemex.mobile.client.android.SafeRunnable
import com.dratemex.mobile.client.android.player.ui.util.UiThreadUtils
import com.dratemex.mobile.client.android.analytics.events.player.VideoAnnotationErrorEvent
import com.dratemex.mobile.client.android.player.VDMSPlayer
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.SapiBreakItem
import com.dratemex.mobile.client.android.unifiedplayer.ui.annotation.state.AnnotationPublisherImpl

class HostInterfaceWeb (val player: VDMSPlayer?, val annotationPublisherImpl: AnnotationPublisherImpl){

    companion object{
        private const val TAG = "HostInterfaceWeb"
    }

    @JavascriptInterface
    fun postMessage(json: String?, originsList: String?): Boolean{
        Log.d(TAG, "postMessage: json - $json , originsList - $originsList")
        UiThreadUtils.runOnUiThread(object: SafeRunnable(){
            override fun safeRun() {
                if(json != null){
                    annotationPublisherImpl.currentAnnotationHandlerState.onPostMessage(json)
                }else{
                    // A null message is reported as error "301" only when both a player and a
                    // media item are set; otherwise it is dropped.
                    player?.let { vdmsPlayer ->
                        annotationPublisherImpl.sapiMediaItem?.let { sapiMediaItem ->
                            vdmsPlayer.logEvent(VideoAnnotationErrorEvent("301", "received empty json", sapiMediaItem, SapiBreakItem.builder().build(), annotationPublisherImpl.annotationType, vdmsPlayer.currentPositionMs.toInt()))
                        }
                    }
                }
            }
        })
        return true
    }

}
