/*
 * Routes every telemetry event to a per-type collector method through the event itself, so an
 * implementer overrides only the few types it cares about. onEvent hands this listener to the
 * event's processTelemetryEvent, which chooses the overload to call. Every overload here is an
 * empty default, so a class implementing this interface compiles without writing any of them.
 * Because it also extends TelemetryListener, it can be registered wherever a telemetry listener is
 * taken.
 */
package com.dratemex.mobile.client.android.om;

import androidx.annotation.NonNull;

import com.dratemex.mobile.client.android.analytics.events.AdStartEvent;
import com.dratemex.mobile.client.android.analytics.events.cast.CastConnectionEvent;
import com.dratemex.mobile.client.android.analytics.events.cast.CastInfoEvent;
import com.dratemex.mobile.client.android.analytics.events.cast.CastWarnEvent;
import com.dratemex.mobile.client.android.analytics.events.corevideo.PlaybackStateChangedEvent;
import com.dratemex.mobile.client.android.analytics.events.playerui.AudioStreamLanguageChangeEvent;
import com.dratemex.mobile.client.android.analytics.events.playerui.CaptionsLanguageChangedEvent;
import com.dratemex.mobile.client.android.analytics.events.playerui.CaptionsSettingsDeepLinkTapEvent;
import com.dratemex.mobile.client.android.analytics.events.playerui.CaptionsStyleChangedEvent;
import com.dratemex.mobile.client.android.analytics.events.playerui.CaptionsToggleEvent;
import com.dratemex.mobile.client.android.analytics.events.playerui.ChromeToggleEvent;
import com.dratemex.mobile.client.android.analytics.events.playerui.ExperienceUpdateEvent;
import com.dratemex.mobile.client.android.analytics.events.playerui.FullScreenToggleEvent;
import com.dratemex.mobile.client.android.analytics.events.playerui.PlayPauseTapEvent;
import com.dratemex.mobile.client.android.analytics.events.playerui.PlaybackScrubEvent;
import com.dratemex.mobile.client.android.analytics.events.playerui.PlaybackSkipEvent;
import com.dratemex.mobile.client.android.analytics.events.playerui.VolumeChangeEvent;
import com.dratemex.mobile.client.android.analytics.events.playerui.VolumeTapEvent;
import com.dratemex.mobile.client.android.analytics.TelemetryListener;
import com.dratemex.mobile.client.android.analytics.events.player.*;

/**
 * A telemetry listener that dispatches each event to its typed collector method; every method
 * does nothing unless overridden.
 */
public interface CollectorTelemetryListener extends TelemetryListener, AnalyticsCollector {

    /**
     * If an implementer overrides onEvent, this routing is replaced, and the typed methods below
     * are no longer reached through it.
     */
    @Override
    default void onEvent(@NonNull TelemetryEvent event) {
        event.processTelemetryEvent(this);
    }

    /**
     * An overload added to AnalyticsCollector without a matching default here has to be written by
     * every implementer of this interface.
     */
    @Override
    default void processTelemetryEvent(AdStartEvent event) {
    }

    @Override
    default void processTelemetryEvent(CastConnectionEvent event) {
    }

    @Override
    default void processTelemetryEvent(CastInfoEvent event) {
    }

    @Override
    default void processTelemetryEvent(CastWarnEvent event) {
    }

    /**
     * Each default ignores its event, so an event type that no implementer overrides is dropped
     * without any report.
     */
    @Override
    default void processTelemetryEvent(PlaybackStateChangedEvent event) {
    }

    /**
     * From here the overloads take the player event types that arrive through the wildcard import.
     */
    @Override
    default void processTelemetryEvent(AdBreakEvent event) {
    }

    @Override
    default void processTelemetryEvent(AdCompleteTelemetryEvent event) {
    }

    @Override
    default void processTelemetryEvent(AdMoreInfoButtonTapEvent event) {
    }

    @Override
    default void processTelemetryEvent(AdSkipButtonTapEvent event) {
    }

    @Override
    default void processTelemetryEvent(AdSourceSubmittedInfoTelemetryEvent event) {
    }

    @Override
    default void processTelemetryEvent(BufferFinishEvent event) {
    }

    @Override
    default void processTelemetryEvent(BufferStartEvent event) {
    }

    @Override
    default void processTelemetryEvent(ClearVideoSurfaceEvent event) {
    }

    @Override
    default void processTelemetryEvent(ContainerLayoutChangedEvent event) {
    }

    @Override
    default void processTelemetryEvent(ContainerViewChangedEvent event) {
    }

    @Override
    default void processTelemetryEvent(ContentChangedEvent event) {
    }

    @Override
    default void processTelemetryEvent(ExtraCommonParamsEvent event) {
    }

    @Override
    default void processTelemetryEvent(FirstFrameRenderedEvent event) {
    }

    @Override
    default void processTelemetryEvent(LiveInStreamBreakItemCreatedEvent event) {
    }

    @Override
    default void processTelemetryEvent(LiveInStreamBreakItemEndedEvent event) {
    }

    @Override
    default void processTelemetryEvent(LiveInStreamBreakItemStartedEvent event) {
    }

    @Override
    default void processTelemetryEvent(MetadataCueEvent event) {
    }

    @Override
    default void processTelemetryEvent(NetworkRequestEvent event) {
    }

    @Override
    default void processTelemetryEvent(NotInPopoutEvent event) {
    }

    @Override
    default void processTelemetryEvent(OMDisabledEvent event) {
    }

    @Override
    default void processTelemetryEvent(OPSSAdsDebugEvent event) {
    }

    @Override
    default void processTelemetryEvent(OPSSDebugEventOM event) {
    }

    @Override
    default void processTelemetryEvent(PauseRequestedEvent event) {
    }

    @Override
    default void processTelemetryEvent(PlayRequestedEvent event) {
    }

    @Override
    default void processTelemetryEvent(PlayerInitializedEvent event) {
    }

    @Override
    default void processTelemetryEvent(PlayerLoadedEvent event) {
    }

    @Override
    default void processTelemetryEvent(PlayerReleasedEvent event) {
    }

    @Override
    default void processTelemetryEvent(PlayerRequestedEvent event) {
    }

    @Override
    default void processTelemetryEvent(PlayerSizeAvailableEvent event) {
    }

    @Override
    default void processTelemetryEvent(PlayingEvent event) {
    }

    @Override
    default void processTelemetryEvent(PopoutBeginEvent event) {
    }

    @Override
    default void processTelemetryEvent(ScreenModeUpdateEvent event) {
    }

    @Override
    default void processTelemetryEvent(SeekCompletedEvent event) {
    }

    @Override
    default void processTelemetryEvent(SeekRequestedEvent event) {
    }

    @Override
    default void processTelemetryEvent(SurfaceChangedEvent event) {
    }

    @Override
    default void processTelemetryEvent(SyncDebugInfoEvent event) {
    }

    @Override
    default void processTelemetryEvent(VideoAbrEvent event) {
    }

    @Override
    default void processTelemetryEvent(VideoAnnotationClickEvent event) {
    }

    @Override
    default void processTelemetryEvent(VideoAnnotationDisplayEvent event) {
    }

    @Override
    default void processTelemetryEvent(VideoAnnotationDoneEvent event) {
    }

    @Override
    default void processTelemetryEvent(VideoAnnotationEnterEvent event) {
    }

    @Override
    default void processTelemetryEvent(VideoAnnotationErrorEvent event) {
    }

    @Override
    default void processTelemetryEvent(VideoAnnotationExitEvent event) {
    }

    @Override
    default void processTelemetryEvent(VideoAnnotationInitEvent event) {
    }

    @Override
    default void processTelemetryEvent(VideoAnnotationLoadEvent event) {
    }

    @Override
    default void processTelemetryEvent(VideoAnnotationReadyEvent event) {
    }

    @Override
    default void processTelemetryEvent(VideoAnnotationWebViewCreatedEvent event) {
    }

    @Override
    default void processTelemetryEvent(VideoApiEvent event) {
    }

    @Override
    default void processTelemetryEvent(VideoBitrateChangedEvent event) {
    }

    @Override
    default void processTelemetryEvent(VideoCompletedEvent event) {
    }

    @Override
    default void processTelemetryEvent(VideoErrorEvent event) {
    }

    @Override
    default void processTelemetryEvent(VideoIncompleteEvent event) {
    }

    @Override
    default void processTelemetryEvent(VideoIncompleteWithBreakItemEvent event) {
    }

    @Override
    default void processTelemetryEvent(VideoPreparedEvent event) {
    }

    @Override
    default void processTelemetryEvent(VideoPreparingEvent event) {
    }

    @Override
    default void processTelemetryEvent(VideoProgressEvent event) {
    }

    @Override
    default void processTelemetryEvent(VideoStalledEvent event) {
    }

    @Override
    default void processTelemetryEvent(VideoStartedEvent event) {
    }

    @Override
    default void processTelemetryEvent(VideoSyncEvent event) {
    }

    @Override
    default void processTelemetryEvent(VolumeChangedEvent event) {
    }

    /**
     * The remaining overloads take player UI events, each imported by name.
     */
    @Override
    default void processTelemetryEvent(AudioStreamLanguageChangeEvent event) {
    }

    @Override
    default void processTelemetryEvent(CaptionsLanguageChangedEvent event) {
    }

    @Override
    default void processTelemetryEvent(CaptionsSettingsDeepLinkTapEvent event) {
    }

    @Override
    default void processTelemetryEvent(CaptionsStyleChangedEvent event) {
    }

    @Override
    default void processTelemetryEvent(CaptionsToggleEvent event) {
    }

    @Override
    default void processTelemetryEvent(ChromeToggleEvent event) {
    }

    @Override
    default void processTelemetryEvent(ExperienceUpdateEvent event) {
    }

    @Override
    default void processTelemetryEvent(FullScreenToggleEvent event) {
    }

    @Override
    default void processTelemetryEvent(PlayPauseTapEvent event) {
    }

    @Override
    default void processTelemetryEvent(PlaybackScrubEvent event) {
    }

    @Override
    default void processTelemetryEvent(PlaybackSkipEvent event) {
    }

    @Override
    default void processTelemetryEvent(VolumeChangeEvent event) {
    }

    @Override
    default void processTelemetryEvent(VolumeTapEvent event) {
    }

}
