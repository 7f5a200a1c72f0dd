package com.quatador.mobile.ads.sponsoredmoments.display.config

/**
 * Page attributes sent with a display ad request.
 */
data class DisplayAdPlacementConfig(val pageType: String? = null, val pageContentType: String? = null)
