package com.yahoo.mobile.client.share.android.ads.core.views.ads;

import com.yahoo.mobile.client.share.android.ads.YahooAdUnit;

/**
 * Base interface for outer containing views.
 */
public interface AdContainerView {

    /**
     * View state for anything that is a ad container. Extended by ad carousel container view.
     */
    public interface ViewState {
        
        /**
         * @return Target yahoo ad unit in ViewState.
         */
        YahooAdUnit getYahooAdUnit();

    }

}
