package com.yahoo.mobile.client.android.newsabu.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The webview that can pause and resume playing the webpage.
 */
public class NewsWebView extends WebView {

    public NewsWebView(Context context) {
        super(context);
    }

    /**
     * Pause playing the webpage and its timers.
     */
    public void pauseWebVideo() {
        onPause();
        // pauseTimers is process-wide and stops timers in every WebView, not just this one.
        pauseTimers();
    }

    /**
     * Resume playing the webpage and its timers.
     */
    public void resumeWebVideo() {
        onResume();
        // resumeTimers likewise restarts timers for all WebViews in the process.
        resumeTimers();
    }

    public NewsWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewsWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public NewsWebView(Context context, AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public NewsWebView(Context context, AttributeSet attrs, int defStyleAttr,
            boolean privateBrowsing) {
        super(context, attrs, defStyleAttr, privateBrowsing);
    }

}
