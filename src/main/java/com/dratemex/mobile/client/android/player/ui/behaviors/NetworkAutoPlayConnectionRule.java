/*
 * Gates autoplay on the device's active network. While the player view is attached, a connectivity
 * broadcast receiver is registered and the active NetworkInfo and metered flag are kept as a
 * snapshot. Each broadcast refreshes that snapshot and asks the shared AutoPlayControls to play,
 * and play() then polls videoCanPlay() on every registered rule, this one included. Detaching
 * unregisters the receiver and clears the snapshot. Fragment events and the fragment reference are
 * handed to AutoPlayRuleDefaults.
 */
package com.dratemex.mobile.client.android.player.ui.behaviors;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.dratemex.mobile.client.android.player.VDMSPlayer;
import com.dratemex.mobile.client.android.player.ui.PlayerView;

import java.lang.ref.WeakReference;

import defaults.AutoPlayRuleDefaults;

/**
 * An autoplay rule testing against the device's network connection (wifi, mobile, or none).
 */
public class NetworkAutoPlayConnectionRule implements AutoManagedPlayerViewBehavior.Rule {
    private static final String TAG = "NetworkAutoPlayConnectionRule";

    /**
     * When autoplay is allowed: never, only on a connected, non-metered wifi network, or always.
     */
    public enum Type {
        AUTO_PLAY_NEVER,
        AUTO_PLAY_WIFI,
        AUTO_PLAY_ALWAYS,
    }

    public final AutoManagedPlayerViewBehavior.AutoPlayControls autoPlayControls;
    public final ConnectionChangeReceiver connectionReceiver = new ConnectionChangeReceiver();
    /**
     * Changed through updateRule(), which does not itself trigger play; the new type is read at
     * the next videoCanPlay() call.
     */
    public Type type;

    public ConnectivityManager connectivityManager;
    /**
     * Snapshot read on attach and on each connectivity broadcast; null when detached or when the
     * system reports no active network.
     */
    public NetworkInfo activeNetworkInfo;
    public boolean activeNetworkMetered;

    public NetworkAutoPlayConnectionRule(AutoManagedPlayerViewBehavior.AutoPlayControls controls, Type type) {
        this.autoPlayControls = controls;
        this.type = type;
    }

    @Override
    public void bind(VDMSPlayer player) {
        // Only a non-null player triggers an attempt, so unbinding does nothing here. play()
        // re-checks every rule, so this pre-check only skips the request when this rule already
        // refuses.
        if (player != null) {
            if (videoCanPlay()) {
                autoPlayControls.play();
            }
        }
    }

    public Type getType() {
        return type;
    }

    @Override
    public boolean videoCanPlay() {
        // Example: AUTO_PLAY_WIFI on a connected Wi-Fi network reported as metered gives
        // isConnectionAvailable true but canPlayOnWifi false, so the result is false.
        // AUTO_PLAY_ALWAYS returns true even with no network at all.
        boolean isConnectionAvailable = (activeNetworkInfo != null && activeNetworkInfo.isConnected());
        boolean canPlayOnWifi = (activeNetworkInfo != null &&
                        activeNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI &&
                        !activeNetworkMetered);
        switch(type) {
            case AUTO_PLAY_NEVER:
                return false;
            case AUTO_PLAY_WIFI:
                return  isConnectionAvailable && canPlayOnWifi;
            case AUTO_PLAY_ALWAYS:
                return true;
        }
        // Reached only if Type gains a constant with no case above; a null type throws
        // NullPointerException at the switch instead.
        return false;
    }

    @Override
    public void onViewAttachedToWindow(PlayerView playerView) {
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        Context ctx = playerView.getContext();
        ctx.registerReceiver(this.connectionReceiver, intentFilter);

        // Read after registering the receiver, so the snapshot is current at attach time.
        connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        activeNetworkMetered = connectivityManager.isActiveNetworkMetered();
    }

    @Override
    public void onViewDetachedFromWindow(PlayerView playerView) {
        try {
            // Note: This can be called twice from a registered fragment, but generally should
            // only be detached once.  In the case where unbind is called twice, IllegalArgumentException
            // is thrown in the case that the detached receiver is already detached.
            playerView.getContext().unregisterReceiver(this.connectionReceiver);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "onViewDetachedFromWindow: ", e);
        } finally {
            // Cleared even when unregistering failed, so after detach AUTO_PLAY_WIFI reports false
            // until the view is attached again.
            connectivityManager = null;
            activeNetworkInfo = null;
            activeNetworkMetered = false;
        }
    }

    public void updateRule(Type type) {
        this.type = type;
    }


    // fragment events are handled by the shared rule defaults
    @Override
    public void fragmentPaused() {
        AutoPlayRuleDefaults.fragmentPaused(this);
    }

    @Override
    public void fragmentResumed() {
        AutoPlayRuleDefaults.fragmentResumed(this);
    }

    @Override
    public void setFragmentRef(WeakReference fragmentRef) {
        AutoPlayRuleDefaults.setFragmentRef(this, fragmentRef);
    }

    public class ConnectionChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Refreshes the snapshot before play() so this rule's videoCanPlay() sees the new
            // network. play() is requested whether the change allows or forbids autoplay, and no
            // pause is issued here.
            activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            activeNetworkMetered = connectivityManager.isActiveNetworkMetered();
            autoPlayControls.play();
        }
    }


}
