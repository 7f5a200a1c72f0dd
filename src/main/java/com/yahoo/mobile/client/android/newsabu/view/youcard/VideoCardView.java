/*
 * Shows a video card: a title, a description and a WebView that plays the card's URL, with the
 * video area sized from the view's width. bind() fills the texts and starts loading the URL, and
 * onMeasure() then sets the video height and places the foreground layer just below it. Scrolling
 * in and out resumes and pauses the WebView, guarded by isPaused so each call is forwarded only
 * once. The nested WebViewClient keeps a reference to this card to decide which navigations leave
 * the card, and onReleasedFromCache() destroys the WebView and clears that reference.
 */
package com.yahoo.mobile.client.android.newsabu.view.youcard;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.model.cardnews.NewsCard;
import com.yahoo.mobile.client.android.newsabu.model.cardnews.Video;
import com.yahoo.mobile.client.android.newsabu.video.FullScreenWebChromeClient;

import org.apache.commons.lang3.StringUtils;

public class VideoCardView extends FrameLayout implements YouCardView<Video>, View.OnClickListener {
    /**
     * Height-to-width ratio of the video area; 0.5625 is 9/16, so a 720-pixel-wide card gets a
     * 405-pixel video.
     */
    public static final float VIDEO_ASPECT = 0.5625f;
    /**
     * Loaded to empty the page, and exempt from the redirect check in onPageStarted.
     */
    private static final String URL_BLANK = "about:blank";

    private TextView title;
    private TextView desc;
    private WebView webView;
    private View foreground;

    private SourceViewHelper sourceViewHelper;
    private WebViewClient webViewClient;
    private Listener listener;

    private Video data;

    /**
     * Last video height applied in onMeasure, so layout params change only when the width changes.
     */
    private int videoSize;
    /**
     * Last reported total height, so sourceViewHelper is told only about changes.
     */
    private int totalHeight;

    /**
     * True after webView.onPause() was called and until onResume(), so repeated pause or resume
     * calls are no-ops.
     */
    private boolean isPaused = false;

    public VideoCardView(Context context) {
        super(context);
        init(context);
    }

    public VideoCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VideoCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_youcard_video, this);

        webView = (WebView) findViewById(R.id.webView);
        foreground = findViewById(R.id.foreground);
        title = (TextView) findViewById(R.id.title);
        desc = (TextView) findViewById(R.id.desc);

        // This view is passed as the click listener; onClick hands clicks back to the helper
        // together with the card listener.
        sourceViewHelper = new SourceViewHelper(this, desc.getId(), this);

        // The client holds a reference to this card to compare URLs; onReleasedFromCache clears
        // it.
        webViewClient = new WebViewClient(this);
        webView.setWebViewClient(webViewClient);

        WebSettings settings = webView.getSettings();
        settings.setDisplayZoomControls(false);
        settings.setSupportZoom(false);
        settings.setJavaScriptEnabled(true);
        // With this set, media on the loaded page does not start playing until the user taps it.
        settings.setMediaPlaybackRequiresUserGesture(true);
    }

    @Override
    public void bind(NewsCard data) {
        // Null cards or cards of another type are ignored and the old content stays; this check is
        // what lets the cast below succeed.
        if (data == null || data.getType() != getNewsCardType())
            return;

        this.data = (Video) data;

        title.setText(this.data.getTitle());
        desc.setText(this.data.getDesc());

        // With a null or empty URL the WebView keeps its previous page; isPaused is reset only
        // when a new URL is loaded.
        if (StringUtils.isNotEmpty(this.data.getUrl())) {
            webView.loadUrl(this.data.getUrl());
            isPaused = false;
        }

        sourceViewHelper.bind(this.data);
    }

    public String getUrl() {
        return data != null ? data.getUrl() : null;
    }

    public int getVideoType() {
        // -1 means no card is bound; the WebViewClient then lets every navigation load inside the
        // card.
        return data != null ? data.getVideoType() : -1;
    }

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public Video getNewsCard() {
        return data;
    }

    @Override
    public VideoCardView cast() {
        return this;
    }

    @Override
    public int getNewsCardType() {
        return NewsCard.TYPE_VIDEO;
    }

    @Override
    public boolean isSameCard(NewsCard newsCardData) {
        // Returns false before the first bind, so the factory always binds a fresh view.
        if (data != null)
            return data.equals(newsCardData);
        else
            return false;
    }

    @Override
    public void onReleasedFromCache() {
        // The WebView is unusable after destroy(); the factory calls this only when it drops the
        // view.
        webView.destroy();
        webViewClient.clear();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Truncating cast: a width of 1080 gives 1080 * 0.5625 = 607.5, so 607.
        int h = (int) (getMeasuredWidth() * VIDEO_ASPECT);
        // Only when the height changes are the WebView height and the foreground top margin
        // updated, and the view measured again so the children are measured with the new sizes.
        if (h > 0 && videoSize != h) {
            videoSize = h;
            webView.getLayoutParams().height = h;
            ((MarginLayoutParams) foreground.getLayoutParams()).topMargin = h;
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        // Read after the possible second measure, so the height includes the new video size.
        h = getMeasuredHeight();
        if (h > 0 && totalHeight != h) {
            totalHeight = h;
            sourceViewHelper.onHeightMeasured(totalHeight);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (YouCardViewFactory.shouldCacheView(getNewsCardType())) {
            webView.clearHistory();
            webView.loadUrl(URL_BLANK);
        }
    }

    @Override
    public void onClick(View v) {
        sourceViewHelper.handleOnClick(v, listener);
    }

    public void setFullScreenWebChromeClient(FullScreenWebChromeClient fullScreenWebChromeClient) {
        webView.setWebChromeClient(fullScreenWebChromeClient);
    }

    @Override
    public void onScrolledIn(int visibleCardDistanceFromBottom) {
        resume();
    }

    @Override
    public void onScrolledOut(int visibleCardDistanceFromBottom) {
        pause();
    }

    public void pause() {
        if (webView != null && !isPaused) {
            webView.onPause();
            isPaused = true;
        }
    }

    public void resume() {
        if (webView != null && isPaused) {
            webView.onResume();
            isPaused = false;
        }
    }

    /**
     * Static class with an explicit host reference; after clear() it lets every page load.
     */
    public static class WebViewClient extends android.webkit.WebViewClient {
        private VideoCardView host;

        public WebViewClient(VideoCardView view) {
            host = view;
        }

        public void clear() {
            host = null;
        }

        // Navigations away from the card's video are opened outside the card instead.
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (host != null) {
                // Example: the card's URL is A and a link to B starts loading, so B is stopped
                // here and opened with a VIEW intent; loading A itself or the blank page passes
                // through.
                if (host.getVideoType() != -1 && !StringUtils.equals(host.getUrl(), url) && !URL_BLANK.equals(url)) {
                    view.stopLoading();
                    // If no activity can handle the URL, the error is printed and ignored; the
                    // load has already been stopped.
                    try {
                        Intent i = new Intent("android.intent.action.VIEW", Uri.parse(url));
                        view.getContext().startActivity(i);
                    } catch (Throwable throwable) {
                        throwable.printStackTrace();
                    }
                }
            }
        }
    }
}
