/*
 * Activity that loads a url, passed as a string extra, into a full-screen WebView.
 */
package com.quatador.mobile.ads.sponsoredmoments.promotions.webview

import android.app.Activity
import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Shows a promotion's click url (extra "url") in a WebView.
 */
class PromotionsWebView : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        // A plain WebViewClient keeps link taps inside this WebView; a missing url extra leaves a
        // blank page.
        webView.webViewClient = WebViewClient()
        setContentView(webView)
        intent.getStringExtra("url")?.let { webView.loadUrl(it) }
    }
}
