package com.dratemex.mobile.client.android.player.event;

import com.dratemex.mobile.client.android.analytics.events.player.VideoErrorEvent;
import com.dratemex.mobile.client.android.mediaitemprovider.data.BreakItem;
import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem;
import com.dratemex.mobile.client.android.player.error.VDMSPlayerError;

/**
 * Video error event with the VDMSPlayer error information.
 * <p>
 * This event reports the VDMSPlayer error information with the current media item.
 **/
public class VideoPlayerErrorEvent extends VideoErrorEvent {

    public VDMSPlayerError error;

    /**
     * Constructs this event with a media item, an ad break item and a VDMSPlayer error.
     *
     * @param mediaItem the media item
     * @param breakItem the ad break item
     * @param error the player error
     */
    public VideoPlayerErrorEvent(MediaItem mediaItem,
                               BreakItem breakItem,
                               VDMSPlayerError error) {
        // error must be non-null, because it is read before anything else. The last argument is
        // true only when the error type equals 1. The whole error object is also kept for
        // getVDMSPlayerError().
        super(mediaItem, breakItem, error.getErrorCode(), error.getErrorMessage(),
                error.getErrorType() == 1);
        this.error = error;
    }

    /**
     * @return The VDMSPlayerError corresponding to this event.
     */
    public VDMSPlayerError getVDMSPlayerError() {
        return error;
    }
}
