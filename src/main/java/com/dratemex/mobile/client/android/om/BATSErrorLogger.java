/*
 * Builds warning events about OM ad sessions and logs them through the player, tagged with sticky
 * parameters from the event creator it owns. The second constructor gives the creator no reference
 * data, so its warnings carry null sticky parameters.
 */
package com.dratemex.mobile.client.android.om;

import com.dratemex.mobile.client.android.analytics.events.player.EventSourceType;
import com.dratemex.mobile.client.android.analytics.events.player.VideoWarnEvent;
import com.dratemex.mobile.client.android.mediaitemprovider.data.OMCustomReferenceData;
import com.dratemex.mobile.client.android.player.VDMSPlayer;

public class BATSErrorLogger {

    public final VDMSPlayer player;

    public OMTelemetryEventCreator eventCreator;
    /**
     * Refers to the same creator object as eventCreator when constructed.
     */
    public final OMTelemetryEventCreator sessionProvider;

    public BATSErrorLogger(VDMSPlayer player, OMCustomReferenceData customReferenceData) {
        this.player = player;
        eventCreator = new OMTelemetryEventCreator(customReferenceData);
        sessionProvider = eventCreator;
    }

    public BATSErrorLogger(VDMSPlayer player) {
        this.player = player;
        eventCreator = new OMTelemetryEventCreator(null);
        sessionProvider = eventCreator;
    }

    public void logPendingAdSessionWrapperWarningSizeExceeded(int actualSize, int pendingAdSessionWrapperWarningSize) {
        // With no player there is nowhere to log to, so the warning is dropped.
        if (player == null) {
            return;
        }

        // For example, sizes 12 and 10 give a message ending "actualSize: 12
        // pendingAdSessionWrapperWarningSize: 10".
        VideoWarnEvent warnEvent = new VideoWarnEvent(
                    OMBatsErrorUtil.OM_WARN_CODE.toString(),
                    OMBatsErrorUtil.PENDING_AD_SESSION_WRAPPER_WARNING_SIZE_EXCEEDED.toString()
                        + " actualSize: " + actualSize + " pendingAdSessionWrapperWarningSize: " + pendingAdSessionWrapperWarningSize,
                    EventSourceType.OM_AD_SRC,
                    eventCreator.buildStickyParameters());

        player.logEvent(warnEvent);
    }
}
