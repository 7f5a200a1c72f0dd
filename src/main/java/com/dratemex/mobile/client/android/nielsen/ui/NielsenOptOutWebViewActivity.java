/*
 * Shows a web page whose address arrives as the "OptOutUrl" intent extra. The page is shown in a
 * WebView with JavaScript and pinch zoom, and the back key steps through the page's history before
 * it leaves the activity.
 */
package com.dratemex.mobile.client.android.nielsen.ui;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dratemex.mobile.client.android.R;

public class NielsenOptOutWebViewActivity extends Activity {

    private static final String TAG = "NielsenOptOutWebView";

    private WebView baseWebView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_web_view);
        String optOutUrl = getIntent().getStringExtra("OptOutUrl");
        // Without the extra, the activity stays on the empty layout and baseWebView stays null,
        // which is why onKeyDown checks it.
        if(optOutUrl == null) {
            Log.d(TAG, "Empty OptOut Url");
            return;
        }
        Log.d(TAG, optOutUrl);
        baseWebView = findViewById(R.id.baseWebView);
        baseWebView.getSettings().setJavaScriptEnabled(true);
        baseWebView.getSettings().setBuiltInZoomControls(true);
        baseWebView.getSettings().setDisplayZoomControls(false); // hides the buttons
        baseWebView.getSettings().setLoadWithOverviewMode(true);
        baseWebView.getSettings().setUseWideViewPort(true);
        // A plain WebViewClient makes followed links load inside this view instead of being handed
        // to another app.
        baseWebView.setWebViewClient(new WebViewClient());
        baseWebView.setWebChromeClient((new WebChromeClient()));
        baseWebView.loadUrl(optOutUrl);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the page history; only when there is none does the activity handle the
        // key normally.
        if((keyCode == KeyEvent.KEYCODE_BACK) && baseWebView != null && baseWebView.canGoBack()) {
            baseWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
