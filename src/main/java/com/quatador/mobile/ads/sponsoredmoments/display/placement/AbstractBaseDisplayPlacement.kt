/*
 * Holds the state that a display placement shares between requesting an ad and rendering it. That
 * state is the config, the fetched ad, the target container, the bound view and whether binding
 * finished.
 */
package com.quatador.mobile.ads.sponsoredmoments.display.placement

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.quatador.mobile.ads.sponsoredmoments.R
import com.quatador.mobile.ads.sponsoredmoments.display.config.DisplayAdConfig
import com.quatador.mobile.ads.sponsoredmoments.display.model.DisplayAd
import com.quatador.mobile.ads.sponsoredmoments.listener.helper.ListenScrollChangesHelper

abstract class AbstractBaseDisplayPlacement(val context: Context) {
    val mScrollChangesHelper = ListenScrollChangesHelper()

    var mDisplayAdConfig: DisplayAdConfig? = null
    var mDisplayAd: DisplayAd? = null
    var isDisplayAdCreated = false
    var mDisplayAdView: View? = null
    var mMainContainer: ViewGroup? = null

    fun inflateLargeCardLayout(): View {
        val promotionViewRes = R.layout.promotion_default
        // The container only supplies layout params, and attachToRoot false leaves adding the view
        // to the caller; a null container inflates without parent params.
        return LayoutInflater.from(context).inflate(promotionViewRes, mMainContainer, false)
    }

    companion object {
    }
}
