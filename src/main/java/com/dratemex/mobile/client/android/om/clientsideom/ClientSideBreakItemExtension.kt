package com.dratemex.mobile.client.android.om.clientsideom

import com.dratemex.mobile.client.android.mediaitemprovider.data.BreakItemAdHelper
import com.dratemex.mobile.client.android.mediaitemprovider.data.Quartile
import com.dratemex.mobile.client.android.sapiMediaItemProvider.data.SapiBreakItem

/**
 * The highest quartile of the ad that the ad events have reported so far.
 */
val SapiBreakItem.highestQuartileAdProgess: Quartile
    get() = BreakItemAdHelper.getHighestQuartile(this)
