/*
 * Makes the annotation WebView load every navigated URL itself, writes a debug log entry when a
 * page finishes, and turns load errors into error analytics events. Errors are logged through the
 * player and media item held by the AnnotationPublisherImpl passed in.
 */
package com.dratemex.mobile.client.android.unifiedplayer.ui.annotation.webview

import android.util.Log
import android.webkit.WebView
import android.webkit.WebViewClient
import com.dratemex.mobile.client.android.analytics.events.player.VideoAnnotationErrorEvent
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.SapiBreakItem
import com.dratemex.mobile.client.android.unifiedplayer.ui.annotation.state.AnnotationPublisherImpl

class VideoAnnotationWebviewClient(val annotationPublisherImpl: AnnotationPublisherImpl) :
    WebViewClient() {

    /**
     * Returning true after loading the URL into the same view keeps navigation inside this WebView
     * and stops the system from handling the link.
     */
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        view.loadUrl(url)
        return true
    }

    override fun onPageFinished(view: WebView, url: String) {
        Log.d("VideoAnnotationWebviewClient", " successfully loaded given html: ")
    }

    override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
        // The event is sent only when both the player and the media item are non-null; otherwise
        // the error is silently dropped.
        annotationPublisherImpl.vdmsPlayer?.let {
            annotationPublisherImpl.sapiMediaItem?.let { mediaItem ->
                it.logEvent(
                    VideoAnnotationErrorEvent("302", description + failingUrl,
                        mediaItem, SapiBreakItem.builder().build(), annotationPublisherImpl.annotationType, it.currentPositionMs.toInt())
                )
            }
        }
    }

    companion object
}
