/*
 * Dispatches a tap by the action code fixed at construction, which also decides how target is cast
 * and what value means.
 */
package com.quatador.mobile.ads.sponsoredmoments.ui

import android.view.View
import com.quatador.mobile.ads.sponsoredmoments.R
import com.quatador.mobile.ads.sponsoredmoments.ui.component.CollectionsPostTapAdapter
import com.quatador.mobile.ads.sponsoredmoments.ui.component.DMDynamicAdAdapter

/**
 * This is fancy way to define different onClick behaviour based on the type assigned to the parameter "action"
 */
class AdClickListener(target: Any, val value: Int, action: Int) : View.OnClickListener {
    val target: Any
    val kind: Int
    public override fun onClick(view: View) {
        // Any code other than the two constants goes to DMDynamicAdAdapter.handleClick with value.
        when (kind) {
            CLICK_EXPANDABLE_AD -> {
                val placement = target as SMAdPlacement
                // A value of 0 selects the default expandable layout; any other value is used as
                // the layout id, and the expanded result is kept on the placement.
                placement.expandedAd = placement.expandAdInContainer(if (value == 0) R.layout.graphical_expandable_ad_default else value)
            }
            CLICK_COLLECTIONS_POSTTAP -> {
                (target as CollectionsPostTapAdapter).collectionAd.updateAdParamsAndAdUnit(value)
                // Ad params are switched to the tapped position before the click is reported.
                target.collectionAd.notifyClicked()
            }
            else -> (target as DMDynamicAdAdapter).handleClick(value)
        }
    }

    companion object {
        const val CLICK_EXPANDABLE_AD: Int = 0
        const val CLICK_COLLECTIONS_POSTTAP: Int = 1
    }

    init {
        this.target = target
        kind = action
    }
}
