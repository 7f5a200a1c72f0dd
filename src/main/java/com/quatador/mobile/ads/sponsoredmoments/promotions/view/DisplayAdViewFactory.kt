/*
 * Callers get a builder from createDisplayAdView, which returns a DisplayAdView for the context,
 * then call bind with the layout to fill.
 */
package com.quatador.mobile.ads.sponsoredmoments.promotions.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.quatador.mobile.ads.sponsoredmoments.display.model.DisplayAd

/**
 * Builds the view that shows a display ad's markup.
 */
interface DisplayAdViewFactory {
    fun bind(mainContainer: ViewGroup?, displayAd: DisplayAd?, displayAdLayout: View): View

    companion object {
        fun createDisplayAdView(context: Context): DisplayAdViewFactory = DisplayAdView(context)
    }
}
