// Stand-in for the Embrace SDK's WebView hook (io.embrace:embrace-android-sdk is not served here).
// The SDK's build plugin leaves these calls in WebViewClient.onPageStarted; without the SDK there
// is no web-view session to record, so the hook has nothing to do.
package io.embrace.android.embracesdk;

import android.graphics.Bitmap;
import android.webkit.WebView;

public final class WebViewClientSwazzledHooks {
    private WebViewClientSwazzledHooks() {}

    public static void _preOnPageStarted(WebView view, String url, Bitmap favicon) {}
}
