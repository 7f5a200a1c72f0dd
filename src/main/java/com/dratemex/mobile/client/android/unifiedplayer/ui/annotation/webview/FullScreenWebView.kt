/*
 * A WebView that turns on JavaScript and routes page events through VideoAnnotationWebviewClient
 * bound to the given publisher. It starts loading openUrl as soon as it is built, with settings
 * and client set first so the first load already uses them.
 */
package com.dratemex.mobile.client.android.unifiedplayer.ui.annotation.webview

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import android.webkit.WebView
import com.dratemex.mobile.client.android.unifiedplayer.ui.annotation.state.AnnotationPublisherImpl

open class FullScreenWebView @JvmOverloads constructor( context: Context, openUrl: String, annotationPublisherImpl: AnnotationPublisherImpl,
                                                   attributeSet: AttributeSet? = null) : WebView(context,attributeSet) {

    init {
        with(settings) {
            javaScriptEnabled = true
        }

        webViewClient = VideoAnnotationWebviewClient(annotationPublisherImpl)

        isClickable = true
        loadUrl(openUrl)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Back and forward walk the page history when there is somewhere to go and consume the
        // key; otherwise the default handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && canGoBack()) {
            goBack()
            return true
        }
        if (keyCode == KeyEvent.KEYCODE_FORWARD && canGoForward()) {
            goForward()
            return true
        }
        return super.onKeyDown(keyCode, event)
    }
}
