/*
 * Handles a tap on a custom feedback menu item: it logs an optional-menu-item tap, closes the
 * feedback sheet, then passes the item's menu id to the menu listener with the manager's context.
 */
package ads.ui.clicks

import android.app.Dialog
import android.view.View
import com.quatador.mobile.ads.sponsoredmoments.adfeedback.AdFeedback
import com.quatador.mobile.ads.sponsoredmoments.adfeedback.AdFeedbackManager
import com.quatador.mobile.ads.sponsoredmoments.analytics.TrackingUtil
import com.quatador.mobile.analytics.Config

/**
 * A custom item of the feedback menu: the sheet closes and the item's listener hears its id.
 */
class ReminderClickListener(
    @JvmField val manager: AdFeedbackManager,
    @JvmField val listener: AdFeedbackManager.IAdFeedbackMenuListener?,
    @JvmField val menuId: String?,
    @JvmField val adFeedback: AdFeedback,
    @JvmField val dialog: Dialog,
    @JvmField val action: Int
) : View.OnClickListener {
  override fun onClick(view: View) {
    // The event carries the ad's creative id and ad unit plus the menu id, which may be null and
    // is logged as given.
    val params = HashMap<String, Any?>()
    params["ad_id"] = adFeedback.creativeId
    params["adUnitString"] = adFeedback.adUnit
    params["menuId"] = menuId
    adFeedback.logSMAdFeedbackEvent(TrackingUtil.SMAdEvents.SPONSORED_MOMENTS_AD_FEEDBACK_OPTIONAL_MENU_ITEM,
                                    Config.EventTrigger.TAP, params)
    dialog.dismiss()
    listener?.onAdFeedbackMenuItemClicked(manager.context, menuId)
  }
}
