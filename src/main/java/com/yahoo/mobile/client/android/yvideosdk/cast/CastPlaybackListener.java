package com.yahoo.mobile.client.android.yvideosdk.cast;

/**
 * Told when a cast session starts (true) or ends (false).
 */
public interface CastPlaybackListener {

    void onCastConnectivityStatusChange(boolean isCasting);

    class Base implements CastPlaybackListener {
        @Override
        public void onCastConnectivityStatusChange(boolean isCasting) {
        }
    }
}
