/*
 * Renders a display ad's HTML markup into the SMDisplayAdWebView of a given layout and returns
 * that layout. bind reads the markup from the offer's first content entry and leaves the web view
 * untouched when there is none.
 */
package com.quatador.mobile.ads.sponsoredmoments.promotions.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.quatador.mobile.ads.sponsoredmoments.R
import com.quatador.mobile.ads.sponsoredmoments.display.model.DisplayAd
import com.quatador.mobile.ads.sponsoredmoments.ui.component.SMDisplayAdWebView

/**
 * Default DisplayAdViewFactory implementation
 *
 */
open class DisplayAdView(context: Context?) : View(context), DisplayAdViewFactory {

    override fun bind(mainContainer: ViewGroup?, displayAd: DisplayAd?, displayAdLayout: View): View {
        val markup: String? = displayAd?.offer?.content?.get(0)?.content?.markup

        // html snippet
        val htmlSnippetHolder: SMDisplayAdWebView = displayAdLayout.findViewById(R.id.display_ad_webview)
        if (markup != null) {
            try {
                htmlSnippetHolder.setVerticalScrollBarEnabled(false)
                htmlSnippetHolder.setHorizontalScrollBarEnabled(false)
                // Overview mode together with a wide viewport makes the web view zoom out so the
                // page fits its width.
                htmlSnippetHolder.getSettings().setLoadWithOverviewMode(true)
                htmlSnippetHolder.getSettings().setUseWideViewPort(true)

                // A null base URL and history URL load the markup as a plain document. Any
                // exception during setup or loading is dropped, so the layout is still returned.
                htmlSnippetHolder.loadDataWithBaseURL(null, markup, "text/html", "utf-8", null)
            } catch (ignore: Exception) {
            }
        }
        return displayAdLayout
    }

    companion object

}
