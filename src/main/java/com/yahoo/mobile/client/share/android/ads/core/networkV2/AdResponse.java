/*
 * Carries a fetch outcome to YahooAdRequest.finish. A non-null error marks failure; otherwise the
 * section-to-unit map is passed on for grouping. The error responses built in YahooAdRequest leave
 * the map null.
 */
package com.yahoo.mobile.client.share.android.ads.core.networkV2;

import com.flurry.android.internal.AdError;
import com.yahoo.mobile.client.share.android.ads.YahooAdUnit;

import java.util.Map;

/**
 * The class are used for ad fetching response.
 */
public class AdResponse {

    public String requestId;
    public Map<String, YahooAdUnit> adUnitSections;
    public AdError error;

    public AdResponse(AdError error, String requestId, Map<String, YahooAdUnit> adUnitSections) {
        this.error = error;
        this.requestId = requestId;
        this.adUnitSections = adUnitSections;
    }

    public AdError getError() {
        return this.error;
    }

    public String getRequestId() {
        return this.requestId;
    }

    public Map<String, YahooAdUnit> getAdUnitSectionsMap() {
        return this.adUnitSections;
    }
}
