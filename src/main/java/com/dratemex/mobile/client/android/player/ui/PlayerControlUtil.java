/*
 * Static helpers for player controls: finding the PlayerView that encloses a control and checking
 * whether a player can still be used.
 */
package com.dratemex.mobile.client.android.player.ui;

import android.view.View;
import android.view.ViewParent;

import androidx.annotation.Nullable;

import com.dratemex.mobile.client.android.player.VDMSPlayer;

public final class PlayerControlUtil {

    /**
     * Walks up the parent chain and returns the nearest PlayerView ancestor. It returns null if
     * the control is not a View or if no ancestor is a PlayerView.
     */
    public static PlayerView findPlayerView(IPlayerControl control) {
        if (control instanceof View) {
            for (ViewParent parent = ((View) control).getParent(); parent != null; parent = parent.getParent()) {
                if (parent instanceof PlayerView) {
                    return (PlayerView) parent;
                }
            }
        }
        return null;
    }

    /**
     * Returns false for a null player or a released one; the control argument is not consulted.
     */
    public static boolean isPlayerAvailable(IPlayerControl control, VDMSPlayer player) {
        if (player == null || player.isReleased()) {
            return false;
        }
        return true;
    }

    public static void attachPlayer(IPlayerControl control, @Nullable VDMSPlayer player) {
    }
}
