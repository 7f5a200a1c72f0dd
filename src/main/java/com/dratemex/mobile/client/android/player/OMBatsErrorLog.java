/*
 * Turns OM ad-measurement problems into VideoWarnEvent entries and logs them through the player.
 * Every entry carries the OM warn code and the OM ad source type. The player is held through a
 * WeakReference, so each method first checks it and silently drops the warning once the player has
 * been garbage collected.
 */
package com.dratemex.mobile.client.android.player;

import com.dratemex.mobile.client.android.analytics.events.player.EventSourceType;
import com.dratemex.mobile.client.android.analytics.events.player.VideoWarnEvent;
import com.dratemex.mobile.client.android.om.OMBatsErrorUtil;

import java.lang.ref.WeakReference;

public class OMBatsErrorLog {
    /**
     * Weak, so this log does not keep the player alive.
     */
    public WeakReference<VDMSPlayer> playerRef;

    public OMBatsErrorLog(VDMSPlayer player) {
        playerRef = new WeakReference<>(player);
    }

    /**
     * Logs a warning that an event stream holds a number of event messages other than the expected one.
     *
     * @param eventMessagesSize number of event messages found
     */
    public void logDashTooManyEventMessages(int eventMessagesSize) {
        if(playerRef.get() == null) {
            return;
        }

        VideoWarnEvent videoWarnEvent = new VideoWarnEvent(OMBatsErrorUtil.OM_WARN_CODE.toString(),
                OMBatsErrorUtil.DASH_TOO_MANY_EVENT_MESSAGES.toString() +
                        " eventMessagesSize: " + eventMessagesSize, EventSourceType.OM_AD_SRC);

        playerRef.get().logEvent(videoWarnEvent);
    }

    /**
     * Logs a Duplicate Event Id.
     *
     * @param eventId id of the event message
     */
    public void logDuplicateEventIdInLiveInStreamBreakManager(long eventId) {
        if(playerRef.get() == null) {
            return;
        }

        VideoWarnEvent videoWarnEvent = new VideoWarnEvent(OMBatsErrorUtil.OM_WARN_CODE.toString(),
                OMBatsErrorUtil.DUPLICATE_EVENT_ID_IN_LIVE_INSTREAM_BREAK_MANAGER.toString() +
                        " eventId: " + eventId, EventSourceType.OM_AD_SRC);

        playerRef.get().logEvent(videoWarnEvent);
    }

    /**
     * Logs the caller's message text as it is, without the prefix constants used by the other two
     * methods.
     */
    public void logWarning(String message) {
        if(playerRef.get() == null) {
            return;
        }

        VideoWarnEvent videoWarnEvent = new VideoWarnEvent(OMBatsErrorUtil.OM_WARN_CODE.toString(), message
                 , EventSourceType.OM_AD_SRC);

        playerRef.get().logEvent(videoWarnEvent);
    }
}
