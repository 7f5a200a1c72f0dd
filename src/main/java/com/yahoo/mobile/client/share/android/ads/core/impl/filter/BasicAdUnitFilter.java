/*
 * Rejects an ad unit whose ad list is null or empty and keeps every other unit, logging each
 * unit's ad count first.
 */
package com.yahoo.mobile.client.share.android.ads.core.impl.filter;

import com.yahoo.mobile.client.share.android.ads.Ad;
import com.yahoo.mobile.client.share.android.ads.YahooAdUnit;
import com.yahoo.mobile.client.share.android.ads.core.impl.AdManager;
import com.yahoo.mobile.client.share.android.ads.core.impl.Ylog;

import java.util.List;

public class BasicAdUnitFilter implements AdUnitFilter {
    @Override
    public boolean filter(AdManager adManager, YahooAdUnit unit) {
        // unit must be non-null, because it is dereferenced before any check.
        List<Ad> ads = unit.getAds();

        // Log the ad count
        Ylog.p(2, "BasicAdUnitFilter", unit.getAdSpaceName() + " -> ads#: " + ((ads != null) ? ads.size() : "<NULL>"));

        // Returning false makes AdUnitFilterChain leave the unit out of its result map.
        if (ads == null || ads.size() == 0) {
            return false;
        }

        return true;
    }
}
