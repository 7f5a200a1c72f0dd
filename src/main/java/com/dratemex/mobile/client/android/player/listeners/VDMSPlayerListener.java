package com.dratemex.mobile.client.android.player.listeners;

import com.dratemex.mobile.client.android.analytics.TelemetryListener;
import com.dratemex.mobile.client.android.analytics.events.player.TelemetryEvent;
import com.dratemex.mobile.client.android.mediaitemprovider.api.VideoAPITelemetryListener;

/**
 * Every kind of player callback in one listener; {@code VDMSPlayer.addVDMSPlayerListener} registers
 * it for each kind. {@link Base} ignores them all, for subclasses that want a few.
 */
public interface VDMSPlayerListener extends PlaybackEventListener, QoSEventListener,
        PlaybackPlayTimeChangedListener, PlaybackPerformanceListener, ClosedCaptionsEventListener,
        CueListener, MultiAudioLanguageListener, MultiAudioTrackListener, VideoTrackListener,
        TelemetryListener, VideoAPITelemetryListener, VideoFrameMetadataListener {

    class Base implements VDMSPlayerListener {
        @Override
        public void onEvent(TelemetryEvent event) {
        }
    }
}
