package feedback

import android.view.View
import com.quatador.mobile.ads.sponsoredmoments.promotions.manager.PromotionManager
import com.quatador.mobile.ads.sponsoredmoments.promotions.model.Promotion
import com.quatador.mobile.ads.sponsoredmoments.promotions.view.PromotionView

/**
 * A promotion's close button: the promotion layout is hidden, and its offer suppressed when the
 * config asks for it.
 */
class FeedbackCloseClickListener(
    @JvmField val promotionLayout: View,
    @JvmField val promotionView: PromotionView,
    @JvmField val promotion: Promotion?
) : View.OnClickListener {
  override fun onClick(v: View?) {
    promotionLayout.visibility = View.GONE
    if (promotionView.promoConfig?.enableOfferSuppression == true) {
      PromotionManager.suppressOffer(promotion?.offer)
    }
  }
}
