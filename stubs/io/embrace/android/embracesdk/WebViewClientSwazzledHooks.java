// Stand-in for io.embrace.android.embracesdk.WebViewClientSwazzledHooks (Embrace SDK instrumentation hooks, not
// served by the registry). WebView clients call it on page start; without the monitoring SDK it records nothing.
package io.embrace.android.embracesdk;

import android.graphics.Bitmap;
import android.webkit.WebView;

public final class WebViewClientSwazzledHooks {

    private WebViewClientSwazzledHooks() {
    }

    public static void _preOnPageStarted(WebView view, String url, Bitmap favicon) {
    }
}
