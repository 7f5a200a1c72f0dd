/*
 * Runs one ad fetch through the native ad manager and reports the result to an AdFetchListener.
 * execute moves the request from ready to fetching, so later calls do nothing. It then builds a
 * native ad from the options, bucket ids, section names and the ad manager's optional cookies and
 * ids, with this object as the fetch listener. onError or onFetched stores an AdResponse and calls
 * finish. finish marks the request done and either reports an error message or groups the returned
 * units by ad space name.
 */
package com.yahoo.mobile.client.share.android.ads.core.networkV2;

import app.strings.StringHelper;

import android.os.Process;
import android.text.TextUtils;

import com.flurry.android.internal.AdError;
import com.flurry.android.internal.YahooNativeAd;
import com.flurry.android.internal.YahooNativeAdResponse;
import com.flurry.android.ymadlite.ad.YahooNativeAdManager;
import com.flurry.android.ymadlite.ad.impl.YahooAdModuleInternal;
import com.yahoo.mobile.client.share.android.ads.AdUIManager;
import com.yahoo.mobile.client.share.android.ads.YahooAdOptions;
import com.yahoo.mobile.client.share.android.ads.YahooAdUnit;
import com.yahoo.mobile.client.share.android.ads.core.YmadThreadManager;
import com.yahoo.mobile.client.share.android.ads.core.impl.YahooAdUIManager;
import com.yahoo.mobile.client.share.android.ads.core.impl.YahooAdUnitImpl;
import com.yahoo.mobile.client.share.android.ads.core.impl.Ylog;
import com.yahoo.mobile.client.share.android.ads.core.impl.analytic.AdAnalytics;
import com.yahoo.mobile.client.share.android.ads.core.util.FlurryAdResponseParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Ad fetching request represents a single network call.
 */
public class YahooAdRequest implements YahooNativeAd.FetchListener {

    /**
     * Filled by the Builder, which always supplies its own random UUID.
     */
    public String requestId;
    public List<String> adUnitSections;
    public List<String> adSpaceNames;
    public YahooAdOptions options;
    public YahooAdUIManager uiManager;
    public AdUIManager.AdFetchListener fetchListener;
    /**
     * Wall-clock start time set in execute; finish logs the time elapsed since it.
     */
    public long startTimeMillis;

    //Internal state
    public AdResponse response;

    //Request states
    private static final int REQ_STATE_READY = 1;
    /**
     * States only move forward: execute goes from READY to FETCHING, and finish sets DONE.
     */
    private static final int REQ_STATE_FETCHING = 2;
    private static final int REQ_STATE_DONE = 3;

    //Set before executed
    public int state = REQ_STATE_READY;


    public String getRequestId() {
        return requestId;
    }

    /**
     * Leaves every field null; the Builder fills them before the request is used.
     */
    public YahooAdRequest() {
    }

    /**
     * Maps each returned section back to its space by name prefix. The longest name in adSpaceNames
     * that prefixes the section wins, so list order does not decide.
     * Sections matching no name are dropped. Values must be YahooAdUnitImpl, and each unit is
     * given this request's options, space name and manager.
     */
    public final Map<String, List<YahooAdUnit>> groupUnitsBySpace(Map<String, YahooAdUnit> yahooAdUnitSections) {
        Map<String, List<YahooAdUnit>> adUnitsMap = new HashMap<>();
        for(Map.Entry<String, YahooAdUnit> entry: yahooAdUnitSections.entrySet()) {
            String sectionName = entry.getKey();
            YahooAdUnitImpl yahooAdUnit = (YahooAdUnitImpl) entry.getValue();
            String match = null;
            for(int i = 0 ; i < adSpaceNames.size(); i++) {
                String name = adSpaceNames.get(i);
                // The longest prefix wins. With names "top" and "topBanner", section "topBanner1"
                // matches both and goes to "topBanner", while "top2" goes to "top".
                if (sectionName.startsWith(name) && (match == null || name.length() > match.length())) {
                    match = name;
                }
            }
            if (match != null) {
                // Within each list, units appear in the order the response map iterates, not in
                // section-number order.
                List<YahooAdUnit> unitList = adUnitsMap.get(match);
                if (unitList == null) {
                    unitList = new ArrayList<>();
                }
                yahooAdUnit.setAdOptions(this.options);
                yahooAdUnit.setAdSpaceName(match);
                yahooAdUnit.setAdUIManager(this.uiManager);
                unitList.add(yahooAdUnit);
                adUnitsMap.put(match, unitList);
            }
        }
        return adUnitsMap;
    }

    /**
     * Called when request execution finishes. This function prepares the appropriate data
     * for the consumption of onAdFetched() and onAdFetchFailure().
     */
    public final synchronized void finish() {
        state = REQ_STATE_DONE; //Could check if in the right state
        Ylog.p(3, "YahooAdRequest", "Completed in "+(System.currentTimeMillis() - startTimeMillis)+"ms");
        // response must already be set when finish runs; each caller here assigns it just before
        // the call.
        if (response.getError() != null) {
            // Error code 111111 also flags the ad manager's key as invalid before the failure is
            // reported.
            if (response.getError().getErrorCode() == 111111) {
                uiManager.getAdManager().setInvalidKey(true);
            }
            Ylog.e("YahooAdRequest", "Ad fetch failed");
            StringBuilder builder = new StringBuilder();
            builder.append("Flurry Error code: ");
            builder.append(String.valueOf(response.getError().getErrorCode()));
            builder.append(" message: ");
            builder.append(response.getError().getMessage());
            // The listener receives only a text message, for example "Flurry Error code: 106015
            // message: Aborting request. YahooAdModuleInternal not initialized."
            fetchListener.onAdFetchFailure(builder.toString());
        } else {
            Ylog.i("YahooAdRequest", "Ad fetch success");
            fetchListener.onAdFetched(groupUnitsBySpace(response.getAdUnitSectionsMap()));
        }
    }

    public synchronized void execute() {
        // Only the first call proceeds; any later call, during or after the fetch, returns without
        // fetching again.
        if (state != REQ_STATE_READY) {
            return;
        }
        state = REQ_STATE_FETCHING;

        startTimeMillis = System.currentTimeMillis();

        // Used only to log a JSON failure while the bucket ids are read below.
        AdAnalytics analytics = uiManager.getAdManager().getAnalytics();
        // The failure is delivered later on the main handler, so on this path the listener is not
        // called from inside execute.
        if(!YahooAdModuleInternal.initialized) {
            Ylog.e("YahooAdRequest", "Aborting request. YahooAdModuleInternal not initialized.");
            YmadThreadManager.getInstance().postOnMainHandler(new Runnable() {
                @Override
                public void run() {
                    // Error code 106015 with a null section map, so finish takes its error branch.
                    response = new AdResponse(new AdError(106015,
                                                            "Aborting request. YahooAdModuleInternal not initialized."), getRequestId(), null);
                    finish();
                }
            });
            return;
        }

        YahooNativeAdManager.YahooNativeAdBuilder nativeAdBuilder = new YahooNativeAdManager.YahooNativeAdBuilder(uiManager.getAdManager().getContext());

        // OathTargeting
        if(options != null && options.getOathAdTargeting() != null) {
            nativeAdBuilder.setOathCookies(options.getOathAdTargeting().getOathCookies());
            nativeAdBuilder.setKeywords(options.getOathAdTargeting().getKeywords());
        }

        // Registering this object routes the outcome to onError or onFetched.
        nativeAdBuilder.setFetchListener(this);
        try {
            ArrayList<String> buckets = new ArrayList<>();
            JSONArray bucketIds = uiManager.getAdManager().getBucketIds();
            if(bucketIds != null) {
                for(int i = 0; i < bucketIds.length(); i++) {
                    String bucketId = bucketIds.getString(i);
                    // Null or empty bucket entries are skipped, and a null bucketIds array gives
                    // an empty list.
                    if (!TextUtils.isEmpty(bucketId)) {
                        buckets.add(bucketId);
                    }
                }
            }
            // Section names such as top1 go to the fetch unchanged; groupUnitsBySpace later maps
            // them back to space names.
            nativeAdBuilder.setBucketIds(buckets)
                    .setAdUnitSections(adUnitSections)
                    .setYmadVersion("13.3.3");
            String telvevel = uiManager.getAdManager().getTelveVel();
            // Each optional value below is set only when non-empty, leaving the native builder's
            // default otherwise.
            if (!TextUtils.isEmpty(telvevel)) {
                nativeAdBuilder.setTelveVel(telvevel);
            }
            String a1cookie = uiManager.getAdManager().getA1Cookie();
            if (!TextUtils.isEmpty(a1cookie)) {
                nativeAdBuilder.setA1Cookie(a1cookie);
            }
            String a3cookie = uiManager.getAdManager().getA3Cookie();
            if (!TextUtils.isEmpty(a3cookie)) {
                nativeAdBuilder.setA3Cookie(a3cookie);
            }
            String userAgent = uiManager.getAdManager().getUserAgent();
            if (!TextUtils.isEmpty(userAgent)) {
                nativeAdBuilder.setUserAgent(userAgent);
            }
            String partnerId = uiManager.getAdManager().getPartnerId();
            if (!TextUtils.isEmpty(partnerId)) {
                nativeAdBuilder.setPartnerId(partnerId);
            }
            String partnerCampaignId = uiManager.getAdManager().getPartnerCampaignId();
            if (!TextUtils.isEmpty(partnerCampaignId)) {
                nativeAdBuilder.setPartnerCampaignId(partnerCampaignId);
            }
        } catch (JSONException e) {
            // A JSON failure is logged with code 101012 and skips every setter after the failing
            // read, including the sections, but the ad is still built and fetched.
            analytics.logError(null, 101012, e.getMessage(), false);
        }

        YahooNativeAd yahooNativeAd = nativeAdBuilder.build();
        YahooNativeAdManager.getInstance().fetchAd(yahooNativeAd);
    }


    @Override
    public void onError(YahooNativeAd yahooNativeAd, int errorCode) {
        Ylog.p(3, "YahooAdRequest", StringHelper.newBuilder("[").append(Process.myTid()).append("][onErrorResponse] error code: ").append(errorCode).toString());

        // The error code from the native layer becomes the AdError code, so finish can still
        // recognize 111111.
        String msg = StringHelper.concatInt("An unknown error has occurred during fetch. error code: ", errorCode);
        response = new AdResponse(new AdError(errorCode, msg), getRequestId(), null);
        finish();
    }

    @Override
    public void onFetched(YahooNativeAd yahooNativeAd) {
        YahooNativeAdResponse nativeAdResponse = yahooNativeAd.getAdResponse();
        Ylog.p(3, "YahooAdRequest", StringHelper.newBuilder("[").append(Process.myTid()).append("][onResponse] response: ").append(nativeAdResponse).toString());
        // The parser builds the AdResponse, and finish then reads its error or section map.
        response = FlurryAdResponseParser.parse(this.uiManager.getAdManager(), this, yahooNativeAd);
        finish();
    }


    public String getThemeName() {
        // Requires options to be non-null; a missing theme name falls back to "default".
        String themeName = options.getThemeName();
        if(themeName == null) {
            themeName = "default";
        }
        return themeName;
    }


    //************************ BUILDER ************************

    public static class Builder {
        public List<String> adUnitSections;
        public List<String> adSpaceNames;
        public YahooAdUIManager uiManager;
        /**
         * A fresh random UUID per builder. The constructor's requestId argument is not stored, so
         * this value is the id of every request the builder makes.
         */
        public final String requestId = UUID.randomUUID().toString();
        public AdUIManager.AdFetchListener fetchListener;
        public YahooAdOptions options;

        public Builder(String requestId) {
        }

        public Builder setOptions(YahooAdOptions options) {
            this.options = options;
            return this;
        }

        public Builder setAdUIManager(YahooAdUIManager manager) {
            this.uiManager = manager;
            return this;
        }

        public Builder setAdFetchListener(AdUIManager.AdFetchListener listener) {
            this.fetchListener = listener;
            return this;
        }

        public Builder setAdSpaceNameList(List<String> adSpaceNames) {
            this.adSpaceNames = adSpaceNames;
            return this;
        }

        public Builder setAdUnitSections(List<String> adUnitSections) {
            this.adUnitSections = adUnitSections;
            return this;
        }

        /**
         * Copies references as they are with no validation, so the lists are shared with the
         * caller; the new request starts in the READY state.
         */
        public YahooAdRequest build() {
            YahooAdRequest request = new YahooAdRequest();
            request.uiManager = uiManager;
            request.adUnitSections = adUnitSections;
            request.requestId = requestId;
            request.fetchListener = fetchListener;
            request.adSpaceNames = adSpaceNames;
            request.options = options;
            return request;
        }
    }
}
