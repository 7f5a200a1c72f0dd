/*
 * Supplies the ad module with its configuration. The API key and Context are fixed at construction
 * and there is one analytics object. Cookies, partner ids and the user agent are fetched on each
 * call from the helper of the shared FlurryInternal instance. The invalid-key flag is the only
 * field that changes, and YahooAdUIManager.fetchAds checks it before scheduling requests.
 */
package com.yahoo.mobile.client.share.android.ads.core.impl;

import android.content.Context;

import com.flurry.android.internal.FlurryInternal;
import com.flurry.android.internal.snoopy.SnoopyHelper;
import com.yahoo.mobile.client.share.android.ads.core.impl.analytic.AdAnalytics;
import com.yahoo.mobile.client.share.android.ads.core.impl.analytic.SnoopyAdAnalytics;
import com.yahoo.mobile.client.share.android.ads.core.loader.AdImageCache;
import com.yahoo.mobile.client.share.android.ads.core.networkV2.YahooAdRequest;

import org.json.JSONArray;

/**
 * The ad manager behind {@link YahooAdUIManager}: the API key and context it was made with, and
 * the cookies, partner ids and server address that the ad module's event helper holds.
 */
class AdManagerImpl implements AdManager {
    private final String apiKey;
    private final Context context;
    private final AdAnalytics analytics;
    /**
     * A single JSONArray per manager is returned as-is by getBucketIds, so a change one caller
     * makes to it is seen by every later caller.
     */
    private final JSONArray bucketIds = new JSONArray();
    /**
     * The field is volatile, so a value set on one thread is seen by readers on other threads
     * without locking.
     */
    private volatile boolean invalidKey;

    AdManagerImpl(String apiKey, Context context) {
        this.apiKey = apiKey;
        this.context = context;
        // this is handed to SnoopyAdAnalytics before the constructor finishes: by then apiKey,
        // context and bucketIds are set, but analytics is not.
        this.analytics = new SnoopyAdAnalytics(this);
        // the image cache reports its load failures and timings through the manager's analytics
        AdImageCache.getInstance().setAnalytics(analytics);
    }

    /**
     * The helper is looked up on each call rather than cached, so the getters below pick it up
     * once it exists; while there is none, they return null.
     */
    private static SnoopyHelper helper() {
        return FlurryInternal.getInstance().getSnoopyHelper();
    }

    @Override
    public Context getContext() {
        return context;
    }

    @Override
    public void destroy() {
    }

    @Override
    public String getApiKey() {
        return apiKey;
    }

    @Override
    public String getA3Cookie() {
        return helper() == null ? null : helper().getA3Cookie();
    }

    @Override
    public String getTelveVel() {
        return helper() == null ? null : helper().getTelveVel();
    }

    @Override
    public String getA1Cookie() {
        return helper() == null ? null : helper().getA1Cookie();
    }

    @Override
    public JSONArray getBucketIds() {
        return bucketIds;
    }

    @Override
    public String getAdServerUrl() {
        // The address is read from FlurryInternal on every call and is never stored here.
        return FlurryInternal.getInstance().getAdServerUrl();
    }

    @Override
    public String getUserAgent() {
        // Without a helper, the user agent falls back to the JVM's http.agent system property.
        return helper() == null ? System.getProperty("http.agent") : helper().getUserAgent();
    }

    @Override
    public String getPartnerId() {
        return helper() == null ? null : helper().getPartnerId();
    }

    @Override
    public String getPartnerCampaignId() {
        return helper() == null ? null : helper().getPartnerCampaignId();
    }

    @Override
    public boolean isInvalidKey() {
        return invalidKey;
    }

    @Override
    public void setInvalidKey(boolean isInvalidKey) {
        this.invalidKey = isInvalidKey;
    }

    @Override
    public AdAnalytics getAnalytics() {
        return analytics;
    }

    @Override
    public YahooAdRequest.Builder newRequestBuilder(String contextTag) {
        // Each call makes a fresh builder for the given context tag, and this method adds nothing
        // else to it.
        return new YahooAdRequest.Builder(contextTag);
    }
}
