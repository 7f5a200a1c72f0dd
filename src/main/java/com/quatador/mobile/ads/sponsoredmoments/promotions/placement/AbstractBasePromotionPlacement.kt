/*
 * Gives promotion placements a shared View base with protected, mutable fields that subclasses
 * read and set while building and showing a promotion.
 */
package com.quatador.mobile.ads.sponsoredmoments.promotions.placement

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.quatador.mobile.ads.sponsoredmoments.promotions.config.PlacementConfig
import com.quatador.mobile.ads.sponsoredmoments.promotions.config.PromotionConfig
import com.quatador.mobile.ads.sponsoredmoments.promotions.model.Promotion

/**
 * State shared by promotion placements: the promotion, its configs, the container and the built view.
 */
abstract class AbstractBasePromotionPlacement(context: Context) : View(context) {
    /**
     * All of these start null, and isPromotionCreated starts false, until a subclass sets them.
     */
    protected var mPromotion: Promotion? = null
    protected var mPromotionConfig: PromotionConfig? = null
    protected var mPlacementConfig: PlacementConfig? = null
    protected var mMainContainer: ViewGroup? = null
    protected var mPromotionView: View? = null
    protected var isPromotionCreated: Boolean = false
}
