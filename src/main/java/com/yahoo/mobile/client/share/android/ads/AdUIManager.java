package com.yahoo.mobile.client.share.android.ads;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.Map;

/**
 * the ui manager responsible for ad management and
 * also create view for recyclerView given the data
 */
public interface AdUIManager {

    /**
     * the listener for the network callback
     */
    interface AdFetchListener {
        /**
         * the error callback, this method is not responsible for ui , you need to handle ui
         * @param message the message
         */
        void onAdFetchFailure(String message);

        /**
         * the ad fetch succeed callback, this method is not responsible for ui , you need handle ui
         * @param data the data that mapping from ad space name to YahooAdUnit list
         */
        void onAdFetched(Map<String, List<YahooAdUnit>> data);
    }

    /**
     * fetch ads from network
     *
     * @param placements the list of ad space names, please make sure this list has enough space names as you are going to use across your streams
     * @param adOptions the parameters associated with the request
     * @param listener the listener for the network callback
     */
    void fetchAds(@NonNull List<AdSpace> placements, @Nullable YahooAdOptions adOptions, @NonNull AdFetchListener listener);

    /**
     * create view for recycler view
     * @param context Context
     * @return the view for recyclerview
     */
    View createViewForRecyclerView(@NonNull Context context);

    /**
     * get a placement policy
     * you can use this in your data sources(eg: RecyclerView adapter data source)
     * @param adOptions YahooAdOptions for custom targeting
     * @return AdUnitPlacementPolicy
     */
    AdUnitPlacementPolicy getPlacementPolicy(@Nullable YahooAdOptions adOptions);

}
