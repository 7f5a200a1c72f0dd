/*
 * Hosts the survey page in a JavaScript-enabled WebView and reports how the user leaves it.
 * onCreate reads the start URL and instance id from the launching intent, installs
 * SurveyWebViewClient and loads the page. The client sends every navigation through handleUrl,
 * which keeps hosts in the allowed domains inside the WebView and finishes with RESULT_OK on the
 * end page or on any other host. Back with no WebView history finishes with RESULT_CANCELED. The
 * first finished load of the start URL is recorded in the SurveyPrefs history and tracked as
 * shown.
 */
package com.quatador.mobile.analytics.nps;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import tracking.EventTracker;

import io.embrace.android.embracesdk.WebViewClientSwazzledHooks;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Survey activity hosting the survey webview.
 */
public class OASurveyActivity extends AppCompatActivity {
    /**
     * Start URL from the intent. Its first finished load counts as the survey being shown, and it
     * is sent with every tracked event.
     */
    public String baseUrl;
    /**
     * Null when the launching intent carries no instance-id extra.
     */
    public String surveyInstanceId;
    public List<String> allowedDomains;

    public WebView webView;
    public ProgressBar progressBar;
    public SurveyWebViewClient webViewClient;

    /**
     * Client for the internal webview.
     */
    public class SurveyWebViewClient extends WebViewClient {
        /**
         * Ensures that reloading or returning to the start URL records and tracks it only once per
         * client.
         */
        public boolean surveyShown = false;

        @Override
        public void onPageFinished(WebView view, String url) {
            if ((progressBar != null) && (progressBar.getVisibility() == View.VISIBLE)) {
                progressBar.setVisibility(View.GONE);
            }

            super.onPageFinished(view, url);
            // prevent counting multiple times
            if (url.equals(baseUrl) && !surveyShown) {
                surveyShown = true;
                // addToHistory also clears the stored survey uri, so the manager stops offering
                // this survey.
                SurveyPrefs.getInstance().addToHistory(getApplicationContext(), Uri.parse(url));
                Map<String, Object> params = new HashMap<>();
                params.put("nps_survey_url", url);
                params.put("paid", surveyInstanceId);
                EventTracker.getInstance().track("nps_survey_shown", params);
            }
        }

        /**
         * The request-based overload serves API 24 and up, and the string overload below serves
         * older releases; both defer to handleUrl.
         */
        @TargetApi(Build.VERSION_CODES.N)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return handleUrl(request.getUrl());
        }

        @Deprecated
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String urlString) {
            Uri uri = Uri.parse(urlString);
            return handleUrl(uri);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Lets the Embrace SDK hook see the page start before default handling runs.
            WebViewClientSwazzledHooks._preOnPageStarted(view, url, favicon);
            super.onPageStarted(view, url, favicon);
        }
    }

    /**
     * Always returns true, so the WebView never follows a link on its own. An allowed URL is
     * loaded here with loadUrl, and any other URL ends the activity; both exits set the result
     * before finish.
     */
    public boolean handleUrl(Uri uri) {
        Map<String, Object> params;
        // Webview rendered the thank you page, so we're done.
        if (uri.toString().equals("https://static.example/uc/sf/nps/html/endpage_en.html")) {
            finishWithResult(RESULT_OK);
            params = new HashMap<>();
            params.put("nps_survey_url", baseUrl);
            params.put("nps_survey_done_url", uri.toString());
            EventTracker.getInstance().track("nps_survey_done", params);
            finish();
        } else {
            boolean allowedURL = false;
            for (String allowedDomain : allowedDomains) {
                // A URI without a host, such as a mailto: link, matches no domain and so ends the
                // survey.
                if (uri.getHost() != null && isHostInDomain(uri.getHost(), allowedDomain)) {
                    allowedURL = true;
                    break;
                }
            }
            if (allowedURL) {
                // allowed url, so it is loaded in the webview
                webView.loadUrl(uri.toString());
            } else {
                // not an allowed domain, so the survey is finished
                finishWithResult(RESULT_OK);
                params = new HashMap<>();
                params.put("nps_survey_url", baseUrl);
                params.put("nps_survey_done_url", uri.toString());
                EventTracker.getInstance().track("nps_survey_done", params);
                finish();
            }
        }
        return true;
    }

    /**
     * A domain with a leading dot matches only subdomains, so ".example.com" accepts
     * "a.example.com" but not "example.com". Without the dot, "example.com" accepts itself and
     * "news.example.com" but not "badexample.com". A null or empty domain matches nothing.
     */
    private static boolean isHostInDomain(String host, String domain) {
        if (domain == null || domain.isEmpty()) {
            return false;
        }
        if (domain.startsWith(".")) {
            return host.endsWith(domain);
        }
        return host.equals(domain) || host.endsWith("." + domain);
    }

    /**
     * Sets the result of this activity with an empty intent.
     *
     * @param result The result code for this activity.
     */
    public void finishWithResult(int result) {
        // The result intent has no extras, so callers learn only the result code.
        setResult(result, new Intent());
    }


    @Override
    public void onBackPressed() {
        // Back first walks the WebView history, and only cancels the survey from the first page.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            // no history in the web view so this counts as cancelled
            finishWithResult(RESULT_CANCELED);
            final Map<String, Object> params = new HashMap<>();
            params.put("nps_survey_url", baseUrl);
            EventTracker.getInstance().track("nps_survey_canceled", params);
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nps_survey);
        Intent intent = getIntent();
        baseUrl = intent.getStringExtra("com.quatador.mobile.analytics.nps.OASurveyActivity.base-url");
        surveyInstanceId = intent.getStringExtra("com.quatador.mobile.analytics.nps.OASurveyActivity.survey-instance-id");

        webView = (WebView) findViewById(R.id.survey_webview);
        if (webViewClient == null) {
            webViewClient = new SurveyWebViewClient();
        }
        // The client must be set before loadUrl so that onPageFinished sees the first load of
        // baseUrl.
        webView.setWebViewClient(webViewClient);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.getSettings().setJavaScriptEnabled(true);
        progressBar = (ProgressBar) this.findViewById(R.id.survey_progressbar);
        // Read only from resources here, not from the domain list that the manager stores in
        // shared preferences.
        allowedDomains = Arrays.asList(getResources().getStringArray(R.array.allowed_survey_domains));
        Toolbar toolbar = (Toolbar) findViewById(R.id.survey_toolbar);
        setSupportActionBar(toolbar);
        // Defaults to true, so the toolbar shows unless the caller passes false.
        boolean toolbarStatus = getIntent().getBooleanExtra("toolbar_status", true);
        if(!toolbarStatus) {
            getSupportActionBar().hide();
        }

        getSupportActionBar().setDisplayShowTitleEnabled(false);


        webView.loadUrl(baseUrl);

    }
}
