package com.quatador.mobile.platform.phoenix.core

import android.os.Bundle
import androidx.annotation.VisibleForTesting

/**
 * This is the activity to handle partner auth url.
 */
@OpenForTesting
open class PartnerAuthWebActivity : BaseWebViewActivity() {
  var mUrl: String? = ""

  override fun onCreate(savedInstanceState: Bundle?) {
    // After recreation the URL comes from the saved bundle; on first start it comes from the
    // launch intent.
    mUrl = if (savedInstanceState != null) {
      savedInstanceState.getString(SAVED_STATE_URL_KEY)
    } else {
      intent.getStringExtra(EXTRA_URL_KEY)
    }

    // super.onCreate runs on both branches because the framework requires it. A missing or blank
    // URL closes the screen at once.
    if (mUrl.isNullOrBlank()) {
      super.onCreate(savedInstanceState)
      finish()
    } else {
      super.onCreate(savedInstanceState)
    }
  }

  @VisibleForTesting
  override fun getUrl(): String {
    return mUrl.toString()
  }

  @VisibleForTesting
  override fun getScreenName() = "partner_auth_webview"

  @VisibleForTesting(otherwise = VisibleForTesting.PROTECTED)
  override fun onSaveInstanceState(outState: Bundle) {
    outState.putString(SAVED_STATE_URL_KEY, mUrl)
    super.onSaveInstanceState(outState)
  }

  companion object {
    /**
     * Key for getting the URL provided by the intent.
     */
    const val EXTRA_URL_KEY = "extra_url"

    /**
     * Key for getting saved URL from a saved instance bundle.
     */
    const val SAVED_STATE_URL_KEY = "saved_url"
  }
}
