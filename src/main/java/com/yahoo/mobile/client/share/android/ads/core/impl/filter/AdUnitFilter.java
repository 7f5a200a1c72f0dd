package com.yahoo.mobile.client.share.android.ads.core.impl.filter;

import com.yahoo.mobile.client.share.android.ads.YahooAdUnit;
import com.yahoo.mobile.client.share.android.ads.core.impl.AdManager;

/**
 *
 * Allows to filter out YahooAdUnits.
 *
 */
public interface AdUnitFilter {

    /**
     * Returns true if the YahooAdUnit should go on. False otherwise
     */
    boolean filter(AdManager adManager, YahooAdUnit unit);

}
