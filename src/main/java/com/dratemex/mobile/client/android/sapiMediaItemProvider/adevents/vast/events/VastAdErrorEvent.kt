package com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.vast.events

import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.vast.VastEventProcessor
import com.dratemex.mobile.client.android.sapiMediaItemProvider.adevents.vast.data.CommonVastData

/**
 * An ad that failed: the opportunity pixels, then the error pixels with [ERROR] set to the code.
 */
data class VastAdErrorEvent(
    val opportunityTrackingUrls: List<String>,
    val errorUrls: List<String>,
    val errorCode: String,
    val eventData: CommonVastData
) {
    fun process(vastEventProcessor: VastEventProcessor) {
        val data = eventData.withErrorCode(errorCode)
        vastEventProcessor.fireTrackingUrls(data.expand(opportunityTrackingUrls + errorUrls))
    }
}
