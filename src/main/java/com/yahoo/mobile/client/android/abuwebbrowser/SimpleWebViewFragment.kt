/*
 * Hosts a WebView inside a fragment. Arguments built by createArgs carry the start URL, an
 * optional image-picker component and a pull-to-refresh flag, and onViewCreated reads them to
 * configure the view and load the page. The chrome and page clients come from the host activity
 * when it implements WebViewClientProvider. Otherwise defaults here report progress and titles to
 * a WebViewListener activity and drive the refresh indicator. File uploads flow from
 * onShowFileChooser, which stores the page's callback in currentFilePathCallback and launches a
 * picker, to onActivityResult, which answers that callback and clears it.
 */
package com.yahoo.mobile.client.android.abuwebbrowser

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.yahoo.mobile.client.android.newsabu.video.FullScreenWebChromeClient

open class SimpleWebViewFragment : AbuWebViewFragment() {

    /**
     * Listener to the WebView initialization process.
     */
    interface WebViewListener {
        /**
         * Called when [WebView] is initialized.
         */
        fun onWebViewInitDone()

        /**
         * Deliver the progress of the web page loading
         */
        fun onWebPageProgressChanged(progress: Int)

        /**
         * Deliver the title of the web page
         */
        fun onWebPageTitleReceived(title: String?)
    }

    /**
     * Helper API to return a [WebViewClient]/[WebChromeClient]
     */
    interface WebViewClientProvider {
        /**
         * Optional [WebViewClient] in case the owning activity wants to use custom web view client.
         * If [WebViewClient] is not provided, [AbuWebViewClient] is used instead.
         */
        val webViewClient: AbuWebViewClient?

        /**
         * Optional [FullScreenWebChromeClient] in case the owning activity wants to use custom WebChromeClient.
         * If [FullScreenWebChromeClient] is not provided, [SimpleWebViewFragment] provides a default implmentation.
         */
        val webChromeClient: FullScreenWebChromeClient?
    }

    companion object {
        private const val KEY_URL = "url"
        private const val KEY_IMAGE_SELECTOR = "image_selector"
        private const val KEY_ENABLE_REFRESHER = "enable_refresher"
        private const val TYPE_IMAGE = "image"
        /**
         * Two request codes let onActivityResult recognise results from the generic chooser and
         * from the imageSelector activity, and both are handled identically there.
         */
        private const val INPUT_FILE_REQUEST = 1
        private const val IMAGE_FETCH_REQUEST = 2

        /**
         * Generate arguments for [SimpleWebViewFragment] with [url].
         */
        fun createArgs(url: String, imageSelector: ComponentName? = null, enableRefresher: Boolean = true) = Bundle()
            .also {
                it.putString(KEY_URL, url)
                // A null imageSelector is stored as a null entry, so onViewCreated reads back null
                // and uploads fall back to the page's own chooser intent.
                it.putParcelable(KEY_IMAGE_SELECTOR, imageSelector)
                it.putBoolean(KEY_ENABLE_REFRESHER, enableRefresher)
            }

        fun getInstance(args: Bundle): SimpleWebViewFragment {
            return SimpleWebViewFragment().also { it.arguments = args }
        }

        /**
         * Returns null when the bundle holds no URL.
         */
        fun getUrlFromArgs(args: Bundle) = args.getString(KEY_URL, null)
    }

    /**
     * Set by the default chrome client's onShowFileChooser, then answered and cleared in
     * onActivityResult. A newer chooser request first answers the old callback with null.
     */
    var currentFilePathCallback: ValueCallback<Array<Uri>>? = null
    var imageSelector: ComponentName? = null

    /**
     * Settings are applied before onViewCreated loads the URL, so the first page already uses
     * them. The activity is told only after cookies are configured, and only if it implements
     * WebViewListener.
     */
    private fun initWebView(webView: AbuWebView) {
        initWebSettings(webView.settings)
        webView.isVerticalScrollBarEnabled = true
        webView.scrollBarStyle = View.SCROLLBARS_INSIDE_OVERLAY

        CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)

        (activity as? WebViewListener)?.onWebViewInitDone()
    }

    /**
     * Compares the URI's path with the app's private data directory as a string prefix. A URI
     * whose path is null counts as not internal and is passed through.
     */
    private fun isInternalDataUri(uri: Uri, context: Context): Boolean {
        return uri.path?.startsWith(context.applicationInfo.dataDir) == true
    }

    fun canGoBack() = webView?.canGoBack() ?: false

    fun getUrlFromArguments() = arguments?.getString(KEY_URL)

    open fun initWebSettings(webSettings: WebSettings) {
        with(webSettings) {
            setLightTouchEnabled(true)
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
            setLoadWithOverviewMode(true)
            loadsImagesAutomatically = true
            useWideViewPort = true
            defaultFontSize = 16
            defaultFixedFontSize = 13
            saveFormData = true
            javaScriptEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            pluginState = WebSettings.PluginState.ON
            setSupportMultipleWindows(false)
            setSupportZoom(true)
            builtInZoomControls = true
            displayZoomControls = false
            setGeolocationEnabled(true)
            setGeolocationDatabasePath("/tmp/")
            setNeedInitialFocus(false)
            allowFileAccess = false
            setAppCacheEnabled(true)
            databaseEnabled = true
            domStorageEnabled = true
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result with a null data Intent is answered like one that carries no URI.
        if (requestCode == INPUT_FILE_REQUEST || requestCode == IMAGE_FETCH_REQUEST) {
            // For example, an OK result with a content URI outside the data directory gives a
            // one-element array. An OK result pointing inside the data directory gives an empty
            // array, and a cancelled result gives null.
            val uris: Array<Uri>? = if (resultCode == Activity.RESULT_OK) {
                val uri = data?.data
                if (uri != null) {
                    if (!isInternalDataUri(uri, requireContext()))
                        arrayOf(uri)
                    else
                        arrayOf()
                } else {
                    arrayOf()
                }
            } else {
                null
            }
            // Clearing after answering means a late or repeated result finds no callback to invoke
            // a second time.
            currentFilePathCallback?.onReceiveValue(uris)
            currentFilePathCallback = null
        }
    }

    override fun onRefresh() {
        webView?.reload()
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.let { args ->
            webView?.let { web ->
                web.let { initWebView(it) }
                args.getString(KEY_URL)?.let { web.loadUrl(it) }
            }

            imageSelector = args.getParcelable<ComponentName>(KEY_IMAGE_SELECTOR)
            // The refresher stays enabled unless the arguments explicitly store false.
            val enableRefresher = args.getBoolean(KEY_ENABLE_REFRESHER, true)
            swipeContainer?.isEnabled = enableRefresher
        }
    }

    override fun provideWebChromeClient(): WebChromeClient? {
        // Returns null when the fragment is not attached. If the activity supplies its own chrome
        // client, none of the progress, title or file-chooser handling below is used, and uploads
        // are then not routed through onActivityResult here.
        return activity?.let { activity ->
            (activity as? WebViewClientProvider)?.webChromeClient ?: object : FullScreenWebChromeClient(activity) {
                override fun onProgressChanged(view: WebView?, newProgress: Int) {
                    (activity as? WebViewListener)?.onWebPageProgressChanged(newProgress)
                }

                override fun onReceivedTitle(view: WebView?, title: String?) {
                    (activity as? WebViewListener)?.onWebPageTitleReceived(title)
                }

                override fun onShowFileChooser(
                    webView: WebView?,
                    filePathCallback: ValueCallback<Array<Uri>>?,
                    fileChooserParams: FileChooserParams?
                ): Boolean {
                    // A chooser request that arrives while another is pending answers the old
                    // callback with null, so the page waiting on it is released before the new
                    // callback is stored.
                    currentFilePathCallback?.onReceiveValue(null)
                    currentFilePathCallback = filePathCallback
                    val accpetTypes = fileChooserParams?.acceptTypes
                    val imageOnly =
                        accpetTypes?.isNotEmpty() == true && accpetTypes.all { it.startsWith(TYPE_IMAGE) }
                    return if (imageOnly && imageSelector != null) {
                        val intent =
                            Intent().apply { component = imageSelector }
                        startActivityForResult(intent, IMAGE_FETCH_REQUEST)
                        true
                    } else {
                        val intent = fileChooserParams?.createIntent()
                        if (intent != null) {
                            try {
                                startActivityForResult(intent, INPUT_FILE_REQUEST)
                                true
                            } catch (e: ActivityNotFoundException) {
                                false
                            }
                        } else {
                            false
                        }
                    }
                }

            }
        }
    }

    override fun provideWebViewClient(): WebViewClient {
        // The default client reports loading through setRefreshing: true when a page starts and
        // false when it finishes.
        return (activity as? WebViewClientProvider)?.webViewClient ?: object : AbuWebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                setRefreshing(false)
            }

            override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                setRefreshing(true)
            }
        }
    }

    /**
     * Changes only the stored argument. The page is not reloaded, and nothing happens if the
     * fragment has no arguments.
     */
    fun setUrlToArgument(url: String) {
        arguments?.let {
            it.putString(KEY_URL, url)
        }
    }
}
