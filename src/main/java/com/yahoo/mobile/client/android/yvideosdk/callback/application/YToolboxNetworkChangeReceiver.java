/*
 * Connectivity broadcast receiver that works out whether an active network is connected. It passes
 * that single flag to every managed toolbox on each broadcast, even when the state has not
 * changed.
 */
package com.yahoo.mobile.client.android.yvideosdk.callback.application;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.yahoo.mobile.client.android.yvideosdk.YVideoToolbox;

/**
 * Tells the managed players when connectivity comes or goes.
 */
public class YToolboxNetworkChangeReceiver extends BroadcastReceiver {

    private final Iterable<YVideoToolbox> players;

    public YToolboxNetworkChangeReceiver(Iterable<YVideoToolbox> players) {
        this.players = players;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no connectivity service or no active network the result is false, so toolboxes are
        // told they are disconnected.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();
        for (YVideoToolbox toolbox : players) {
            toolbox.onNetworkChanged(connected);
        }
    }
}
