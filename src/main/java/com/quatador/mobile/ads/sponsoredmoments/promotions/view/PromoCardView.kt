/*
 * Fills a card-style promotion layout from a Promotion and wires its taps, adding headline,
 * summary and colour styling to the base PromotionView binding. bind looks up child views by id
 * and skips any that are missing, starts an asynchronous Glide image load, applies the dark colour
 * variants, then shows or hides the CTA. It then fires the impression beacon and logs the
 * impression and CTA-view events. Card and CTA clicks go through the companion handlers, which
 * pass the event to the weakly held listener when one is reachable and otherwise call
 * handlePromoCardTap to open a page and log the tap. promoConfig decides dismissibility at bind
 * time and landing-page use at tap time.
 */
package com.quatador.mobile.ads.sponsoredmoments.promotions.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.quatador.mobile.ads.sponsoredmoments.R
import com.quatador.mobile.ads.sponsoredmoments.analytics.TrackingUtil
import com.quatador.mobile.ads.sponsoredmoments.promotions.config.PromotionConfig
import com.quatador.mobile.ads.sponsoredmoments.promotions.model.Promotion
import com.quatador.mobile.ads.sponsoredmoments.promotions.placement.PromotionPlacement
import com.quatador.mobile.ads.sponsoredmoments.promotions.utils.PromotionsUtils
import com.quatador.mobile.ads.sponsoredmoments.ui.callbacks.GlideResourceReadyCallBack
import com.quatador.mobile.ads.sponsoredmoments.ui.component.HotpsotIconDrawable
import com.quatador.mobile.ads.sponsoredmoments.utils.GlideCustomTarget
import com.quatador.mobile.ads.sponsoredmoments.utils.MiscUtils
import com.quatador.mobile.analytics.Config

/**
 * View container Promo cards
 * With a CTA and a image
 */
class PromoCardView(context: Context?, promotionConfig: PromotionConfig?) : PromotionView(context, promotionConfig) {

    override fun bind(mainContainer: ViewGroup?, promotion: Promotion?, promotionLayout: View): View {
        // Only the first image of the offer is used; a null anywhere along the chain leaves
        // imageUrl null and skips the image load.
        val imageUrl = promotion?.offer?.images?.get(0)?.url
        val imageView = promotionLayout.findViewById<ImageView>(R.id.iv_promotion_card_image)
        val cta = promotionLayout.findViewById<TextView>(R.id.tv_promotion_cta)
        val headline = promotionLayout.findViewById<TextView>(R.id.tv_promotion_headline)
        val summary = promotionLayout.findViewById<TextView>(R.id.tv_promotion_summary)
        val feedbackButton = promotionLayout.findViewById<ImageView>(R.id.feedback_close_button)

        // The !! operators hold because a non-null imageUrl means promotion, offer and images are
        // all non-null; the asset must also pass PromotionsUtils.isValidPromotionImageAsset, a
        // check the base class does not make.
        if (imageUrl != null && imageView != null && PromotionsUtils.isValidPromotionImageAsset(promotion!!.offer!!.images[0])) {
            // The bitmap is set only in the overload that receives the ImageView; the
            // single-argument overload does nothing.
            val glideCustomTarget = GlideCustomTarget<Bitmap>(imageView, object : GlideResourceReadyCallBack {
                override fun onResourceReady(resource: Bitmap, imageView: ImageView, iv: HotpsotIconDrawable?) {
                    imageView.setImageBitmap(resource)
                }

                override fun onResourceReady(resource: Bitmap) {}
            })
            // The load is asynchronous, so bind returns before the image appears.
            Glide.with(context).asBitmap().load(imageUrl).into(glideCustomTarget)
        }
        if (headline != null) {
            headline.text = promotion?.headline
        }
        if (summary != null) {
            summary.text = promotion?.summary
        }

        // Only the dark variant of each colour is read.
        val bgcolor = promotion?.offer?.style?.bgColor?.dark
        if (bgcolor != null) {
            // Color.parseColor accepts forms such as #RRGGBB or #AARRGGBB and throws
            // IllegalArgumentException on a string it cannot parse.
            promotionLayout.setBackgroundColor(Color.parseColor(bgcolor))
            // Font colours are applied only inside the background check, so a promotion with
            // fontColor but no bgColor keeps the layout's text colours.
            val fontcolor = promotion?.offer?.style?.fontColor?.dark
            if (fontcolor != null) {
                headline?.setTextColor(Color.parseColor(fontcolor))
                summary?.setTextColor(Color.parseColor(fontcolor))
            }
        }

        val ctaText = promotion?.ctaText
        // A null or empty ctaText sends control to the else branch, which hides the CTA.
        if (!TextUtils.isEmpty(ctaText) && cta != null) {
            val ctabgcolor = promotion?.offer?.cta?.bgcolor?.dark
            // The CTA is set VISIBLE only inside this check; without a CTA background colour it
            // keeps whatever visibility the layout or an earlier bind gave it.
            if (ctabgcolor != null) {
                cta.setBackgroundColor(Color.parseColor(ctabgcolor))
                cta.visibility = View.VISIBLE
            }
            cta.text = ctaText
            val ctafontcolor = promotion?.offer?.cta?.fontColor?.dark
            if (ctafontcolor != null) {
                cta.setTextColor(Color.parseColor(ctafontcolor))
            }
            // The CTA view event is logged once for each bind that shows a CTA, not once per
            // click.
            MiscUtils.logOAPromotionsEvent(
                TrackingUtil.SMAdEvents.SPONSORED_MOMENTS_PROMOTION_VIEW_CTA, Config.EventTrigger.SCREEN_VIEW, promotion?.placement, promotion?.experienceId, promotion?.format, "monalixa", "adobe",
                promotion?.actionData
            )
            // Passes this view so the companion handler can reach its listener and config.
            cta.setOnClickListener { view -> handleCtaClick(this, promotion, view) }
        } else if (cta != null) {
            cta.visibility = View.GONE
        }
        // The beacon and the impression event run on every bind call, so rebinding the same
        // promotion reports it again.
        MiscUtils.fireBeacon(promotion?.impressionUrl, MiscUtils.getUserAgentString(getContext()))
        MiscUtils.logOAPromotionsEvent(
            TrackingUtil.SMAdEvents.SPONSORED_MOMENTS_PROMOTION_VIEW_IMPRESSION, Config.EventTrigger.SCREEN_VIEW, promotion?.placement, promotion?.experienceId, promotion?.format, "monalixa", "adobe",
            promotion?.actionData
        )
        promotionLayout.setOnClickListener { view -> handleCardClick(this, promotion, view) }
        // Dismissibility is read from promoConfig at bind time; a later change takes effect only
        // after another bind.
        if (promoConfig?.isDismissible == true) {
            if (feedbackButton != null) {
                feedbackButton.visibility = View.VISIBLE
            }
        } else {
            if (feedbackButton != null) {
                feedbackButton.visibility = View.GONE
            }
        }
        if (feedbackButton != null) {
            // Dismisses the promotion card
            feedbackButton.setOnClickListener {
                // Only hides the layout; it stays attached to its parent.
                promotionLayout.visibility = View.GONE
            }
        }
        return promotionLayout
    }

    /**
     * Opens the landing page when enabled and supported, otherwise opens the click URL
     * in a web view, then logs the tap
     *
     * @param context   caller context
     * @param promotion promotion
     * @param isCTA     whether the tap came from the CTA button
     */
    private fun handlePromoCardTap(context: Context, promotion: Promotion?, isCTA: Boolean) {
        // Both must hold: launchLandingPage is true in promoConfig, read at tap time, and
        // isSupportedLandingPage accepts the landing page URL; otherwise the click URL is loaded
        // in a web view.
        if (promoConfig?.launchLandingPage == true &&
            PromotionsUtils.isSupportedLandingPage(context, promotion?.landingPageUrl)
        ) {
            PromotionsUtils.openWebPage(context, promotion?.landingPageUrl)
            // In this branch the click URL is only fired as a beacon, while the else branch loads
            // it.
            MiscUtils.fireBeacon(promotion?.clickUrl, MiscUtils.getUserAgentString(context))
        } else {
            MiscUtils.launchWebView(context, promotion?.clickUrl);
        }
        if (isCTA) {
            MiscUtils.logOAPromotionsEvent(
                TrackingUtil.SMAdEvents.SPONSORED_MOMENTS_PROMOTION_VIEW_TAP, Config.EventTrigger.TAP, promotion?.placement, promotion?.experienceId, promotion?.format, "monalixa", "adobe",
                promotion?.actionData
            )
        }
        else {
            MiscUtils.logOAPromotionsEvent(
                TrackingUtil.SMAdEvents.SPONSORED_MOMENTS_PROMOTION_VIEW_TAP, Config.EventTrigger.TAP, promotion?.placement, promotion?.experienceId, promotion?.format, "monalixa", "adobe",
                promotion?.actionData
            )
        }
    }

    companion object {
        const val RENDER_TYPE_NATIVE_APPS_CARD = "native-apps-card"
        const val RENDER_TYPE_NATIVE_APPS_PROMO_BANNER = "native-apps-promo-banner"

        /**
         * When the weak listener reference is unset or cleared, the elvis falls through to
         * handlePromoCardTap with isCTA true. Otherwise the listener receives
         * PROMOTION_CTA_BUTTON_CLICKED and no page is opened here. The companion can call the
         * private handlePromoCardTap because it shares the class's private scope.
         */
        fun handleCtaClick(promoCardView: PromoCardView, promotion: Promotion?, view: View?) {
            promoCardView.promotionEventListener?.get()?.let {
                it.onPromotionEvent(PromotionPlacement.PromotionEvent.PROMOTION_CTA_BUTTON_CLICKED, promotion)
            } ?: promoCardView.handlePromoCardTap(promoCardView.context, promotion, true)
        }

        /**
         * Same routing as handleCtaClick for the whole card, sending PROMOTION_CLICKED with isCTA
         * false.
         */
        fun handleCardClick(promoCardView: PromoCardView, promotion: Promotion?, view: View?) {
            promoCardView.promotionEventListener?.get()?.let {
                it.onPromotionEvent(PromotionPlacement.PromotionEvent.PROMOTION_CLICKED, promotion)
            } ?: promoCardView.handlePromoCardTap(promoCardView.context, promotion, false)
        }
    }
}
