package com.dratemex.mobile.client.android.player.ui.widget;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem;
import com.dratemex.mobile.client.android.player.VDMSPlayerStateSnapshot;
import com.dratemex.mobile.client.android.player.ui.PlayerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The players' saved states for the life of the process: the state of each player id, and which
 * player id last played a given view's media items, so that a recreated view (for example after a
 * rotation) gets its player back where it was.
 */
public final class PlayerStateCache {
    private static PlayerStateCache instance;

    private final Map<String, VDMSPlayerStateSnapshot> states = new HashMap<>();
    private final Map<List<Object>, String> playerIds = new HashMap<>();

    private PlayerStateCache() {
    }

    @NonNull
    public static synchronized PlayerStateCache get(Context context) {
        if (instance == null) {
            instance = new PlayerStateCache();
        }
        return instance;
    }

    public synchronized void save(String playerId, VDMSPlayerStateSnapshot state) {
        if (playerId != null && state != null) {
            states.put(playerId, state);
        }
    }

    @Nullable
    public synchronized VDMSPlayerStateSnapshot get(String playerId) {
        return states.get(playerId);
    }

    @Nullable
    public synchronized VDMSPlayerStateSnapshot get(PlayerView playerView, List<MediaItem> mediaItems) {
        return get(getPlayerId(playerView, mediaItems));
    }

    public synchronized void remove(String playerId) {
        states.remove(playerId);
    }

    /** Remembers that the view's current player plays these media items. */
    public synchronized void cache(PlayerView playerView, List<MediaItem> mediaItems, List index) {
        storePlayerId(playerView, mediaItems, playerView.getPlayerId());
    }

    /** The player that played mediaItems in the view also plays them with the replacements added. */
    public synchronized void addMediaSources(List<MediaItem> mediaItems, PlayerView playerView,
            List<MediaItem> replacements, List index) {
        String playerId = getPlayerId(playerView, mediaItems);
        if (playerId != null) {
            List<MediaItem> all = new ArrayList<>(mediaItems);
            all.addAll(replacements);
            storePlayerId(playerView, all, playerId);
        }
    }

    @Nullable
    public synchronized String getPlayerId(PlayerView playerView, List<MediaItem> mediaItems) {
        return playerIds.get(key(playerView, mediaItems));
    }

    public synchronized void storePlayerId(PlayerView playerView, List<MediaItem> mediaItems, String playerId) {
        playerIds.put(key(playerView, mediaItems), playerId);
    }

    /** A view is known by its id; its media items by their identifiers. */
    private static List<Object> key(PlayerView playerView, List<MediaItem> mediaItems) {
        List<Object> identifiers = new ArrayList<>();
        if (mediaItems != null) {
            for (MediaItem mediaItem : mediaItems) {
                identifiers.add(mediaItem == null ? null : mediaItem.getMediaItemIdentifier());
            }
        }
        return Arrays.asList(playerView.getId(), identifiers);
    }
}
