/*
 * Holds the expected ad event order as a list with repeats, and the distinct event names as an
 * insertion-ordered set.
 */
package com.valsatec.mobile.client.android.opss.util

import java.util.LinkedList

internal object AdEventSequenceHelper {
    val adsEventSeq = LinkedList<String>()
    val expectedAdsEvent: HashSet<String> = LinkedHashSet()

    /**
     * Appends without clearing, so a second call doubles the list while the set stays at six
     * names.
     */
    @JvmStatic
    fun initializeData() {
        // add the expected ads event sequence here.
        adsEventSeq.add("ad_oppty")
        adsEventSeq.add("ad_call")
        adsEventSeq.add("ad_dlv")
        adsEventSeq.add("ad_view")
        adsEventSeq.add("ad_prog")
        adsEventSeq.add("ad_prog")
        adsEventSeq.add("ad_prog")
        adsEventSeq.add("ad_comp")
        expectedAdsEvent.addAll(adsEventSeq)
    }
}
