package itemclicks

import android.view.View
import com.quatador.mobile.ads.sponsoredmoments.models.CollectionsMomentsAd
import com.quatador.mobile.ads.sponsoredmoments.ui.SMAdPlacement

/**
 * A tap on one of the even collection items (item two for 0, item four for 1): the collection ad
 * is pointed at that item and the click is reported for it.
 */
class ItemClickListener(@JvmField val collectionAd: CollectionsMomentsAd, @JvmField val placement: SMAdPlacement,
                        @JvmField val item: Int) : View.OnClickListener {
  override fun onClick(view: View) {
    collectionAd.updateAdParamsAndAdUnit(2 * item + 1)
    placement.notifyAdEvent(SMAdPlacement.AdEvent.AD_CLICKED)
  }
}
