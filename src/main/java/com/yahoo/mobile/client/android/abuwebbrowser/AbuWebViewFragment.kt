/*
 * Builds the fragment's view in code: an AbuWebView laid out to fill its parent, wrapped in a
 * swipe-to-refresh layout whose pull calls the subclass's onRefresh. Subclasses supply the web and
 * chrome clients, which are set on the web view before it is attached. They must also end each
 * refresh with stopRefreshing or setRefreshing. Lifecycle callbacks pause, resume and destroy the
 * web view, and the helper methods do nothing while it is null.
 */
package com.yahoo.mobile.client.android.abuwebbrowser

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebViewClient

import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment

import com.google.android.material.appbar.AppBarLayout
import com.yahoo.mobile.common.views.ABUSwipeRefreshLayout

/** Base class for displaying a web page */
abstract class AbuWebViewFragment : Fragment() {
    var webView: AbuWebView? = null
    var swipeContainer: ABUSwipeRefreshLayout? = null
    val currentUrl: String?
        get() = webView?.url

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        webView = AbuWebView(requireContext()).apply {
            layoutParams = CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT).apply {
                behavior = AppBarLayout.ScrollingViewBehavior()
            }
            webViewClient = provideWebViewClient()
            webChromeClient = provideWebChromeClient()
        }
        swipeContainer = ABUSwipeRefreshLayout(requireContext()).apply {
            // The refresh listener is attached only when a web view exists, so an empty swipe
            // container never triggers onRefresh.
            webView?.let {
                addView(it)
                setOnRefreshListener {
                    this@AbuWebViewFragment.onRefresh()
                }
            }
        }
        return swipeContainer
    }

    /**
     * Returns true when it moved the web view one page back, so the host skips its own back
     * handling; returns false when there is no view or no history.
     */
    open fun onBackPressed(): Boolean {
        webView?.let { view ->
            if (view.canGoBack()) {
                view.goBack()
                return true
            }
        }
        return false
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The web view is destroyed when the fragment's view goes away; if the view is created
        // again, onCreateView builds a fresh web view.
        webView?.destroy()
    }

    override fun onPause() {
        super.onPause()
        webView?.onPause()
    }

    override fun onResume() {
        super.onResume()
        webView?.onResume()
    }

    fun loadUrl(url: String) {
        webView?.loadUrl(url)
    }

    fun scrollToTop() {
        webView?.scrollTo(0, 0)
    }

    fun stopRefreshing() {
        swipeContainer?.setRefreshing(false)
    }

    fun setRefreshing(isRefreshing: Boolean) {
        swipeContainer?.setRefreshing(isRefreshing)
    }

    /**
     * To implement this, call [stopRefreshing] or [setRefreshing] when appropriate
     */
    abstract fun onRefresh()
    abstract fun provideWebViewClient(): WebViewClient
    abstract fun provideWebChromeClient(): WebChromeClient?

    companion object {
        private const val TAG = "AbuWebViewFragment"
    }
}
