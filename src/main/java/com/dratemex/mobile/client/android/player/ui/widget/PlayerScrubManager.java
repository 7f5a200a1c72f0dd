/*
 * Keeps one process-wide registry from each player to its scrub listeners. Callers report scrub
 * events for a player, and the manager passes each event to that player's listeners in turn.
 * Registry changes and lookups are synchronized. The callbacks themselves run outside the lock,
 * over a copy-on-write set, so a listener may add or remove listeners while it is being notified.
 */
package com.dratemex.mobile.client.android.player.ui.widget;

import androidx.annotation.Nullable;

import com.dratemex.mobile.client.android.player.VDMSPlayer;

import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Tells everything bound to a player when the user scrubs that player's seek bar: start, each
 * position while dragging, and end.
 */
public final class PlayerScrubManager {

    /** Told of the scrubs of the player it was added for. */
    public interface PlayerScrubListener {
        void onScrubStart(long position, long maxPosition);

        void onScrubProgress(long position, long maxPosition);

        void onScrubEnd(long position, long maxPosition);
    }

    private static final PlayerScrubManager INSTANCE = new PlayerScrubManager();

    /**
     * Weak keys mean the map's keys alone do not keep a player alive.
     */
    private final Map<VDMSPlayer, Set<PlayerScrubListener>> listeners = new WeakHashMap<>();

    private PlayerScrubManager() {
    }

    public static PlayerScrubManager getInstance() {
        return INSTANCE;
    }

    /**
     * A null player or listener is ignored. Adding the same listener twice keeps one entry, since
     * the value is a set.
     */
    public synchronized void addListener(@Nullable VDMSPlayer player, PlayerScrubListener listener) {
        if (player == null || listener == null) {
            return;
        }
        Set<PlayerScrubListener> set = listeners.get(player);
        if (set == null) {
            set = new CopyOnWriteArraySet<>();
            listeners.put(player, set);
        }
        set.add(listener);
    }

    public synchronized void removeListener(@Nullable VDMSPlayer player, PlayerScrubListener listener) {
        Set<PlayerScrubListener> set = player == null ? null : listeners.get(player);
        if (set != null) {
            set.remove(listener);
            // Emptied sets are dropped, so a player with no listeners leaves no entry behind.
            if (set.isEmpty()) {
                listeners.remove(player);
            }
        }
    }

    public void onScrubStart(@Nullable VDMSPlayer player, long position, long maxPosition) {
        for (PlayerScrubListener listener : listenersOf(player)) {
            listener.onScrubStart(position, maxPosition);
        }
    }

    public void onScrubProgress(@Nullable VDMSPlayer player, long position, long maxPosition) {
        for (PlayerScrubListener listener : listenersOf(player)) {
            listener.onScrubProgress(position, maxPosition);
        }
    }

    public void onScrubEnd(@Nullable VDMSPlayer player, long position, long maxPosition) {
        for (PlayerScrubListener listener : listenersOf(player)) {
            listener.onScrubEnd(position, maxPosition);
        }
    }

    private synchronized Set<PlayerScrubListener> listenersOf(@Nullable VDMSPlayer player) {
        Set<PlayerScrubListener> set = player == null ? null : listeners.get(player);
        // An unknown or null player yields an empty set, so the notify methods loop zero times.
        return set == null ? new CopyOnWriteArraySet<>() : set;
    }
}
