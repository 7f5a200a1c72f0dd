package com.yahoo.mobile.client.android.yvideosdk.callback;

import com.yahoo.mobile.client.android.yvideosdk.YVideoPlayer;

import java.util.Map;

/**
 * Receives a player's position, status, metadata and window changes. Statuses are the
 * YVideoPlayer STATUS_* values.
 */
public interface YVideoListener {

    void onPlaybackPositionChanged(YVideoPlayer player, long positionMillis, String videoId);

    void onPlaybackStatusChanged(YVideoPlayer player, int status, String videoId, String... extras);

    void onVideoMetadataAvailable(YVideoPlayer player, Map<String, Object> metadata);

    void onWindowStateChanged(YVideoPlayer player, YVideoPlayer.WindowState windowState);

    void onWindowStateChanging(YVideoPlayer player, YVideoPlayer.WindowState windowState);
}
