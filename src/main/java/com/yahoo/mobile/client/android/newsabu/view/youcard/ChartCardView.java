/*
 * Shows a Chart card as a web page loaded from its chart URL above a title and description, with
 * sources bound through SourceViewHelper anchored to the description view. bind reloads the page
 * and texts, onMeasure reports height changes to SourceViewHelper, and scroll callbacks scale the
 * WebView through AnimationHelper.
 */
package com.yahoo.mobile.client.android.newsabu.view.youcard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.yahoo.mobile.client.android.newsabu.R;
import com.yahoo.mobile.client.android.newsabu.model.cardnews.Chart;
import com.yahoo.mobile.client.android.newsabu.model.cardnews.NewsCard;

public class ChartCardView extends RelativeLayout implements YouCardView<Chart>, View.OnClickListener {

    //view
    private WebView webView;
    private TextView title;
    private TextView desc;
    private SourceViewHelper sourceViewHelper;
    /**
     * Last height sent to SourceViewHelper; stays 0 until the first positive measure.
     */
    private int totalHeight = 0;

    // data
    private Chart data;

    // YouCardView
    @Nullable
    private YouCardView.Listener listener;

    public ChartCardView(Context context) {
        super(context);
        init(context);
    }

    public ChartCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ChartCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_youcard_chart, this);

        // find view
        webView = (WebView)findViewById(R.id.webView);
        title = (TextView)findViewById(R.id.title);
        desc = (TextView)findViewById(R.id.desc);

        //init
        sourceViewHelper = new SourceViewHelper(this, desc.getId(), this);
        AnimationHelper.setInitialScaleAndAlpha(webView);

        //init webview
        webView.setWebViewClient(new WebViewClient());
        WebSettings settings = webView.getSettings();
        settings.setDisplayZoomControls(false);
        settings.setSupportZoom(false);
        // JavaScript is enabled for the loaded chart page, while zoom controls and zoom support
        // are both turned off.
        settings.setJavaScriptEnabled(true);
    }

    // YouCardView
    @Override
    public int getNewsCardType() {
        return NewsCard.TYPE_CHART;
    }

    @Override
    public void setListener(@Nullable Listener listener) {
        this.listener = listener;
    }

    @Override
    public Chart getNewsCard() {
        return data;
    }

    @Override
    public ChartCardView cast() {
        return this;
    }

    @Override
    public boolean isSameCard(NewsCard newsCard) {
        return data != null && data.equals(newsCard);
    }

    @Override
    public void bind(NewsCard newsCard) {

        // A null or wrong-type card is ignored and leaves the previous chart in place.
        if (newsCard == null || newsCard.getType() != getNewsCardType()) {
            return;
        }

        data = (Chart) newsCard;

        // Each bind starts a new page load, even when the URL is the same as before.
        webView.loadUrl(data.getChartUrl());
        title.setText(data.getTitle());
        desc.setText(data.getDesc());

        sourceViewHelper.bind(data.getReferences());
    }

    @Override
    public void onClick(View v) {
        // Every click is delegated, with a listener that may be null.
        sourceViewHelper.handleOnClick(v, listener);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int newTotalHeight = getMeasuredHeight();
        // Zero heights and repeats are skipped, so SourceViewHelper hears of each distinct height
        // once.
        if (newTotalHeight > 0
                && totalHeight != newTotalHeight) {

            totalHeight = newTotalHeight;

            sourceViewHelper.onHeightMeasured(newTotalHeight);
        }
    }

    @Override
    public void onScrolledIn(int scrollY) {
        AnimationHelper.onScrolledInScale(scrollY, webView);
    }

    @Override
    public void onScrolledOut(int scrollY) {
        AnimationHelper.onScrolledOutScale(scrollY, webView);
    }

    @Override
    public void onReleasedFromCache() {
        // A destroyed WebView cannot be used again, so this view must not be bound after release.
        webView.destroy();
    }


    /**
     * Subclass with no overrides; setting any client in init keeps pages and links loading inside
     * the WebView instead of handing them to another app.
     */
    public static class WebViewClient extends android.webkit.WebViewClient {
    }
}
