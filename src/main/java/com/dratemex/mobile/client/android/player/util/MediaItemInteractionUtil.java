/*
 * Stores each flag as a Boolean under its key in the item's custom info map, and reads it back as
 * true only when the stored value is Boolean.TRUE. A null item or null custom info makes every
 * setter do nothing and every getter return false, so missing data reads as no interaction.
 */
package com.dratemex.mobile.client.android.player.util;

import androidx.annotation.Nullable;

import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem;

import java.util.Map;

/**
 * What the user did with a media item (paused it, hit an error, seeked in a live stream, turned
 * captions on, muted it), kept in the item's custom info so that it travels with the item.
 */
public final class MediaItemInteractionUtil {
    /**
     * These keys are public, so other code can read or write the same entries directly; changing a
     * value changes where the flag is stored.
     */
    public static final String USER_PAUSED = "userPaused";
    public static final String USER_ERROR = "userError";
    public static final String USER_LIVE_SEEK = "userLiveSeek";
    public static final String CLOSED_CAPTIONS = "closedCaptions";
    public static final String USER_MUTE_INTERACTION = "userMuteInteraction";

    private MediaItemInteractionUtil() {
    }

    public static boolean isUserPaused(@Nullable MediaItem mediaItem) {
        return get(mediaItem, USER_PAUSED);
    }

    public static void setUserPaused(@Nullable MediaItem mediaItem, boolean paused) {
        set(mediaItem, USER_PAUSED, paused);
    }

    public static boolean isUserError(@Nullable MediaItem mediaItem) {
        return get(mediaItem, USER_ERROR);
    }

    public static void setUserError(@Nullable MediaItem mediaItem, boolean error) {
        set(mediaItem, USER_ERROR, error);
    }

    public static boolean isUserLiveSeek(@Nullable MediaItem mediaItem) {
        return get(mediaItem, USER_LIVE_SEEK);
    }

    public static void setLiveSeek(@Nullable MediaItem mediaItem, boolean liveSeek) {
        set(mediaItem, USER_LIVE_SEEK, liveSeek);
    }

    public static void setClosedCaptions(@Nullable MediaItem mediaItem, boolean enabled) {
        set(mediaItem, CLOSED_CAPTIONS, enabled);
    }

    public static boolean hasUserMuteInteraction(@Nullable MediaItem mediaItem) {
        return get(mediaItem, USER_MUTE_INTERACTION);
    }

    /**
     * The unchecked cast lets a boolean be stored under a String key in whatever map getCustomInfo
     * returns.
     */
    @SuppressWarnings("unchecked")
    private static void set(@Nullable MediaItem mediaItem, String key, boolean value) {
        if (mediaItem != null && mediaItem.getCustomInfo() != null) {
            ((Map<String, Object>) mediaItem.getCustomInfo()).put(key, value);
        }
    }

    private static boolean get(@Nullable MediaItem mediaItem, String key) {
        if (mediaItem == null || mediaItem.getCustomInfo() == null) {
            return false;
        }
        // Boolean.TRUE.equals gives false for a missing key, for false, for null, and for any
        // non-Boolean value such as the string "true".
        return Boolean.TRUE.equals(mediaItem.getCustomInfo().get(key));
    }
}
