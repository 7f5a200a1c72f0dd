package com.quatador.mobile.ads.sponsoredmoments.display.config

import com.quatador.mobile.ads.sponsoredmoments.display.model.request.SiteAttributes

/**
 * Page attributes sent with a display ad request.
 */
data class DisplayAdPlacementConfig(
    val pageType: String? = null,
    val pageContentType: String? = null,
    val siteAttributes: SiteAttributes? = null
)
