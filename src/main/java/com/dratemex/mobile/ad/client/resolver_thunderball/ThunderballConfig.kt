package com.dratemex.mobile.ad.client.resolver_thunderball

// Parameters needed to configure which thunderball endpoint to talk to.
data class ThunderballConfig(
        val tbAdsEndpoint: String,
        val tbAdBreaksEndpoint: String)
