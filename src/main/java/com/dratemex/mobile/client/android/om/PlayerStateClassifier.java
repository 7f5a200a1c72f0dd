/*
 * Maps a container layout change to an OM SDK player state. A popped-out session is COLLAPSED.
 * Otherwise the view is FULLSCREEN when neither dimension falls short of the display by more than
 * a sixth, and NORMAL when one does.
 */
package com.dratemex.mobile.client.android.om;

import android.util.Log;

import com.iab.omid.library.verizonmedia.adsession.video.PlayerState;
import com.dratemex.mobile.client.android.analytics.events.player.ContainerLayoutChangedEvent;

/**
 * Tries to classify the player state by comparing the view size to the screen size
 */

public class PlayerStateClassifier {

    public PlayerState classify(ContainerLayoutChangedEvent event) {
        Log.d(PlayerStateClassifier.class.getSimpleName(), "Classify"+event);
        PlayerState state;

        // Popout takes precedence, and no sizes are checked in this case.
        if (event.getVideoSession().hasPopout()) {
            state = PlayerState.COLLAPSED;
            Log.d(PlayerStateClassifier.class.getSimpleName(), "COLLAPSED");
        } else {
            Log.d(PlayerStateClassifier.class.getSimpleName(), event.toString());
            // Integer division: a 1080x1920 display gives limits of 180 and 320 pixels.
            int widthDeltaLimit = event.getDisplayMetricsWidthPixels() / 6;
            int heightDeltaLimit = event.getDisplayMetricsHeightPixels() / 6;

            int widthDifference = event.getDisplayMetricsWidthPixels() - event.getViewWidthPixels();
            // A view wider than the display gives a negative difference, so it is treated as
            // filling the width rather than as smaller.
            boolean isWidthTooSmall = widthDifference < 0;
            boolean isWidthSignificantlySmallerThanScreenWidth =
                    !isWidthTooSmall && widthDifference > 0 && (widthDifference > widthDeltaLimit);

            boolean doesViewFillScreen;
            // Height is only checked once the width passes. For example, an 800-pixel-wide view on
            // a 1080 display differs by 280, which is more than 180, so it is NORMAL whatever its
            // height.
            if(isWidthSignificantlySmallerThanScreenWidth) {
                doesViewFillScreen = false;
                Log.d(PlayerStateClassifier.class.getSimpleName(), "widthDeltaLimit exceeded. widthDifference ="  +
                        widthDifference + " widthDeltaLimit=" + widthDeltaLimit);
            } else {

                int heightDifference = event.getDisplayMetricsHeightPixels() - event.getViewHeightPixels();
                boolean isHeightTooSmall = heightDifference < 0;
                boolean isHeightSignificantlySmallerThanScreenHeight =
                        !isHeightTooSmall && (heightDifference > heightDeltaLimit);

                // A view exactly at the limit still fills: on a 1920 display, 1920 - 1600 = 320 is
                // not greater than 320, so the result is FULLSCREEN.
                doesViewFillScreen = !isHeightSignificantlySmallerThanScreenHeight;
                if(isHeightSignificantlySmallerThanScreenHeight) {
                    Log.d(PlayerStateClassifier.class.getSimpleName(), "heightDeltaLimit exceeded. heightDifference ="  +
                            heightDifference + " heightDeltaLimit=" + heightDeltaLimit);
                }
            }
            if(doesViewFillScreen) {
                state = PlayerState.FULLSCREEN;
                Log.d(PlayerStateClassifier.class.getSimpleName(), "FULLSCREEN");
            } else {
                state = PlayerState.NORMAL;
                Log.d(PlayerStateClassifier.class.getSimpleName(), "NORMAL");
            }
        }

        return state;
    }
}
