/*
 * Handles two kinds of click, chosen by `action`. Code 0 passes the feedback to the manager and
 * then closes the alert dialog. Any other code hides the given layout and suppresses the
 * promotion's offer when the card's config enables suppression.
 */
package ads.ui.clicks

import android.app.AlertDialog
import android.view.View
import com.quatador.mobile.ads.sponsoredmoments.adfeedback.AdFeedback
import com.quatador.mobile.ads.sponsoredmoments.adfeedback.AdFeedbackManager
import com.quatador.mobile.ads.sponsoredmoments.promotions.manager.PromotionManager
import com.quatador.mobile.ads.sponsoredmoments.promotions.model.Promotion
import com.quatador.mobile.ads.sponsoredmoments.promotions.view.PromoCardView

class FeedbackClickListener(@JvmField val view: Any, @JvmField val owner: Any, @JvmField val extra: Any?, @JvmField val action: Int) :
    View.OnClickListener {

  /**
   * The clicked view `v` is not read; everything comes from the constructor fields.
   */
  override fun onClick(v: View?) {
    when (action) {
      0 -> {
        val adFeedbackManager = view as AdFeedbackManager
        val adFeedback = owner as AdFeedback
        val alertDialog = extra as AlertDialog
        adFeedbackManager.handleGiveFeedback(adFeedback)
        alertDialog.dismiss()
      }
      else -> {
        val promotionLayout = view as View
        val promoCardView = owner as PromoCardView
        // `extra` may be null here, in which case a null offer is passed to `suppressOffer`.
        val promotion = extra as Promotion?
        promotionLayout.visibility = View.GONE
        // A null `promoConfig` counts as suppression being disabled, so the layout is still hidden
        // but no offer is suppressed.
        if (promoCardView.promoConfig?.enableOfferSuppression == true) {
          PromotionManager.suppressOffer(promotion?.offer)
        }
      }
    }
  }
}
