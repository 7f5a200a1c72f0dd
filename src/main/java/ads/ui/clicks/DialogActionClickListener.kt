/*
 * Dispatches clicks on the integer `action` code in the same way as ActionClickListener, but the
 * codes map to different work. Code 0 logs a feedback-menu close event and then dismisses a bottom
 * sheet. Codes 2 and 3 call other BannerView and PromoCardView handlers. Code 4 reports a plain
 * promotion click. Codes 5 to 7 close account or auth dialogs, and any other code dismisses a
 * dialog and runs a Runnable. Each branch casts `target` and `argument` for its own code, so a
 * wrong pairing throws ClassCastException on tap.
 */
package ads.ui.clicks

import android.app.Dialog
import android.content.Intent
import android.view.View
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.quatador.mobile.ads.sponsoredmoments.adfeedback.AdFeedback
import com.quatador.mobile.ads.sponsoredmoments.analytics.TrackingUtil
import com.quatador.mobile.ads.sponsoredmoments.models.CollectionsAdHelper
import com.quatador.mobile.ads.sponsoredmoments.models.CollectionsMomentsAd
import com.quatador.mobile.ads.sponsoredmoments.promotions.model.Promotion
import com.quatador.mobile.ads.sponsoredmoments.promotions.placement.PromotionPlacement
import com.quatador.mobile.ads.sponsoredmoments.promotions.view.BannerView
import com.quatador.mobile.ads.sponsoredmoments.promotions.view.PromoCardView
import com.quatador.mobile.ads.sponsoredmoments.promotions.view.PromotionView
import com.quatador.mobile.ads.sponsoredmoments.ui.component.CollectionPostTapActivity
import com.quatador.mobile.analytics.Config
import com.quatador.mobile.platform.phoenix.core.AccountInfoActivity
import com.quatador.mobile.platform.phoenix.core.AccountRemovalListener
import com.quatador.mobile.platform.phoenix.core.AuthActivity
import com.quatador.mobile.platform.phoenix.core.AuthActivityResult
import java.util.HashMap

/**
 * As in ActionClickListener, the code decides the types: for example, 6 expects a Dialog target
 * and an ErrorDialogListener argument.
 */
class DialogActionClickListener(@JvmField val target: Any, @JvmField val argument: Any, @JvmField val action: Int) : View.OnClickListener {
  override fun onClick(view: View) {
    when (action) {
      0 -> {
        val adFeedback = target as AdFeedback
        val adFeedbackBottomSheetDialog = argument as BottomSheetDialog
        // The tracking parameters hold the creative id under "ad_id" and the ad unit under
        // "adUnitString". The map's value type is Any?, so either entry can be stored as null.
        val paramsMap = HashMap<String, Any?>()
        paramsMap["ad_id"] = adFeedback.creativeId
        paramsMap["adUnitString"] = adFeedback.adUnit
        // The close event is logged with a tap trigger before the bottom sheet is dismissed.
        adFeedback.logSMAdFeedbackEvent(TrackingUtil.SMAdEvents.SPONSORED_MOMENTS_AD_FEEDBACK_MENU_CLOSE,
                                        Config.EventTrigger.TAP, paramsMap)
        adFeedbackBottomSheetDialog.dismiss()
        return
      }
      1 -> {
        val ad = target as CollectionsMomentsAd
        val collectionView = argument as View
        // The ad is handed to CollectionsAdHelper before launch, because the Intent carries only
        // the target activity class.
        CollectionsAdHelper.setCurrentCollectionsAd(ad)
        val collectionPostTapIntent = Intent(collectionView.context, CollectionPostTapActivity::class.java)
        collectionView.context.startActivity(collectionPostTapIntent)
        return
      }
      2 -> {
        val bannerView = target as BannerView
        val promotion = argument as Promotion
        BannerView.onPromotionClick(bannerView, promotion, view)
        return
      }
      3 -> {
        val promoCardView = target as PromoCardView
        val promotion = argument as Promotion
        PromoCardView.handleCtaClick(promoCardView, promotion, view)
        return
      }
      4 -> {
        val promotionView = target as PromotionView
        val promotion = argument as Promotion
        // If a listener is available it gets PROMOTION_CLICKED. Otherwise the view handles the tap
        // with false, where the CTA path in ActionClickListener passes true.
        if (promotionView.promotionEventListener?.get() != null) {
          promotionView.promotionEventListener?.get()?.onPromotionEvent(PromotionPlacement.PromotionEvent.PROMOTION_CLICKED,
                                                                         promotion)
        } else {
          val context = promotionView.context
          promotionView.handlePromotionTap(context, promotion, false)
        }
        return
      }
      5 -> {
        // The order here is reversed from ActionClickListener code 5: the target is the activity
        // and the argument is the dialog.
        val activity = target as AccountInfoActivity
        val dialog = argument as Dialog
        dialog.dismiss()
        activity.finish()
        return
      }
      6 -> {
        val dialog = target as Dialog
        val errorDialogListener = argument as AuthActivity.ErrorDialogListener
        // After dismissal, the listener is also cast to AuthActivityResult, so the object passed
        // must implement both types. Its `resultCode` and `data` become the result the activity
        // finishes with.
        dialog.dismiss()
        (errorDialogListener as AuthActivityResult).activity.setResultAndFinish(errorDialogListener.resultCode,
                                                                                errorDialogListener.data)
        return
      }
      7 -> {
        val accountRemovalListener = target as AccountRemovalListener
        val dialog = argument as Dialog
        dialog.dismiss()
        // Only the progress dialog is dismissed here; no dismissal callback is invoked.
        accountRemovalListener.activity.safeDismissProgressDialog()
        return
      }
      else -> {
        // Fallback for any code other than 0 to 7: the dialog is dismissed and then the Runnable
        // runs.
        val dialog = target as Dialog
        val runnable = argument as Runnable
        dialog.dismiss()
        runnable.run()
        return
      }
    }
  }
}
