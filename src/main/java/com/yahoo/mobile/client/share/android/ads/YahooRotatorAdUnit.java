package com.yahoo.mobile.client.share.android.ads;

import androidx.annotation.NonNull;

import com.yahoo.mobile.client.share.android.ads.core.impl.AdManager;
import com.yahoo.mobile.client.share.android.ads.core.impl.YahooAdUnitImpl;
import com.yahoo.mobile.client.share.android.ads.core.policy.AdUnitPolicy;

import java.util.List;

/**
 * ad unit whose ads can be refreshed
 */
public final class YahooRotatorAdUnit extends YahooAdUnitImpl {

    /**
     * All arguments pass unchanged to YahooAdUnitImpl.
     */
    public YahooRotatorAdUnit(AdManager adManager, String registeredId, AdUnitPolicy adNetworkPolicy, int adCount, int displayType, List<Ad> ads) {
        super(adManager, registeredId, adNetworkPolicy, adCount, displayType, ads);
    }

    /**
     * adding a listener for ad refresh actions
     * @param listener the listener for ad refresh actions
     */
    public void setAdRefreshedListener(@NonNull AdRefreshedListener listener) {
        // Both the listener and refresh() go to the view manager from getYahooAdViewManager().
        // This class keeps no refresh state of its own.
        getYahooAdViewManager().setAdRefreshedListener(listener);
    }

    /**
     * manually refresh ads
     */
    public void refresh() {
        getYahooAdViewManager().refresh();
    }


    /**
     * Callbacks reporting whether an ad refresh succeeded or failed.
     */
    public interface AdRefreshedListener {

        /**
         * ad refresh succeed callback
         */
        void onRefreshed();

        /**
         * ad refresh failure callback
         */
        void onRefreshFailure();
    }
}
