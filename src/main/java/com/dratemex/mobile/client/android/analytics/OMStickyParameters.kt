package com.dratemex.mobile.client.android.analytics

import com.dratemex.mobile.client.android.mediaitemprovider.data.OMCustomReferenceData

/**
 * Values sent with every OM ad beacon of one ad session: its reference data, the verification
 * script hosts ("injectors"), the OM partner name and the OM service script version.
 */
data class OMStickyParameters(
    val referenceData: OMCustomReferenceData,
    val injector: String?,
    val partnerName: String?,
    val serviceScriptVersion: String?
)
