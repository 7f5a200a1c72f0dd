/*
 * Reads ad breaks from the wrapped VDMSPlayerImpl's current media item and logs an
 * AdCompleteTelemetryEvent through the player for each break item that has a group key and is not
 * yet marked "AD_EVENT_FIRED". Each item is marked right after its event is logged, so later calls
 * skip items already reported.
 */
package com.dratemex.mobile.client.android.player;

import androidx.annotation.NonNull;

import com.dratemex.mobile.client.android.analytics.events.player.AdCompleteTelemetryEvent;
import com.dratemex.mobile.client.android.mediaitemprovider.data.Break;
import com.dratemex.mobile.client.android.mediaitemprovider.data.BreakItem;

import java.util.List;

/**
 * The class provides operations and access for ad breaks in VDMSPlayerImpl.
 */
public class AdBreakManager {

    public final VDMSPlayerImpl player;

    public AdBreakManager(@NonNull VDMSPlayerImpl player) {
        this.player = player;
    }

    /**
     * False both when the player has no current media item and when that item has no breaks.
     */
    public boolean doesCurrentMediaItemHasBreaks() {
        return player.getCurrentMediaItem() != null && player.getCurrentMediaItem().hasBreaks();
    }

    public void logAdCompleteTelemetryEvent() {
        if (doesCurrentMediaItemHasBreaks()) {
            List<Break> breaks = player.getCurrentMediaItem().getBreaks();
            for (Break br : breaks) {
                if (br != null && br.hasBreakItems()) {
                    List<BreakItem> breakItems = (List<BreakItem>) br.getBreakItems();
                    for (BreakItem bi : breakItems) {
                        // Items without a group key are never logged; the marker test makes repeat
                        // calls harmless, e.g. a second call right after the first logs nothing.
                        if (bi.getGroupKey() != null
                                && !"AD_EVENT_FIRED"
                                .equals(bi.getEventFired())) {
                            player.logEvent(new AdCompleteTelemetryEvent(
                                    player.getCurrentMediaItem(),
                                    bi, bi.getGroupKey()));
                            // Set only after logEvent returns, so if logging throws, the item
                            // stays unmarked and is tried again on the next call.
                            bi.setEventFired("AD_EVENT_FIRED");
                        }
                    }
                }
            }
        }
    }
}
