package com.dratemex.mobile.client.android.analytics.events.player;

import androidx.annotation.NonNull;

import com.dratemex.mobile.client.android.analytics.VideoSession;
import com.dratemex.mobile.client.android.mediaitemprovider.data.LiveInStreamBreakItem;
import com.dratemex.mobile.client.android.mediaitemprovider.data.OMCustomReferenceData;

/**
 * Abstract event to abstract commonalities between {@link
 * LiveInStreamBreakItemStartedEvent} and {@link
 * LiveInStreamBreakItemEndedEvent}
 *
 */
public abstract class AbstractLiveInStreamBreakItemEvent extends
    TelemetryEvent {
    /**
     * Fixed at construction; getId() and the OM reference data both read from this item.
     */
    private final LiveInStreamBreakItem
        liveInStreamBreakItem;

    /**
     * Must not be null, because getId() and getOMCustomReferenceData() use it without a check.
     */
    public AbstractLiveInStreamBreakItemEvent(@NonNull LiveInStreamBreakItem liveInStreamBreakItem) {
        this.liveInStreamBreakItem = liveInStreamBreakItem;
    }

    /**
     * Get the id of the underlying break item.
     *
     * @return the id of the underlying break item
     */
    public String getId() {
        return liveInStreamBreakItem.getId();
    }

    /**
     * Get the underlying break item
     *
     * @return returns the associated break item
     */
    public LiveInStreamBreakItem getLiveInStreamBreakItem() {
        return liveInStreamBreakItem;
    }

    /**
     * Returns the underlying event and the video session id
     *
     * @return OM Reference data
     */
    public OMCustomReferenceData getOMCustomReferenceData() {
        // The session can be absent. A placeholder id is used so that reference data is still
        // built rather than the call failing.
        VideoSession videoSession = getVideoSession();
        String videoSessionId = videoSession == null ?
            "{VideoSession==null}" : videoSession.getVideoSessionId();
        return new OMCustomReferenceData(liveInStreamBreakItem, videoSessionId);
    }

    /**
     * Builds a fresh OMCustomReferenceData on every call, so the string always shows the current
     * session id.
     */
    @Override
    public String toString() {
        return "AbstractLiveInStreamBreakItemEvent{{" +
            "customReferenceData= " + getOMCustomReferenceData() +
            "liveInStreamBreakItem=" + liveInStreamBreakItem + '}' +
            " " + super.toString();
    }
}
