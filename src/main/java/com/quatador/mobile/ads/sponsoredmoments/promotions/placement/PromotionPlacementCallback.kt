package com.quatador.mobile.ads.sponsoredmoments.promotions.placement

import android.view.View
import com.quatador.mobile.ads.sponsoredmoments.promotions.status.PromotionServiceError

/**
 * Told by a placement when its promotion view is ready or the fetch failed.
 */
interface PromotionPlacementCallback {
    fun onPromoReady(view: View)

    fun onPromoError(error: PromotionServiceError)
}
