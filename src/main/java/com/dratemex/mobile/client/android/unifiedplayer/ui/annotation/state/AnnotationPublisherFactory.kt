/*
 * Builds an AnnotationPublisherImpl for a web view using the default state factory, so it starts
 * in the ready state.
 */
package com.dratemex.mobile.client.android.unifiedplayer.ui.annotation.state

import com.dratemex.mobile.client.android.unifiedplayer.ui.annotation.webview.VideoAnnotationWebview

class AnnotationPublisherFactory
{
    companion object{
        fun create(videoAnnotationWebview: VideoAnnotationWebview) = AnnotationPublisherImpl(
                                                                            videoAnnotationWebview)
    }
}
