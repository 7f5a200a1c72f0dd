/*
 * Base for analytics back ends. Subclasses must supply logEvent. Every ad-action, ad-unit and
 * error hook defaults to doing nothing, so a subclass overrides only the hooks it wants to report.
 * The AdManager passed in is kept for subclasses to read.
 */
package com.yahoo.mobile.client.share.android.ads.core.impl.analytic;

import com.yahoo.mobile.client.share.android.ads.Ad;
import com.yahoo.mobile.client.share.android.ads.YahooAdUnit;
import com.yahoo.mobile.client.share.android.ads.core.impl.AdManager;

import java.util.HashMap;
import java.util.Map;

public abstract class AdAnalytics {

    /**
     * Not null-checked here, yet SnoopyAdAnalytics calls its getApiKey and getContext directly, so
     * it must be set before any of those calls.
     */
    public AdManager manager;

    public AdAnalytics(AdManager manager) {
        this.manager = manager;
    }

    // log general event
    public abstract void logEvent(String name, Map<String, Object> params, boolean sync);

    /**
     * Each overload is a separate hook, so overriding one does not reach the others;
     * SnoopyAdAnalytics routes this form to the six-argument one itself.
     */
    public void logAdAction(Ad ad, int statusCode, String statusValue, String url, boolean sync) {
        // empty implementation
    }

    public void logAdAction(Ad ad, int statusCode, String statusValue, String url, boolean sync, boolean clickSDK) {
        // empty implementation
    }

    public void logAdAction(HashMap<String, Object> info, int statusCode, String statusValue, String url, boolean sync, boolean clickSDK) {
        // empty implementation
    }

    public void logAdUnitAction(YahooAdUnit ad, int statusCode, String statusValue, String url, boolean sync) {
        // empty implementation
    }

    public void logError(Ad ad, int errType, String msg, String error, boolean sync) {
        // empty implementation
    }

    public void logError(Ad ad, int statusCode, String statusValue, boolean sync) {
        // empty implementation
    }

    public void logErrorEvent(HashMap<String, Object> info, int statusCode, String statusValue, boolean sync) {
        // empty implementation
    }
}
