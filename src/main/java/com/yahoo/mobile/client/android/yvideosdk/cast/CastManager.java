/*
 * Process-wide singleton that forwards each cast call to the player library's cast manager.
 * Listener registration wraps each SDK listener in an adapter and keeps the pair in a concurrent
 * map, so removal can find the adapter that was actually registered with the library.
 */
package com.yahoo.mobile.client.android.yvideosdk.cast;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.mediarouter.app.MediaRouteButton;

import com.dratemex.mobile.client.android.player.VDMSPlayer;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The video SDK's cast entry point, over the player's cast manager: it sets up the cast context,
 * binds route buttons, casts a player and reports sessions starting and ending to its listeners.
 */
public class CastManager {

    private static final CastManager INSTANCE = new CastManager();

    /**
     * Fetched once when this class initializes, so every call through INSTANCE reaches the same
     * library manager.
     */
    private final com.dratemex.mobile.client.android.player.ui.cast.CastManager castManager =
            com.dratemex.mobile.client.android.player.ui.cast.CastManager.Companion.getCastManagerInstance();
    /**
     * Keyed by the caller's listener; each value is the library listener registered for it.
     */
    private final Map<CastPlaybackListener, com.dratemex.mobile.client.android.player.ui.cast.CastPlaybackListener> listeners =
            new ConcurrentHashMap<>();

    private CastManager() {
    }

    public static CastManager getInstance() {
        return INSTANCE;
    }

    public boolean hasCastContext() {
        return castManager.hasCastContext();
    }

    public boolean initialize(Context context) {
        return castManager.initialize(context);
    }

    public void associateCastButton(MediaRouteButton castButton) {
        castManager.associateCastButton(castButton);
    }

    public boolean isCasting() {
        return castManager.isCasting();
    }

    public void startCasting(VDMSPlayer player, boolean closedCaptionState, String videoSessionId, String playerSessionId) {
        castManager.startCasting(player, closedCaptionState, videoSessionId, playerSessionId);
    }

    public void disconnect() {
        castManager.disconnect();
    }

    /**
     * The listener hears CONNECTED as true and DISCONNECTED as false; the in-between states are
     * not passed on.
     */
    public void addCastPlaybackListener(@NonNull final CastPlaybackListener listener) {
        com.dratemex.mobile.client.android.player.ui.cast.CastPlaybackListener.Base adapter =
                new com.dratemex.mobile.client.android.player.ui.cast.CastPlaybackListener.Base() {
                    @Override
                    public void onCastConnectivityStatusChange(@NonNull ConnectivityStatus status) {
                        if (status == ConnectivityStatus.CONNECTED) {
                            listener.onCastConnectivityStatusChange(true);
                        } else if (status == ConnectivityStatus.DISCONNECTED) {
                            listener.onCastConnectivityStatusChange(false);
                        }
                    }
                };
        // Only the first add of a listener registers anything. A second add builds an adapter that
        // is thrown away, so each listener hears each event once.
        if (listeners.putIfAbsent(listener, adapter) == null) {
            castManager.addCastPlaybackListener(adapter);
        }
    }

    public void removeCastPlaybackListener(CastPlaybackListener listener) {
        // Removing a listener that was never added, or was already removed, finds no adapter and
        // does nothing.
        com.dratemex.mobile.client.android.player.ui.cast.CastPlaybackListener adapter = listeners.remove(listener);
        if (adapter != null) {
            castManager.removeCastPlaybackListener(adapter);
        }
    }
}
