/*
 * Fills a banner promotion layout from a Promotion and wires up its clicks. bind looks up the card
 * image, CTA, headline, summary and dismiss views by id. It loads the first offer image through
 * Glide, shows each text only when it is non-empty, fires the impression beacon and logs analytics
 * events. A click on the CTA or on the whole layout goes to the registered promotion event
 * listener when its reference still holds one, and otherwise to launchClickThrough, which opens
 * the landing page or the click URL. The companion functions give the same click routing to
 * callers that dispatch clicks from outside the view.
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
import com.quatador.mobile.ads.sponsoredmoments.promotions.placement.PromotionPlacement
import com.quatador.mobile.ads.sponsoredmoments.promotions.model.Promotion
import com.quatador.mobile.ads.sponsoredmoments.promotions.utils.PromotionsUtils
import com.quatador.mobile.ads.sponsoredmoments.ui.callbacks.GlideResourceReadyCallBack
import com.quatador.mobile.ads.sponsoredmoments.ui.component.HotpsotIconDrawable
import com.quatador.mobile.ads.sponsoredmoments.utils.GlideCustomTarget
import com.quatador.mobile.ads.sponsoredmoments.utils.MiscUtils
import com.quatador.mobile.analytics.Config
import feedback.FeedbackCloseClickListener

class BannerView(context: Context?, promotionConfig: PromotionConfig?) : PromotionView(context, promotionConfig) {

    private fun launchClickThrough(context: Context, promotion: Promotion?, isCtaTapped: Boolean) {
        // The landing page is opened directly only when the config enables it and PromotionsUtils
        // accepts the URL. In that case the click URL is fired as a beacon, so it is still hit
        // even though it is not opened. Otherwise the click URL itself is opened in a web view.
        if (promoConfig?.launchLandingPage == true &&
            PromotionsUtils.isSupportedLandingPage(context, promotion?.landingPageUrl)) {
            PromotionsUtils.openWebPage(context, promotion?.landingPageUrl)
            MiscUtils.fireBeacon(promotion?.clickUrl, MiscUtils.getUserAgentString(context))
        } else {
            MiscUtils.launchWebView(context, promotion?.clickUrl)
        }
        if (isCtaTapped) {
            MiscUtils.logOAPromotionsEvent(TrackingUtil.SMAdEvents.SPONSORED_MOMENTS_PROMOTION_VIEW_TAP,
                Config.EventTrigger.TAP, promotion?.placement, promotion?.experienceId,
                promotion?.format, "monalixa", "adobe", promotion?.actionData)
        } else {
            MiscUtils.logOAPromotionsEvent(TrackingUtil.SMAdEvents.SPONSORED_MOMENTS_PROMOTION_VIEW_TAP,
                Config.EventTrigger.TAP, promotion?.placement, promotion?.experienceId,
                promotion?.format, "monalixa", "adobe", promotion?.actionData)
        }
    }

    override fun bind(mainContainer: ViewGroup?, promotion: Promotion?, promotionLayout: View): View {
        // Only the first offer image is used, and a missing width or height becomes 0.
        val imageUrl: String? = promotion?.offer?.images?.get(0)?.url
        val imageWidth: Int = promotion?.offer?.images?.get(0)?.width?.toInt() ?: 0
        val imageHeight: Int = promotion?.offer?.images?.get(0)?.height?.toInt() ?: 0

        val cardImage = promotionLayout.findViewById<ImageView>(R.id.iv_promotion_card_image)
        val ctaText = promotionLayout.findViewById<TextView>(R.id.tv_promotion_cta)
        val headlineText = promotionLayout.findViewById<TextView>(R.id.tv_promotion_headline)
        val summaryText = promotionLayout.findViewById<TextView>(R.id.tv_promotion_summary)

        // display card image
        if (imageUrl != null && cardImage != null) {
            // The four-argument callback puts the loaded bitmap into the image view it is handed;
            // the one-argument overload does nothing.
            val imageTarget = GlideCustomTarget<Bitmap>(cardImage,
                object : GlideResourceReadyCallBack {
                    override fun onResourceReady(resource: Bitmap, imageView: ImageView, adIcon: HotpsotIconDrawable?) {
                        imageView.setImageBitmap(resource)
                    }

                    override fun onResourceReady(resource: Bitmap) {}
                })
            // Glide.with(context) uses this view's own context, not the layout's.
            Glide.with(context).asBitmap().load(imageUrl).into(imageTarget)
        }

        // cta text
        val headline: String? = promotion?.ctaText
        // TextUtils.isEmpty is true for both null and "", so the CTA view is hidden when the
        // promotion has no CTA text or the layout has no CTA view. A shown CTA logs its view event
        // once per bind.
        if (!TextUtils.isEmpty(promotion?.ctaText) && ctaText != null) {
            ctaText.visibility = View.VISIBLE
            ctaText.text = headline
            MiscUtils.logOAPromotionsEvent(TrackingUtil.SMAdEvents.SPONSORED_MOMENTS_PROMOTION_VIEW_CTA,
                Config.EventTrigger.SCREEN_VIEW, promotion?.placement, promotion?.experienceId,
                promotion?.format, "monalixa", "adobe", promotion?.actionData)
            ctaText.setOnClickListener {
                // a registered listener takes over the click, else the click-through is opened here
                if (promotionEventListener?.get() != null) {
                    promotionEventListener?.get()?.onPromotionEvent(
                        PromotionPlacement.PromotionEvent.PROMOTION_CTA_BUTTON_CLICKED, promotion)
                } else {
                    launchClickThrough(context, promotion, true)
                }
            }
        } else ctaText?.visibility = View.GONE

        // fire beacon
        MiscUtils.fireBeacon(promotion?.impressionUrl, MiscUtils.getUserAgentString(context))
        // Each call to bind fires the impression beacon and logs an impression, so binding the
        // same promotion again counts it again.
        MiscUtils.logOAPromotionsEvent(TrackingUtil.SMAdEvents.SPONSORED_MOMENTS_PROMOTION_VIEW_IMPRESSION,
            Config.EventTrigger.SCREEN_VIEW, promotion?.placement, promotion?.experienceId,
            promotion?.format, "monalixa", "adobe", promotion?.actionData)

        // handles actions
        promotionLayout.setOnClickListener {
            // A click on the layout that no child with its own listener handles, such as the CTA,
            // reports PROMOTION_CLICKED or opens the click-through with the CTA flag off.
            if (promotionEventListener?.get() != null) {
                promotionEventListener?.get()?.onPromotionEvent(
                    PromotionPlacement.PromotionEvent.PROMOTION_CLICKED, promotion)
            } else {
                launchClickThrough(context, promotion, false)
            }
        }

        // headline text
        val title: String? = promotion?.headline
        // Unlike the CTA, an empty headline or summary leaves the view's visibility as the layout
        // sets it.
        if (!TextUtils.isEmpty(promotion?.headline) && headlineText != null) {
            headlineText.visibility = View.VISIBLE
            headlineText.text = title
        }

        // summary text
        val summary: String? = promotion?.summary
        if (!TextUtils.isEmpty(promotion?.summary) && summaryText != null) {
            summaryText.visibility = View.VISIBLE
            summaryText.text = summary
        }

        // close/dissmiss
        val dismissBtn = promotionLayout.findViewById<View>(R.id.feedback_close_button)
        // The button is shown only when isDismissible is exactly true; a null config or a false
        // value hides it.
        if (promoConfig?.isDismissible == true) {
            dismissBtn?.visibility = View.VISIBLE
        } else dismissBtn?.visibility = View.GONE

        // The close listener is set even when the button is hidden, and it receives the layout,
        // this view and the promotion.
        dismissBtn?.setOnClickListener(FeedbackCloseClickListener(promotionLayout, this, promotion))
        return promotionLayout
    }

    companion object {
        /** The CTA button's click, for the shared click dispatcher: as the button's own listener. */
        fun onCtaClick(bannerView: BannerView, promotion: Promotion?, view: View?) {
            // If promotionEventListener or the object it refers to is null, the safe-call chain
            // yields null and the Elvis branch runs the click-through instead. The view argument
            // is not used.
            bannerView.promotionEventListener?.get()?.onPromotionEvent(
                PromotionPlacement.PromotionEvent.PROMOTION_CTA_BUTTON_CLICKED, promotion)
                ?: bannerView.launchClickThrough(bannerView.context, promotion, true)
        }

        /** A click anywhere else on the banner, for the shared click dispatcher. */
        fun onPromotionClick(bannerView: BannerView, promotion: Promotion?, view: View?) {
            // This uses the same routing as onCtaClick, but with PROMOTION_CLICKED and the CTA
            // flag off.
            bannerView.promotionEventListener?.get()?.onPromotionEvent(
                PromotionPlacement.PromotionEvent.PROMOTION_CLICKED, promotion)
                ?: bannerView.launchClickThrough(bannerView.context, promotion, false)
        }
    }

}
