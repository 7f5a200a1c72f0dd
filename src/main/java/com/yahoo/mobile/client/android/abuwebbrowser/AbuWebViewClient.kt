/*
 * Gives subclasses a single URL-loading hook: the request-based callback is final and forwards the
 * request's URL as a string, and each page start calls the imported hook before the default
 * handling.
 */
package com.yahoo.mobile.client.android.abuwebbrowser

import android.graphics.Bitmap
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import io.embrace.android.embracesdk.WebViewClientSwazzledHooks

/** Routes request-based URL loading to the String overload */
open class AbuWebViewClient : WebViewClient() {
    final override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean =
            shouldOverrideUrlLoading(view, request?.url.toString())

    override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
        WebViewClientSwazzledHooks._preOnPageStarted(view, url, favicon)
        super.onPageStarted(view, url, favicon)
    }

}
