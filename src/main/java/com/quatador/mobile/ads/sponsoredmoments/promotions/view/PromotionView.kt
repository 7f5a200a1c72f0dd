/*
 * Binds a Promotion to an already inflated layout and handles taps on it, serving as the base that
 * PromoCardView extends. bind fetches views by id and tolerates any of them being absent, loads
 * the first offer image asynchronously with Glide, and shows or hides the CTA. It then fires the
 * impression beacon and analytics events and installs click listeners. Each click first offers the
 * event to the listener held through a WeakReference set by setOnPromotionEventListener; only when
 * that reference is unset or cleared does handlePromotionTap open a page and log a tap.
 * promoConfig is read both during bind and at tap time.
 */
package com.quatador.mobile.ads.sponsoredmoments.promotions.view

import android.content.Context
import android.graphics.Bitmap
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

import java.lang.ref.WeakReference

/**
 * Base view that binds a promotion to a promotion layout
 */
open class PromotionView(context: Context?, promotionConfig: PromotionConfig?) : View(context), PromotionViewFactory {

    /**
     * Mutable: the dismiss-button visibility uses the value at bind time, while the landing-page
     * choice in handlePromotionTap uses the value at tap time.
     */
    var promoConfig : PromotionConfig? = promotionConfig
    /**
     * Held weakly so this view does not keep the listener alive; once the listener is collected,
     * clicks fall back to handlePromotionTap.
     */
    var promotionEventListener: WeakReference<PromotionPlacement.onPromotionEventListener>? = null

    override fun bind(mainContainer: ViewGroup?, promotion: Promotion?, promotionLayout: View): View {
        val imageUrl = promotion?.offer?.images?.get(0)?.url
        // Width and height are parsed but not used
        val imageViewWidth = promotion?.offer?.images?.get(0)?.width?.toInt()
        val imageViewHeight = promotion?.offer?.images?.get(0)?.height?.toInt()
        val imageView = promotionLayout.findViewById<ImageView>(R.id.iv_promotion_card_image)
        val cta = promotionLayout.findViewById<TextView>(R.id.tv_promotion_cta)

        // Unlike PromoCardView, this load runs without an asset validity check.
        if (imageUrl != null && imageView != null) {
            // The bitmap is applied in the overload that receives the ImageView; the other
            // overload does nothing.
            val glideCustomTarget = GlideCustomTarget<Bitmap>(imageView, object : GlideResourceReadyCallBack {
                override fun onResourceReady(resource: Bitmap, imageView: ImageView, iv: HotpsotIconDrawable?) {
                    imageView.setImageBitmap(resource)
                }

                override fun onResourceReady(resource: Bitmap) {}
            })
            Glide.with(context).asBitmap().load(imageUrl).into(glideCustomTarget)
        }

        val ctaText = promotion?.ctaText
        // A null or empty ctaText hides the CTA; otherwise the CTA is always made visible here,
        // with no colour styling.
        if (!TextUtils.isEmpty(ctaText) && cta != null) {
            cta.visibility = View.VISIBLE
            cta.text = ctaText
            MiscUtils.logOAPromotionsEvent(
                TrackingUtil.SMAdEvents.SPONSORED_MOMENTS_PROMOTION_VIEW_CTA, Config.EventTrigger.SCREEN_VIEW, promotion?.placement, promotion?.experienceId, promotion?.format, "monalixa", "adobe",
                promotion?.actionData
            )
            // The listener field is read at click time, so a listener set after bind still
            // receives the event.
            cta.setOnClickListener {
                promotionEventListener?.get()?.let {
                    it.onPromotionEvent(PromotionPlacement.PromotionEvent.PROMOTION_CTA_BUTTON_CLICKED, promotion)
                } ?: handlePromotionTap(context, promotion, true)
            }
        } else if (cta != null) {
            cta.visibility = View.GONE
        }
        // Runs on each bind call, so binding twice reports two impressions.
        MiscUtils.fireBeacon(promotion?.impressionUrl, MiscUtils.getUserAgentString(getContext()))
        MiscUtils.logOAPromotionsEvent(
            TrackingUtil.SMAdEvents.SPONSORED_MOMENTS_PROMOTION_VIEW_IMPRESSION, Config.EventTrigger.SCREEN_VIEW, promotion?.placement, promotion?.experienceId, promotion?.format, "monalixa", "adobe",
            promotion?.actionData
        )
        promotionLayout.setOnClickListener {
            promotionEventListener?.get()?.let {
                it.onPromotionEvent(PromotionPlacement.PromotionEvent.PROMOTION_CLICKED, promotion)
            } ?: handlePromotionTap(context, promotion, false)
        }
        // Looked up as a plain View because only its visibility and click listener are touched.
        val feedbackButton = promotionLayout.findViewById<View>(R.id.feedback_close_button)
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
            // Dismisses the promotion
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
    fun handlePromotionTap(context: Context, promotion: Promotion?, isCTA: Boolean) {
        // Both the config flag, read at tap time, and PromotionsUtils.isSupportedLandingPage must
        // pass for the landing page to open; otherwise the click URL goes to a web view.
        if (promoConfig?.launchLandingPage == true &&
            PromotionsUtils.isSupportedLandingPage(context, promotion?.landingPageUrl)
        ) {
            PromotionsUtils.openWebPage(context, promotion?.landingPageUrl)
            // Here the click URL is only fired as a beacon; the else branch loads it instead.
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

    /**
     * Passing null still stores a WeakReference whose get() returns null, so clicks fall back to
     * handlePromotionTap.
     */
    fun setOnPromotionEventListener(eventListener: PromotionPlacement.onPromotionEventListener?) {
        promotionEventListener = WeakReference(eventListener)
    }

    companion object
}
