package ads.ui.clicks

import android.view.View
import com.quatador.mobile.ads.sponsoredmoments.adfeedback.AdFeedbackManager

/**
 * A toast button that hands the tap on to the feedback host. Action 0 (the only one used) is
 * "go ad-free".
 */
class DelegatingClickListener(@JvmField val target: Any, @JvmField val action: Int) : View.OnClickListener {
  override fun onClick(view: View) {
    val adFeedbackManager = target as AdFeedbackManager
    adFeedbackManager.listenerRef?.get()?.onGoAdFree()
  }
}
