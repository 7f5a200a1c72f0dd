package com.dratemex.mobile.client.android.analytics.events.player;

import com.dratemex.mobile.client.android.mediaitemprovider.data.BreakItem;
import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem;

/**
 * The ad request of the break item was answered without playable ads.
 */
public class AdResolutionTelemetryEvent extends TelemetryEventWithMediaItem {

    private final int resultCode;
    private final String resultMessage;

    public AdResolutionTelemetryEvent(MediaItem mediaItem, BreakItem breakItem, int resultCode, String resultMessage) {
        super(mediaItem, breakItem);
        this.resultCode = resultCode;
        this.resultMessage = resultMessage;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }

    @Override
    public void processTelemetryEvent(AnalyticsCollector analyticsCollector) {
        // the collectors have no handler for this event; listeners read it by its type
    }

    @Override
    public String type() {
        return TelemetryEventType.AD_RESOLUTION_EVENT.toString();
    }

    @Override
    public String toString() {
        return "AdResolutionTelemetryEvent{" + "resultCode=" + resultCode + ", resultMessage=" + resultMessage + "} " + super.toString();
    }
}
