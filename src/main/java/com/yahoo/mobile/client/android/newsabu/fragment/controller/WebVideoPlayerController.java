/*
 * Plays a video page in a WebView that the constructor creates, inserts into the given container
 * and starts loading at once. pause, play and destroy map onto the WebView's own lifecycle calls
 * and become no-ops after destroy. Every navigation the page starts goes through webViewClient:
 * hosts accepted by isIqiyiUrl reload in the same view, and all others open in
 * MiniBrowserActivity.
 */
package com.yahoo.mobile.client.android.newsabu.fragment.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.fragment.app.FragmentActivity;

import com.yahoo.mobile.client.android.newsabu.minibrowser.MiniBrowserActivity;
import com.yahoo.mobile.client.android.newsabu.video.FullScreenWebChromeClient;

import io.embrace.android.embracesdk.WebViewClientSwazzledHooks;

import java.util.Locale;

public class WebVideoPlayerController implements IVideoPlayerController {
    private final WebView webView;
    /**
     * Guards every call after destroy, since a destroyed WebView must not be used again.
     */
    private boolean destroyed = false;

    @SuppressLint("SetJavaScriptEnabled")
    public WebVideoPlayerController(@NonNull String videoUrl, @NonNull ViewGroup webCanvasContainer, @NonNull Activity hostActivity) {
        webView = new WebView(hostActivity);
        webCanvasContainer.addView(this.webView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        webView.setScrollContainer(false);
        webView.getSettings().setJavaScriptEnabled(true);
        // Compatibility mode lets an HTTPS page load some insecure subresources such as media
        // instead of blocking them.
        webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webView.loadUrl(videoUrl);

        // The full-screen chrome client needs a FragmentActivity; a plain Activity gets no chrome
        // client here.
        if (hostActivity instanceof FragmentActivity) {
            webView.setWebChromeClient(new FullScreenWebChromeClient((FragmentActivity) hostActivity));
        }

        // webViewClient is already set here because field initializers run before the constructor
        // body, even though the field is declared lower down.
        webView.setWebViewClient(webViewClient);
    }

    @Override
    public void pause() {
        if (destroyed) {
            return;
        }

        webView.onPause();
    }

    @Override
    public void play() {
        if (destroyed) {
            return;
        }

        webView.onResume();
    }

    @Override
    public void destroy() {
        if (destroyed) {
            return;
        }

        // Detaching first keeps the container from holding a destroyed view.
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        webView.destroy();
        destroyed = true;
    }

    /**
     * A null URI or null host gives false. Otherwise the lowercased host must equal the domain or
     * end in a dot followed by it, so a host that only shares the trailing letters does not match.
     */
    private static boolean isIqiyiUrl(Uri uri) {
        String host = uri == null ? null : uri.getHost();
        if (host == null) {
            return false;
        }
        host = host.toLowerCase(Locale.ROOT);
        return host.equals("iqiyi.com") || host.endsWith(".iqiyi.com");
    }

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            WebViewClientSwazzledHooks._preOnPageStarted(view, url, favicon);
            super.onPageStarted(view, url, favicon);
        }

        // The platform calls this overload from API 24 and the String overload below on older
        // versions. Both return true, which cancels the original load; matched hosts are then
        // loaded explicitly.
        @RequiresApi(api = 24)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            if (isIqiyiUrl(request.getUrl())) { // 愛奇藝 should load in web view
                view.loadUrl(url);
            } else { // 3rd party video should open in the mini browser
                Context context = view.getContext();
                context.startActivity(MiniBrowserActivity.getIntent(context, url));
            }
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (isIqiyiUrl(Uri.parse(url))) { // 愛奇藝 should load in web view
                view.loadUrl(url);
            } else { // 3rd party video should open in the mini browser
                Context context = view.getContext();
                context.startActivity(MiniBrowserActivity.getIntent(context, url));
            }
            return true;
        }
    };
}
