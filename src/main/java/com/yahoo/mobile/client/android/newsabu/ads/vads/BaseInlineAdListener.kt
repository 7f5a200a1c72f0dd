package com.yahoo.mobile.client.android.newsabu.ads.vads

import com.verizon.ads.ErrorInfo
import com.verizon.ads.inlineplacement.InlineAdView

/**
 * The events of a loaded inline ad; loading itself is answered through the factory's listener,
 * so these are only logged.
 */
class BaseInlineAdListener : InlineAdView.InlineAdListener {
    override fun onError(inlineAdView: InlineAdView?, errorInfo: ErrorInfo?) {
        VerizonAdsManager.debug("inline ad error: $errorInfo")
    }

    override fun onClicked(inlineAdView: InlineAdView?) {
        VerizonAdsManager.debug("inline ad clicked")
    }
}
