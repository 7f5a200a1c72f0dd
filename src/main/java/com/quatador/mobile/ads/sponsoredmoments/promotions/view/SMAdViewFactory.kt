package com.quatador.mobile.ads.sponsoredmoments.promotions.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.quatador.mobile.ads.sponsoredmoments.models.SMAd

/**
 *  SMAd View Creator returns a SMDisplayAdView
 */
interface SMAdViewFactory {
    /**
     *  Bind the view to the given data
     */
    fun bind(mainContainer: ViewGroup?, smAd: SMAd?, displayAdLayout: View): View

    companion object {
        /**
         *  @return Returns a SMDisplayAdView
         */
        fun createAdView(context: Context): SMDisplayAdView {
            // Each call returns a new view. Markup is applied separately by calling bind on it.
            return SMDisplayAdView(context)
        }
    }
}
