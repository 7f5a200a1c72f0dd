package com.quatador.mobile.ads.sponsoredmoments.promotions.manager

import com.quatador.mobile.ads.sponsoredmoments.promotions.model.Promotion
import com.quatador.mobile.ads.sponsoredmoments.promotions.status.PromotionServiceError

/**
 * Told by [PromotionManager] when a fetch for a placement ends.
 */
interface PromotionFetchCallback {
    fun onPromoFetched(promotion: Promotion)

    fun onPromoError(error: PromotionServiceError)
}
