/*
 * Routes a click to one of several actions, chosen by the integer `action` code. `target` and
 * `argument` are cast to whatever types that branch expects. Each branch casts its pair, does its
 * work and returns, so exactly one branch runs per click. The creator must pair the code with
 * matching objects; a mismatch only fails as a ClassCastException when the view is tapped. Any
 * code outside 0 to 7 falls through to the URL-opening branch.
 */
package ads.ui.clicks

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import com.quatador.mobile.ads.sponsoredmoments.adfeedback.AdFeedback
import com.quatador.mobile.ads.sponsoredmoments.adfeedback.AdFeedbackManager
import com.quatador.mobile.ads.sponsoredmoments.models.CollectionsAdHelper
import com.quatador.mobile.ads.sponsoredmoments.models.CollectionsMomentsAd
import com.quatador.mobile.ads.sponsoredmoments.promotions.model.Promotion
import com.quatador.mobile.ads.sponsoredmoments.promotions.placement.PromotionPlacement
import com.quatador.mobile.ads.sponsoredmoments.promotions.view.BannerView
import com.quatador.mobile.ads.sponsoredmoments.promotions.view.PromoCardView
import com.quatador.mobile.ads.sponsoredmoments.promotions.view.PromotionView
import com.quatador.mobile.ads.sponsoredmoments.ui.component.CollectionPostTapActivity
import com.quatador.mobile.platform.phoenix.core.AccountRevokeCallback
import com.yahoo.mobile.client.android.newsabu.blocker.BlockerActivity
import com.yahoo.widget.FujiSuperToast

/**
 * The action code fixes the types `target` and `argument` must have: for example, 5 needs a Dialog
 * target and an Activity argument, and 6 needs a Dialog target and a Runnable argument.
 */
class ActionClickListener(@JvmField val target: Any, @JvmField val argument: Any, @JvmField val action: Int) : View.OnClickListener {
  override fun onClick(view: View) {
    when (action) {
      0 -> {
        val adFeedbackManager = target as AdFeedbackManager
        val adFeedback = argument as AdFeedback
        // The toast singleton is dismissed before the feedback handler runs, so any visible toast
        // is gone by the time feedback starts.
        FujiSuperToast.getInstance().dismiss()
        adFeedbackManager.handleGiveFeedback(adFeedback)
        return
      }
      1 -> {
        val ad = target as CollectionsMomentsAd
        val collectionView = argument as View
        // The ad is registered with CollectionsAdHelper before the activity starts, because the
        // Intent below carries no extras and so does not pass the ad itself.
        CollectionsAdHelper.setCurrentCollectionsAd(ad)
        val collectionPostTapIntent = Intent(collectionView.context, CollectionPostTapActivity::class.java)
        collectionView.context.startActivity(collectionPostTapIntent)
        return
      }
      2 -> {
        val bannerView = target as BannerView
        val promotion = argument as Promotion
        BannerView.onCtaClick(bannerView, promotion, view)
        return
      }
      3 -> {
        val promoCardView = target as PromoCardView
        val promotion = argument as Promotion
        PromoCardView.handleCardClick(promoCardView, promotion, view)
        return
      }
      4 -> {
        val promotionView = target as PromotionView
        val promotion = argument as Promotion
        // `get()` can return null, so the listener is used only when one is still available. The
        // listener gets the CTA-clicked event; with no listener, the view handles the tap itself
        // and passes true.
        if (promotionView.promotionEventListener?.get() != null) {
          promotionView.promotionEventListener?.get()?.onPromotionEvent(
              PromotionPlacement.PromotionEvent.PROMOTION_CTA_BUTTON_CLICKED, promotion)
        } else {
          val context = promotionView.context
          promotionView.handlePromotionTap(context, promotion, true)
        }
        return
      }
      5 -> {
        val dialog = target as Dialog
        val activity = argument as Activity
        // The dialog is dismissed first and then the activity finishes.
        dialog.dismiss()
        activity.finish()
        return
      }
      6 -> {
        val dialog = target as Dialog
        // The dialog is closed before the Runnable runs, so any work the Runnable does happens
        // after dismissal.
        val runnable = argument as Runnable
        dialog.dismiss()
        runnable.run()
        return
      }
      7 -> {
        val accountRevokeCallback = target as AccountRevokeCallback
        val dialog = argument as Dialog
        dialog.dismiss()
        // After the dialog closes, the owning activity's progress dialog is dismissed and then its
        // callback is told the dialog was dismissed, in that order.
        accountRevokeCallback.activity.safeDismissProgressDialog()
        accountRevokeCallback.activity.callback.onDialogDismissed()
        return
      }
      else -> {
        // Default branch: reached for any code other than 0 to 7 (9, for example), and it needs a
        // BlockerActivity target and a String URL argument.
        val blockerActivity = target as BlockerActivity
        val url = argument as String
        BlockerActivity.openBlockerUrl(blockerActivity, url, view)
        return
      }
    }
  }
}
