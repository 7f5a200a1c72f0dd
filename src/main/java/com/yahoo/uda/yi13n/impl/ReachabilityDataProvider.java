/*
 * Tracks whether a connected active network exists and what kind it is. updateData builds a
 * ReachabilityData snapshot and notifies observers. forceRefreshSync routes the same update
 * through runSync so that the caller can read the result when it returns.
 */
package com.yahoo.uda.yi13n.impl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.yahoo.actorkit.QueueBase;
import com.yahoo.uda.yi13n.internal.ReachabilityData;

import java.util.Properties;

/**
 * Provides whether the network can be reached, and over what.
 */
public class ReachabilityDataProvider extends ProviderBase {

    public ReachabilityDataProvider(String name, QueueBase queue, Properties properties, Context context) {
        super(name, queue, properties, context);
    }

    /** Updates the data on the caller's thread, after the work queued before. */
    public void forceRefreshSync() {
        runSync(new Runnable() {
            @Override
            public void run() {
                updateData();
            }
        });
    }

    @Override
    public void updateData() {
        super.updateData();
        // These defaults stand when there is no connectivity service, no active network, a network
        // that is not connected, or no permission.
        boolean reachable = false;
        String type = "none";
        try {
            ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                reachable = true;
                // Wi-Fi and mobile are named; any other connected type, Ethernet for example, is
                // "other".
                type = info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi"
                        : info.getType() == ConnectivityManager.TYPE_MOBILE ? "mobile" : "other";
            }
        } catch (SecurityException e) {
            // Without the network-state permission the error is logged, and the "none" defaults
            // are still published instead of the exception escaping.
            Logger.e("ReachabilityDataProvider", "No permission to read the network state");
        }
        mData = new ReachabilityData(reachable, type);
        notifyObservers();
    }
}
