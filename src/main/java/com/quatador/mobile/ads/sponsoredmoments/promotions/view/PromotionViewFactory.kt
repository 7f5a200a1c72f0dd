/*
 * Picks and builds the view for a promotion, passing it the context and optional config, and
 * declares bind, which attaches a promotion to a layout and returns the layout.
 */
package com.quatador.mobile.ads.sponsoredmoments.promotions.view

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.quatador.mobile.ads.sponsoredmoments.promotions.config.PromotionConfig
import com.quatador.mobile.ads.sponsoredmoments.promotions.model.Promotion

/**
 *  PromotionView Builder returns a PromotionView
 */
interface PromotionViewFactory {
    /**
     *  Binds the promotion to the given layout
     *  @return Returns the bound layout
     */
    fun bind(mainContainer: ViewGroup?, promotion: Promotion?, promotionLayout: View): View

    companion object {
        fun createPromotionView(context: Context, promotion: Promotion, mPromotionConfig: PromotionConfig?): PromotionView {
            // Cases are tried in order: a native-apps-card render type wins over a banner format,
            // a null offer skips both render-type tests, and anything unmatched gets the plain
            // PromotionView.
            return when {
                promotion.offer?.renderType == "native-apps-card" -> PromoCardView(context, mPromotionConfig)
                promotion.offer?.renderType == "native-apps-promo-banner" || promotion.format == PromotionFormat.Format.BANNER.type -> BannerView(context, mPromotionConfig)
                else -> PromotionView(context, mPromotionConfig)
            }
        }
    }
}
