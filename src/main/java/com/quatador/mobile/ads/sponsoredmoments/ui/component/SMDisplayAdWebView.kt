package com.quatador.mobile.ads.sponsoredmoments.ui.component

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/**
 * WebView that holds a display ad's HTML markup.
 */
class SMDisplayAdWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs)
