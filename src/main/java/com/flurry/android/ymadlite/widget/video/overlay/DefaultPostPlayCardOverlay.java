package com.flurry.android.ymadlite.widget.video.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.annotation.RequiresApi;

import com.flurry.android.impl.ads.internal.YahooNativeAdUnitImpl;
import com.flurry.android.internal.YahooAdWebView;
import com.flurry.android.internal.YahooNativeAdUnit;
import com.flurry.android.ymadlite.widget.video.VideoNativeAdController;

import io.embrace.android.embracesdk.WebViewClientSwazzledHooks;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The default end card overlay, which shows endcard content over the video after clip finishes
 * playing.
 */
public final class DefaultPostPlayCardOverlay extends VideoAdOverlay {

    /**
     * Creates an end card overlay based on given controller.
     */
    public DefaultPostPlayCardOverlay(VideoNativeAdController videoController) {
        mVideoController = videoController;
    }

    // Notifies the card has been shown to user
    private void notifyImpression() {
        // With no ad unit the impression report is skipped rather than failing.
        YahooNativeAdUnit adUnit = mVideoController.getNativeAdUnit();
        if (adUnit != null) {
            HashMap<String, String> impressionValues =
                    new HashMap<String, String>(1);
            // The map holds exactly one entry, hence the initial capacity of 1.
            impressionValues.put(PARAM_IMPRESSION, VALUE_IMPRESSION);
            adUnit.processEndCardImpression(impressionValues);
        }
    }

    @Override
    public void inflateIn(FrameLayout container) {
        Context context = container.getContext();

        WebView cardView = new YahooAdWebView(context);
        cardView.setWebViewClient(new CardWebViewClient());
        container.addView(cardView);
        // The ad unit and its video section are dereferenced without a check here. A null ad unit
        // throws before the impression is reported.
        cardView.loadUrl(mVideoController.getNativeAdUnit().getVideoSection().getVideoEndCardUrl());

        // The impression is reported once per inflate, as soon as the load is started, not when
        // the page finishes.
        notifyImpression();
    }

    private static final String PARAM_IMPRESSION = "$(impr_label)";
    private static final String VALUE_IMPRESSION = "endcard_view";

    private VideoNativeAdController mVideoController;

    public class CardWebViewClient extends WebViewClient {
        public static long $_classId = 4176839550L;

        private CardWebViewClient() {}

        /**
         * Override used before Android N.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Both overloads route to the same logic, so links behave the same on every API level.
            return shouldOverrideUrlLoading(url);
        }

        /**
         * NEW way to override web view clients... passes a new object type which wraps the URL along with other info.
         */
        @Override
        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return shouldOverrideUrlLoading(request.getUrl().toString());
        }

        /**
         * Shared logic for both versions of shouldOverrideUrlLoading().
         *
         * We return true to indicate that the caller should NOT attempt to load the URL.
         * We return false to indicate that the caller SHOULD attempt to load the URL.
         */
        private boolean shouldOverrideUrlLoading(String url) {
            // tel: links are checked first so they become call actions and never reach the "http"
            // test below.
            if (url.startsWith("tel:")) {
                notifyCallActionClicked(url);
                return true;
            }
            // Don't handle none-http URLs
            if (!url.contains("http")) {
                // Returning false lets the WebView load any URL whose text has no "http"
                // substring.
                return false;
            }
            // An http URL not on the blacklist is reported as an ad click and not loaded in the
            // card. A blacklisted URL loads in place.
            if (!isUrlBlackListed(url)) {
                notifyWebViewClicked(url);
                return true;
            }
            return false;
        }

        private boolean isUrlBlackListed(String url) {
            // Blacklisted URLs are loaded in the current webview instead of being treated as
            // clicks.
            String[] blacklist = mVideoController.getNativeAdUnit().getVideoSection().
                    getVideoEndCardBlacklist();
            // A null or empty blacklist means every http URL counts as a click.
            if (blacklist == null || blacklist.length == 0) {
                return false;
            }

            for (String list : blacklist) {
                Pattern blackPattern = Pattern.compile(list);
                Matcher m = blackPattern.matcher(url);
                if (m.find()) {
                    return true;
                }
            }
            return false;
        }

        private void notifyWebViewClicked(String url) {
            mVideoController.getNativeAdUnit().setClickUrlForFlurry(url);
            mVideoController.notifyClicked();
        }

        private void notifyCallActionClicked(String uri) {
            String phone = null;
            if (uri.startsWith("tel:")) {
                // Drops the 4-character "tel:" prefix, so "tel:5551234" yields "5551234".
                phone = uri.substring(4);
            }
            // Replaces the ad unit's call-to-action section with a "call" action carrying the
            // number before the click is reported, so the click handling sees it.
            mVideoController.getNativeAdUnit().setCallToActionSection(new
                    YahooNativeAdUnitImpl.CallToActionSectionImpl("call",
                    null, phone, null));
            mVideoController.notifyClicked();
        }

        public long $_getClassId() {
            return $_classId;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Only run the page start hook when this exact class handles the event
            if ($_getClassId() != $_classId) {
                super.onPageStarted(view, url, favicon);
                return;
            }
            // The page-start hook runs before the default handling only when the ids match.
            WebViewClientSwazzledHooks._preOnPageStarted(view, url, favicon);
            super.onPageStarted(view, url, favicon);
        }
    }
}
