/*
 * Starts analytics tracking of a WebView only once the account cookie-processing flag is not true,
 * then calls onDone on the UI thread. track either runs at once or registers a lifecycle-bound
 * observer that waits for the flag to turn false.
 */
package com.yahoo.mobile.client.android.abuwebbrowser

import android.webkit.WebView

import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer

import com.quatador.mobile.analytics.OathAnalytics
import com.yahoo.mobile.client.android.newsabu.account.HomerunAccountManager
import com.yahoo.mobile.client.share.logging.Log
import com.yahoo.mobile.client.share.util.UiThreadUtils

fun WebView.track(lifecycleOwner: LifecycleOwner, logTag: String? = null, @MainThread onDone: () -> Unit) {
    val tag = logTag ?: "WebViewUtil"
    val isCookieProcessing = HomerunAccountManager.getInstance().getCookieManager().isProcessingCookiesForAccount
    // A null flag value counts as not processing, so tracking starts at once.
    if (isCookieProcessing.value != true) {
        trackWebView(this, tag, onDone)
        return
    }
    val observer = object : Observer<Boolean> {
        override fun onChanged(bool: Boolean) {
            if (!bool) {
                // The observer removes itself on the first false value, so each track call starts
                // tracking at most once.
                isCookieProcessing.removeObserver(this)
                trackWebView(this@track, tag, onDone)
            }
        }
    }
    isCookieProcessing.observe(lifecycleOwner, observer)
}

/**
 * The tracking result is ignored and a thrown exception is logged, so both outcomes end with
 * onDone posted to the UI thread.
 */
private fun trackWebView(webView: WebView, tag: String, onDone: () -> Unit) {
    try {
        OathAnalytics.trackWebView(webView) { _ ->
            UiThreadUtils.runOnUiThread { onDone.invoke() }
        }
    } catch (e: Exception) {
        Log.e(tag, "trackWebView throws", e)
        UiThreadUtils.runOnUiThread { onDone.invoke() }
    }
}

/** The UI-thread step of [trackWebView] after tracking finished. */
fun invokeDone(onDone: () -> Unit) = onDone.invoke()

/** The UI-thread step of [trackWebView] after tracking failed. */
fun invokeOnDone(onDone: () -> Unit) = onDone.invoke()
