/*
 * Receives every kind of telemetry event through one overloaded method, with one overload per
 * concrete event class. Each event class shown calls collector.processTelemetryEvent(this) from
 * its own processTelemetryEvent(AnalyticsCollector). There `this` has the event's concrete static
 * type, so the compiler picks the matching overload, and the collector gets a typed event without
 * instanceof checks or casts. Adding an event class means adding an overload here and implementing
 * it in every collector. The interface holds no state and sets no call order; which events arrive,
 * and when, depends on the code that dispatches them.
 */
package com.dratemex.mobile.client.android.analytics.events.player;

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

import org.jetbrains.annotations.NotNull;

/**
 * Overloads are chosen at compile time from the argument's static type. Code that holds only a
 * base-type reference therefore dispatches through event.processTelemetryEvent(collector) instead
 * of calling these methods directly. A bare null argument does not compile, because it matches
 * many overloads.
 */
public interface AnalyticsCollector {

    /**
     * The first five overloads take events from the ad, cast and core-video packages. The rest, up
     * to the player-UI block, take player events from this package.
     */
    void processTelemetryEvent(final AdStartEvent event);

    void processTelemetryEvent(CastConnectionEvent event);

    void processTelemetryEvent(CastInfoEvent event);

    void processTelemetryEvent(CastWarnEvent event);

    void processTelemetryEvent(@NotNull final PlaybackStateChangedEvent event);

    /**
     * The qualified name refers to the AdBreakEvent in this same package, the type the simple name
     * would also resolve to here.
     */
    void processTelemetryEvent(final com.dratemex.mobile.client.android.analytics
                                   .events.player.AdBreakEvent event);

    void processTelemetryEvent(final AdCompleteTelemetryEvent event);

    void processTelemetryEvent(final AdMoreInfoButtonTapEvent event);

    void processTelemetryEvent(final AdSkipButtonTapEvent event);

    void processTelemetryEvent(final AdSourceSubmittedInfoTelemetryEvent event);

    void processTelemetryEvent(final BufferFinishEvent event);

    void processTelemetryEvent(final BufferStartEvent event);

    void processTelemetryEvent(final ClearVideoSurfaceEvent event);

    void processTelemetryEvent(final ContainerLayoutChangedEvent event);

    void processTelemetryEvent(final ContainerViewChangedEvent event);

    void processTelemetryEvent(final ContentChangedEvent event);

    void processTelemetryEvent(final ExtraCommonParamsEvent event);

    void processTelemetryEvent(final FirstFrameRenderedEvent event);

    /**
     * The three live in-stream break item overloads take subclasses of
     * AbstractLiveInStreamBreakItemEvent. That base class has no overload of its own, so each
     * subclass dispatches to its exact type here.
     */
    void processTelemetryEvent(final LiveInStreamBreakItemCreatedEvent event);

    void processTelemetryEvent(final LiveInStreamBreakItemEndedEvent event);

    void processTelemetryEvent(final LiveInStreamBreakItemStartedEvent event);

    void processTelemetryEvent(final MetadataCueEvent event);

    void processTelemetryEvent(final NetworkRequestEvent event);

    void processTelemetryEvent(final NotInPopoutEvent event);

    void processTelemetryEvent(final OMDisabledEvent event);

    void processTelemetryEvent(final OPSSAdsDebugEvent event);

    /**
     * OPSSDebugEventOM keeps its reference data and forwarded text in private getters, so an
     * implementation can reach them only through its toString.
     */
    void processTelemetryEvent(final OPSSDebugEventOM event);

    /**
     * The pause, play and player lifecycle events each carry a single long time value; only the
     * pause event also carries the media and break items.
     */
    void processTelemetryEvent(final PauseRequestedEvent event);

    void processTelemetryEvent(final PlayRequestedEvent event);

    void processTelemetryEvent(final PlayerInitializedEvent event);

    void processTelemetryEvent(final PlayerLoadedEvent event);

    void processTelemetryEvent(final PlayerReleasedEvent event);

    void processTelemetryEvent(final PlayerRequestedEvent event);

    void processTelemetryEvent(final PlayerSizeAvailableEvent event);

    void processTelemetryEvent(final PlayingEvent event);

    void processTelemetryEvent(final PopoutBeginEvent event);

    void processTelemetryEvent(final ScreenModeUpdateEvent event);

    void processTelemetryEvent(final SeekCompletedEvent event);

    void processTelemetryEvent(final SeekRequestedEvent event);

    void processTelemetryEvent(final SurfaceChangedEvent event);

    void processTelemetryEvent(final SyncDebugInfoEvent event);

    void processTelemetryEvent(final VideoAbrEvent event);

    void processTelemetryEvent(final VideoAnnotationClickEvent event);

    void processTelemetryEvent(final VideoAnnotationDisplayEvent event);

    void processTelemetryEvent(final VideoAnnotationDoneEvent event);

    void processTelemetryEvent(final VideoAnnotationEnterEvent event);

    void processTelemetryEvent(final VideoAnnotationErrorEvent event);

    void processTelemetryEvent(final VideoAnnotationExitEvent event);

    void processTelemetryEvent(final VideoAnnotationInitEvent event);

    void processTelemetryEvent(final VideoAnnotationLoadEvent event);

    void processTelemetryEvent(final VideoAnnotationReadyEvent event);

    void processTelemetryEvent(final VideoAnnotationWebViewCreatedEvent event);

    void processTelemetryEvent(final VideoApiEvent event);

    void processTelemetryEvent(final VideoBitrateChangedEvent event);

    void processTelemetryEvent(final VideoCompletedEvent event);

    void processTelemetryEvent(final VideoErrorEvent event);

    void processTelemetryEvent(final VideoIncompleteEvent event);

    /**
     * VideoIncompleteWithBreakItemEvent has its own overload, separate from VideoIncompleteEvent,
     * so each event class reaches a distinct method.
     */
    void processTelemetryEvent(final VideoIncompleteWithBreakItemEvent event);

    void processTelemetryEvent(final VideoPreparedEvent event);

    void processTelemetryEvent(final VideoPreparingEvent event);

    void processTelemetryEvent(final VideoProgressEvent event);

    void processTelemetryEvent(final VideoStalledEvent event);

    void processTelemetryEvent(final VideoStartedEvent event);

    void processTelemetryEvent(final VideoSyncEvent event);

    void processTelemetryEvent(final VolumeChangedEvent event);

    /**
     * From here to the end, the overloads take player-UI events from the playerui package, such as
     * caption, volume, full-screen and scrub interactions.
     */
    void processTelemetryEvent(AudioStreamLanguageChangeEvent event);

    void processTelemetryEvent(CaptionsLanguageChangedEvent event);

    void processTelemetryEvent(CaptionsSettingsDeepLinkTapEvent event);

    void processTelemetryEvent(CaptionsStyleChangedEvent event);

    void processTelemetryEvent(CaptionsToggleEvent event);

    void processTelemetryEvent(ChromeToggleEvent event);

    void processTelemetryEvent(ExperienceUpdateEvent event);

    void processTelemetryEvent(FullScreenToggleEvent event);

    void processTelemetryEvent(PlayPauseTapEvent event);

    void processTelemetryEvent(PlaybackScrubEvent event);

    void processTelemetryEvent(PlaybackSkipEvent event);

    void processTelemetryEvent(VolumeChangeEvent event);

    void processTelemetryEvent(VolumeTapEvent event);
}
