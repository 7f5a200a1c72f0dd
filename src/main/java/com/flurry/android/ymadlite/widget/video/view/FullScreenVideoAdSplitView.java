/*
 * Lays out a vertical stack with a video holder on top and, optionally, a web view showing the
 * click URL below it. The click URL, interaction type and listener must be set before initialize,
 * because initialize reads them. initialize moves the caller's video container into the holder. It
 * then either leaves the video alone and posts onLoadFailed, or creates the web view and loads the
 * URL. PageClient keeps http and https pages inside the web view, sends other links to the system,
 * and reports the first main-frame failure to the listener.
 */
package com.flurry.android.ymadlite.widget.video.view;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.flurry.android.internal.YahooAdWebView;

/**
 * The full-screen ad video with the ad's page (its click URL) below it. Without split view, or
 * for an app-install ad (whose page is a store), the video fills the screen.
 */
public class FullScreenVideoAdSplitView extends LinearLayout {

    /** Told whether the ad's page loaded. */
    public interface OnLoadListener {
        void onLoaded();

        void onLoadFailed();
    }

    /**
     * initialize treats this interaction type as a reason to skip the page, even when split view
     * is enabled.
     */
    private static final int INTERACTION_TYPE_INSTALL = 2;

    /**
     * The holder is added in the constructor, before any web view, so it always stays the top
     * child.
     */
    private final FrameLayout mVideoHolder;
    /**
     * This stays null until initialize takes the split path, which is why hideWebView and
     * showWebView check for null.
     */
    private WebView mWebView;
    private String mClickUrl;
    private int mInteractionType;
    /**
     * This is set at the very start of initialize, so initialized() returns true after either
     * path, including when no page was loaded.
     */
    private boolean mInitialized;
    private OnLoadListener mOnLoadListener;

    public FullScreenVideoAdSplitView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        mVideoHolder = new FrameLayout(context);
        // A height of 0 with weight 1 lets the holder share height equally with a weight-1 web
        // view, or take all the height when it is alone.
        addView(mVideoHolder, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
    }

    public void setClickUrl(String clickUrl) {
        mClickUrl = clickUrl;
    }

    public void setInteractionType(int interactionType) {
        mInteractionType = interactionType;
    }

    public void setOnLoadListener(OnLoadListener listener) {
        mOnLoadListener = listener;
    }

    public boolean initialized() {
        return mInitialized;
    }

    public void initialize(FrameLayout videoContainer, boolean splitViewEnabled) {
        // initialize does not check this flag itself, so calling it twice would add a second web
        // view. Callers can use initialized() to avoid that.
        mInitialized = true;
        addVideoLayout(videoContainer);
        if (!splitViewEnabled || TextUtils.isEmpty(mClickUrl)
                || mInteractionType == INTERACTION_TYPE_INSTALL) {
            showVideoFullScreen();
            // The failure is posted rather than called directly, and the listener is read when the
            // post runs. A listener set right after initialize returns still receives it.
            post(new Runnable() {
                @Override
                public void run() {
                    if (mOnLoadListener != null) {
                        mOnLoadListener.onLoadFailed();
                    }
                }
            });
            return;
        }
        mWebView = new YahooAdWebView(getContext());
        mWebView.setWebViewClient(new PageClient());
        // The web view gets the same weight as the holder, so the video and the page each take
        // half the height.
        addView(mWebView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        mWebView.loadUrl(mClickUrl);
    }

    /** Puts the video container in the video half (taking it from its old parent). */
    public void addVideoLayout(FrameLayout videoContainer) {
        // If the container is already in the holder, returning early avoids removing it and adding
        // it back.
        if (videoContainer == null || videoContainer.getParent() == mVideoHolder) {
            return;
        }
        // Android refuses to add a view that still has a parent, so the container is detached from
        // its old parent first.
        if (videoContainer.getParent() instanceof ViewGroup) {
            ((ViewGroup) videoContainer.getParent()).removeView(videoContainer);
        }
        // Clearing the holder first means it never holds more than one video container.
        mVideoHolder.removeAllViews();
        mVideoHolder.addView(videoContainer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void showVideoFullScreen() {
        mVideoHolder.setVisibility(View.VISIBLE);
        // This restores the weight-1 params. The video fills the whole height only when no visible
        // web view shares the layout; this method does not hide the web view itself.
        mVideoHolder.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
    }

    public void hideWebView() {
        if (mWebView != null) {
            mWebView.setVisibility(View.GONE);
        }
    }

    public void showWebView() {
        if (mWebView != null) {
            mWebView.setVisibility(View.VISIBLE);
        }
    }

    private final class PageClient extends WebViewClient {
        /**
         * Each client has its own failure flag. Once the flag is set, later errors and finished
         * pages on this client report nothing more.
         */
        private boolean mFailed;

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Uri uri = request.getUrl();
            String scheme = uri.getScheme();
            // Returning false lets the web view load http and https links itself.
            if ("http".equals(scheme) || "https".equals(scheme)) {
                return false;
            }
            // Store and app links leave the web view.
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK is needed because startActivity is called with the view's context, which
            // may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                getContext().startActivity(intent);
            } catch (RuntimeException ignored) {
                // No app handles the link.
            }
            // The link is consumed even when no app handled it, so the web view never tries to
            // load a non-web scheme.
            return true;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Only main-frame errors count. Failed images or subframes leave the page visible and
            // do not notify the listener.
            if (request.isForMainFrame() && !mFailed) {
                mFailed = true;
                hideWebView();
                if (mOnLoadListener != null) {
                    mOnLoadListener.onLoadFailed();
                }
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // After a failure, the flag blocks onLoaded even though a finished page still arrives.
            // Before any failure, each finished page calls onLoaded again.
            if (!mFailed && mOnLoadListener != null) {
                mOnLoadListener.onLoaded();
            }
        }
    }
}
