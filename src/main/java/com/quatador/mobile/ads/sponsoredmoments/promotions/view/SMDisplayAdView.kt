/*
 * Shows a display ad by loading its HTML markup into the web view found in the layout passed to
 * bind, then hands that same layout back.
 */
package com.quatador.mobile.ads.sponsoredmoments.promotions.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.quatador.mobile.ads.sponsoredmoments.R
import com.quatador.mobile.ads.sponsoredmoments.models.SMAd
import com.quatador.mobile.ads.sponsoredmoments.models.SMDisplayAd
import com.quatador.mobile.ads.sponsoredmoments.ui.component.SMDisplayAdWebView

/**
 * Loads a display ad's markup into the web view of the given layout
 */
class SMDisplayAdView(context: Context?) : View(context), SMAdViewFactory {
    override fun bind(mainContainer: ViewGroup?, smAd: SMAd?, displayAdLayout: View): View {
        // The safe cast gives null for a null ad or any other SMAd type, so no markup loads and
        // the layout comes back unchanged.
        val displayAd: SMDisplayAd? = smAd as? SMDisplayAd
        val adContent: String? = displayAd?.adContentMarkup

        val webView: SMDisplayAdWebView = displayAdLayout.findViewById<SMDisplayAdWebView>(R.id.display_ad_webview)
        if (adContent != null) {
            try {
                webView.isVerticalScrollBarEnabled = false
                webView.isHorizontalScrollBarEnabled = false
                // Overview mode with a wide viewport lets the page scale to the web view's width.
                webView.settings.loadWithOverviewMode = true
                webView.settings.useWideViewPort = true
                webView.loadDataWithBaseURL(null, adContent, "text/html", "utf-8", null)
            } catch (e: Exception) {
            }
        }
        return displayAdLayout
    }

    companion object
}
