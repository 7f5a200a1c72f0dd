/*
 * Hosts a SimpleWebViewFragment under a toolbar with title, back, progress, share and close
 * controls, and is started with an intent built by getIntent. onCreate reads the title and title
 * mode from the extras, wires the buttons, and then either reuses the fragment the fragment
 * manager restored into the container or creates one from the same extras. The fragment reports
 * back through WebViewListener. Page titles replace the toolbar text only when use_web_title was
 * true, and progress updates refresh the bar and show the back button only while the web view has
 * history. Subclasses can replace the fragment, the share action and the close action through the
 * open methods.
 */
package com.yahoo.mobile.client.android.abuwebbrowser

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.seven.news.R
import com.yahoo.mobile.client.android.newsabu.fragment.ShareOverlayFragment

/** Activity with a toolbar for displaying a web page */
open class AbuSimpleWebViewActivity : AppCompatActivity(), SimpleWebViewFragment.WebViewListener {
    lateinit var titleView: TextView
    lateinit var backButton: View
    lateinit var progressView: WebProgressBar
    lateinit var shareButton: View
    lateinit var closeButton: View
    lateinit var webViewFragment: SimpleWebViewFragment
    /**
     * Defaults to true, so an intent without the use_web_title extra lets page titles overwrite
     * the toolbar title.
     */
    private var useWebTitle = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = intent
        val extras = intent?.extras
        // An intent without extras gives the fragment no arguments, so the activity finishes at
        // once and none of the lateinit views or the fragment get set.
        if (intent != null && extras != null) {
            val title = intent.getStringExtra(KEY_TITLE)
            useWebTitle = intent.getBooleanExtra(KEY_USE_WEB_TITLE, useWebTitle)

            setContentView(R.layout.activity_abu_simple_webview)
            titleView = findViewById(R.id.title)!!
            backButton = findViewById(R.id.backButton)!!
            progressView = findViewById(R.id.progressBar)!!
            shareButton = findViewById(R.id.shareButton)!!
            closeButton = findViewById(R.id.closeButton)!!
            val container = findViewById<FrameLayout>(R.id.container)!!

            titleView.text = title
            backButton.setOnClickListener { onBackPressed() }
            shareButton.setOnClickListener {
                // Sharing does nothing until the web view has a URL; the title sent is whatever
                // the toolbar shows at that moment, which may be the page's own title.
                val url = webViewFragment.currentUrl ?: return@setOnClickListener
                val webTitle = titleView.text?.toString().orEmpty()
                onShareButtonClicked(webTitle, url)
            }
            closeButton.setOnClickListener { onCloseButtonClicked() }

            // After a configuration change the fragment manager restores the fragment into the
            // container, so a new one is created and added only when none is found; adding it
            // every time would stack a second fragment.
            var webViewFragment = supportFragmentManager.findFragmentById(container.id) as? SimpleWebViewFragment
            if (webViewFragment == null) {
                webViewFragment = provideWebViewFragment(extras)
                supportFragmentManager.beginTransaction().add(container.id, webViewFragment).commit()
            }
            this.webViewFragment = webViewFragment
        } else {
            finish()
        }
    }

    /**
     * Receives the whole extras bundle, including the title keys, as the fragment's arguments.
     */
    open fun provideWebViewFragment(args: Bundle): SimpleWebViewFragment = SimpleWebViewFragment.getInstance(args)

    /**
     * The fragment first steps back through web history, and the activity handles back itself only
     * when the fragment returns false.
     */
    override fun onBackPressed() {
        if (!webViewFragment.onBackPressed()) {
            super.onBackPressed()
        }
    }

    open fun onCloseButtonClicked() {
        finish()
    }

    open fun onShareButtonClicked(title: String, url: String) {
        val shareOverlay = ShareOverlayFragment.newInstanceFromWebBrowser(title, url)
        shareOverlay.show(supportFragmentManager, "ShareOverlay")
    }

    override fun onWebViewInitDone() {}

    override fun onWebPageTitleReceived(title: String?) {
        if (useWebTitle) {
            titleView.text = title
        }
    }

    override fun onWebPageProgressChanged(progress: Int) {
        // Back visibility is recomputed on every progress tick because history changes as pages
        // load; for example, on the first page canGoBack is false, so the button is gone.
        backButton.visibility = if (webViewFragment.canGoBack()) View.VISIBLE else View.GONE
        progressView.setLoadProgress(progress)
    }

    companion object {
        private const val KEY_TITLE = "title"
        private const val KEY_USE_WEB_TITLE = "use_web_title"

        /** The back button's click. */
        @JvmStatic
        fun onBackClick(activity: AbuSimpleWebViewActivity, view: View) = activity.onBackPressed()

        /** The close button's click. */
        @JvmStatic
        fun onCloseClick(activity: AbuSimpleWebViewActivity, view: View) = activity.onCloseButtonClicked()

        /**
         * Create an intent to host web pages with SimpleWebViewFragment
         * @param context Context
         * @param title Title to show on toolbar
         * @param url Url to navigate for WebView
         * @param imageSelector Component passed to the fragment arguments
         * @param enableRefresher Whether refreshing is enabled
         * @param useWebTitle True to control the title text by the web page
         */
        @JvmStatic
        @JvmOverloads
        fun getIntent(context: Context, title: String, url: String, imageSelector: ComponentName? = null,
                      enableRefresher: Boolean = true, useWebTitle: Boolean = true): Intent =
                Intent(context, AbuSimpleWebViewActivity::class.java).apply {
                    // The title and title mode share one extras bundle with the fragment's
                    // arguments, and onCreate passes that bundle whole to the fragment.
                    putExtra(KEY_TITLE, title)
                    putExtra(KEY_USE_WEB_TITLE, useWebTitle)
                    putExtras(SimpleWebViewFragment.createArgs(url, imageSelector, enableRefresher))
                }

        /**
         * Reads the URL back from the extras that getIntent wrote, returning null when the intent
         * or its extras are null.
         */
        @JvmStatic
        fun getUrlFromIntent(intent: Intent?): String? = intent?.extras?.let { SimpleWebViewFragment.getUrlFromArgs(it) }
    }
}
