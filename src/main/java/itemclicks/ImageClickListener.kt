package itemclicks

import android.view.View
import com.quatador.mobile.ads.sponsoredmoments.models.CollectionsMomentsAd
import com.quatador.mobile.ads.sponsoredmoments.ui.SMAdPlacement

/**
 * A tap on the main image (0) or one of the odd collection items (item three for 1, item five
 * for 2): the collection ad is pointed at that item and the click is reported for it.
 */
class ImageClickListener(@JvmField val collectionAd: CollectionsMomentsAd, @JvmField val placement: SMAdPlacement,
                         @JvmField val item: Int) : View.OnClickListener {
  override fun onClick(view: View) {
    collectionAd.updateAdParamsAndAdUnit(2 * item)
    placement.notifyAdEvent(SMAdPlacement.AdEvent.AD_CLICKED)
  }
}
