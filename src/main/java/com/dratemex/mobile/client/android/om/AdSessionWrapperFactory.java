/*
 * Connects player telemetry to Open Measurement ad sessions for live in-stream break items. The
 * constructor registers an inner listener on the player. A break-item-created event builds a
 * wrapper through the OMFactory and stores it in an insertion-ordered map keyed by the item's long
 * id. The matching started event takes that wrapper out of the map, loads it and starts it against
 * the most recently reported container view and layout, and any wrapper created before it is
 * released as stale. Player release or an OM-disabled event unregisters the listener and releases
 * every pending wrapper, while the BATS logger field is replaced per event and used to post
 * warnings back through the player.
 */
package com.dratemex.mobile.client.android.om;

import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.dratemex.mobile.client.android.analytics.TelemetryListener;
import com.dratemex.mobile.client.android.analytics.events.AdStartEvent;
import com.dratemex.mobile.client.android.analytics.events.corevideo.PlaybackStateChangedEvent;
import com.dratemex.mobile.client.android.analytics.events.player.AbstractLiveInStreamBreakItemEvent;
import com.dratemex.mobile.client.android.analytics.events.player.AdBreakEvent;
import com.dratemex.mobile.client.android.analytics.events.player.AdCompleteTelemetryEvent;
import com.dratemex.mobile.client.android.analytics.events.player.AdMoreInfoButtonTapEvent;
import com.dratemex.mobile.client.android.analytics.events.player.AdSourceSubmittedInfoTelemetryEvent;
import com.dratemex.mobile.client.android.analytics.events.player.BufferFinishEvent;
import com.dratemex.mobile.client.android.analytics.events.player.BufferStartEvent;
import com.dratemex.mobile.client.android.analytics.events.player.ClearVideoSurfaceEvent;
import com.dratemex.mobile.client.android.analytics.events.player.ContainerLayoutChangedEvent;
import com.dratemex.mobile.client.android.analytics.events.player.ContainerViewChangedEvent;
import com.dratemex.mobile.client.android.analytics.events.player.ContentChangedEvent;
import com.dratemex.mobile.client.android.analytics.events.player.EventSourceType;
import com.dratemex.mobile.client.android.analytics.events.player.ExtraCommonParamsEvent;
import com.dratemex.mobile.client.android.analytics.events.player.FirstFrameRenderedEvent;
import com.dratemex.mobile.client.android.analytics.events.player.LiveInStreamBreakItemCreatedEvent;
import com.dratemex.mobile.client.android.analytics.events.player.LiveInStreamBreakItemEndedEvent;
import com.dratemex.mobile.client.android.analytics.events.player.LiveInStreamBreakItemStartedEvent;
import com.dratemex.mobile.client.android.analytics.events.player.MetadataCueEvent;
import com.dratemex.mobile.client.android.analytics.events.player.NetworkRequestEvent;
import com.dratemex.mobile.client.android.analytics.events.player.NotInPopoutEvent;
import com.dratemex.mobile.client.android.analytics.events.player.OMDisabledEvent;
import com.dratemex.mobile.client.android.analytics.events.player.OPSSAdsDebugEvent;
import com.dratemex.mobile.client.android.analytics.events.player.OPSSDebugEventOM;
import com.dratemex.mobile.client.android.analytics.events.player.PauseRequestedEvent;
import com.dratemex.mobile.client.android.analytics.events.player.PlayRequestedEvent;
import com.dratemex.mobile.client.android.analytics.events.player.PlayerInitializedEvent;
import com.dratemex.mobile.client.android.analytics.events.player.PlayerLoadedEvent;
import com.dratemex.mobile.client.android.analytics.events.player.PlayerReleasedEvent;
import com.dratemex.mobile.client.android.analytics.events.player.PlayerRequestedEvent;
import com.dratemex.mobile.client.android.analytics.events.player.PlayerSizeAvailableEvent;
import com.dratemex.mobile.client.android.analytics.events.player.PlayingEvent;
import com.dratemex.mobile.client.android.analytics.events.player.PopoutBeginEvent;
import com.dratemex.mobile.client.android.analytics.events.player.SeekCompletedEvent;
import com.dratemex.mobile.client.android.analytics.events.player.SeekRequestedEvent;
import com.dratemex.mobile.client.android.analytics.events.player.SurfaceChangedEvent;
import com.dratemex.mobile.client.android.analytics.events.player.SyncDebugInfoEvent;
import com.dratemex.mobile.client.android.analytics.events.player.TelemetryEvent;
import com.dratemex.mobile.client.android.analytics.events.player.VideoAbrEvent;
import com.dratemex.mobile.client.android.analytics.events.player.VideoApiEvent;
import com.dratemex.mobile.client.android.analytics.events.player.VideoBitrateChangedEvent;
import com.dratemex.mobile.client.android.analytics.events.player.VideoCompletedEvent;
import com.dratemex.mobile.client.android.analytics.events.player.VideoErrorEvent;
import com.dratemex.mobile.client.android.analytics.events.player.VideoIncompleteEvent;
import com.dratemex.mobile.client.android.analytics.events.player.VideoIncompleteWithBreakItemEvent;
import com.dratemex.mobile.client.android.analytics.events.player.VideoPreparedEvent;
import com.dratemex.mobile.client.android.analytics.events.player.VideoPreparingEvent;
import com.dratemex.mobile.client.android.analytics.events.player.VideoProgressEvent;
import com.dratemex.mobile.client.android.analytics.events.player.VideoStalledEvent;
import com.dratemex.mobile.client.android.analytics.events.player.VideoStartedEvent;
import com.dratemex.mobile.client.android.analytics.events.player.VideoSyncEvent;
import com.dratemex.mobile.client.android.analytics.events.player.VideoWarnEvent;
import com.dratemex.mobile.client.android.analytics.events.player.VolumeChangedEvent;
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
import com.dratemex.mobile.client.android.mediaitemprovider.data.LiveInStreamBreakItem;
import com.dratemex.mobile.client.android.mediaitemprovider.data.OMCustomReferenceData;
import com.dratemex.mobile.client.android.om.common.OMFactory;
import com.dratemex.mobile.client.android.player.VDMSPlayer;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.NoSuchElementException;

/**
 * Create an instance of this class to automatically integrate Open Measurement SDK support
 * into your app for in-stream, LIVE, ad breaks.
 * <p>
 * See {@link #createAdSessionWrapperFactory(VDMSPlayer, View)}
 */

public class AdSessionWrapperFactory implements CollectorTelemetryListener {
    private static final String TAG = "AdSessionWrapperFactory";

    /**
     * This is a soft limit that only triggers a warning in createAndLoadWrapper, and no wrapper is
     * ever evicted. With 5 wrappers already pending, creating a sixth makes the size 6, which is
     * greater than 5, so the warning is logged and all 6 stay.
     */
    private static final int MAX_PENDING_AD_SESSION_WRAPPERS = 5;

    /**
     * Registered once on the player by the constructor. Only the handlers above the forwarding
     * block change factory state; every later override defers to the interface default.
     */
    public class WrapperTelemetryListener implements CollectorTelemetryListener {

        @Override
        public void onEvent(@NonNull final TelemetryEvent event) {
            // The whole handling path is wrapped, main-thread check included, so any exception
            // thrown while handling an event is reported here instead of propagating back into the
            // player's telemetry dispatch.
            try {
                // Checked before the event is handed on, because the pending map and the cached
                // view, layout and logger fields have no locking and the handlers rely on running
                // on the main thread.
                mainThreadAsserter.assertMainThread();
                CollectorTelemetryListener.super.onEvent(event);
            } catch (Exception exception) {

                // A fresh logger without reference data is built before reporting, because the one
                // left by an earlier event may still be null or may belong to a different break
                // item. logException then posts through it.
                batsLogger = omFactory.createBatsLogger(player, null);
                logException(exception, event.toString());
            }
        }

        /**
         * Each created event first replaces batsLogger with one tied to this break's reference
         * data, so warnings raised in createAndLoadWrapper carry that context.
         * createAndLoadWrapper also needs batsLogger set, because it reads it without a null
         * check.
         */
        @Override
        public void processTelemetryEvent(@NonNull final LiveInStreamBreakItemCreatedEvent event) {
            batsLogger = omFactory.createBatsLogger(player, event.getOMCustomReferenceData());
            createAndLoadWrapper(event);
        }

        @Override
        public void processTelemetryEvent(@NonNull final LiveInStreamBreakItemStartedEvent event) {
            batsLogger = omFactory.createBatsLogger(player, event.getOMCustomReferenceData());
            // This must be the same key createAndLoadWrapper stored under, which is the item's
            // long id.
            final Long id = event.getLiveInStreamBreakItem().getLongId();
            // A started event with no earlier created event still gets a wrapper. The wrapper is
            // built now, logged as a late creation, and appended as the newest map entry, so every
            // wrapper already pending is ahead of it and will be pruned by the loop below.
            if (!pendingWrappers.containsKey(id)) {
                Log.w(TAG, "late creation of " + event.getLiveInStreamBreakItem());
                // A warning event is posted only when the logger has a player to post through. The
                // Android log line above is written either way.
                if (batsLogger.player != null) {
                    final VideoWarnEvent warnEvent = new VideoWarnEvent(OMBatsErrorUtil.OM_WARN_CODE.toString(),
                            OMBatsErrorUtil.LATE_CREATION_FOR_ID.toString() + " id: " + id, EventSourceType.OM_AD_SRC,
                            batsLogger.sessionProvider.getSession());
                    batsLogger.player.logEvent(warnEvent);
                }
                createAndLoadWrapper(event);
            }

            // walk the wrappers in creation order, removing each one until we find ours;
            // every older wrapper passed on the way is stale and gets released
            for (final Iterator<Map.Entry<Long, OMAdSessionWrapper>> iterator = pendingWrappers.entrySet().iterator(); iterator.hasNext(); ) {
                final Map.Entry<Long, OMAdSessionWrapper> next = iterator.next();
                final long uid = next.getKey();
                // Removal happens before the id check, so the matched wrapper also leaves the map.
                // From then on, releaseWrappers no longer sees it.
                iterator.remove();
                // id is unboxed from Long for this comparison with the primitive uid.
                if (id == uid) {
                    final OMAdSessionWrapper wrapper = next.getValue();
                    try {
                        // onLoaded has to run before onStart. If it throws
                        // EmptyVerificationScriptResourcesException, the wrapper has already been
                        // removed from the map and is not started.
                        wrapper.onLoaded();
                    } catch (EmptyVerificationScriptResourcesException e) {
                        // bail out and don't attempt to start
                        return;
                    }
                    // Passes the view and layout cached from the latest container events. The
                    // layout argument is null if no ContainerLayoutChangedEvent has arrived yet.
                    wrapper.onStart(event, view, containerLayoutEvent);
                    // Returning here stops the walk, so wrappers created after this one stay
                    // pending for their own started events.
                    return;
                }
                // stale wrapper -- release it
                next.getValue().release();
                Log.w(TAG, "pruning unused OMAdSessionWrapper: " + uid);
                if (batsLogger.player != null) {
                    final VideoWarnEvent warnEvent = new VideoWarnEvent(OMBatsErrorUtil.OM_WARN_CODE.toString(),
                            OMBatsErrorUtil.AD_SESSION_WRAPPER_FACTORY_PRUNED_UNUSED_WRAPPER.toString() + " id: "
                            + uid, EventSourceType.OM_AD_SRC, batsLogger.sessionProvider.getSession());
                    batsLogger.player.logEvent(warnEvent);
                }
            }
            // Reached only when the loop has emptied the map without a match, by which point every
            // wrapper it passed has already been released. The exception goes back to whatever
            // invoked this handler.
            throw new NoSuchElementException("did not find id=" + id + "in pendingAdSessionWrappers");
        }

        @Override
        public void processTelemetryEvent(@NonNull final PlayerReleasedEvent event) {
            // releaseWrappers also unregisters this listener, so no further events are handled by
            // this factory once the player is released.
            releaseWrappers();
        }

        @Override
        public void processTelemetryEvent(@NonNull final ContainerViewChangedEvent containerViewChangedEvent) {
            // Only wrappers started after this point see the new view, because the field is read
            // at the moment onStart is called.
            view = containerViewChangedEvent.getView();
        }

        @Override
        public void processTelemetryEvent(@NonNull final ContainerLayoutChangedEvent containerLayoutChangedEvent) {
            // The whole event is cached and handed to onStart. Until the first such event arrives,
            // the field stays null.
            containerLayoutEvent = containerLayoutChangedEvent;
        }

        @Override
        public void processTelemetryEvent(@NonNull OMDisabledEvent omDisabledEvent) {
            // Same teardown as player release: the listener is removed and all pending wrappers
            // are released, so later created or started events never reach this factory.
            releaseWrappers();
        }

        // everything not in the list above is forwarded to the default handling

        @Override
        public void processTelemetryEvent(@NonNull AdStartEvent event) {
            // This override and every one after it add no factory-specific behaviour; each simply
            // defers to the CollectorTelemetryListener default.
            CollectorTelemetryListener.super.processTelemetryEvent(event);
        }

        @Override
        public void processTelemetryEvent(@NonNull PlaybackStateChangedEvent event) {
            CollectorTelemetryListener.super.processTelemetryEvent(event);
        }

        @Override
        public void processTelemetryEvent(@NonNull AdBreakEvent event) {
            CollectorTelemetryListener.super.processTelemetryEvent(event);
        }

        @Override
        public void processTelemetryEvent(@NonNull AdCompleteTelemetryEvent event) {
            CollectorTelemetryListener.super.processTelemetryEvent(event);
        }

        @Override
        public void processTelemetryEvent(@NonNull AdMoreInfoButtonTapEvent event) {
            CollectorTelemetryListener.super.processTelemetryEvent(event);
        }

        @Override
        public void processTelemetryEvent(@NonNull AdSourceSubmittedInfoTelemetryEvent event) {
            CollectorTelemetryListener.super.processTelemetryEvent(event);
        }

        @Override
        public void processTelemetryEvent(@NonNull BufferFinishEvent event) {
            CollectorTelemetryListener.super.processTelemetryEvent(event);
        }

        @Override
        public void processTelemetryEvent(@NonNull BufferStartEvent event) {
            CollectorTelemetryListener.super.processTelemetryEvent(event);
        }

        @Override
        public void processTelemetryEvent(@NonNull ClearVideoSurfaceEvent event) {
            CollectorTelemetryListener.super.processTelemetryEvent(event);
        }

        @Override
        public void processTelemetryEvent(@NonNull ContentChangedEvent event) {
            CollectorTelemetryListener.super.processTelemetryEvent(event);
        }

        @Override
        public void processTelemetryEvent(@NonNull ExtraCommonParamsEvent event) {
            CollectorTelemetryListener.super.processTelemetryEvent(event);
        }

        @Override
        public void processTelemetryEvent(@NonNull FirstFrameRenderedEvent event) {
            CollectorTelemetryListener.super.processTelemetryEvent(event);
        }

        @Override
        public void processTelemetryEvent(@NonNull LiveInStreamBreakItemEndedEvent event) {
            // An ended break item leaves pendingWrappers untouched, because its wrapper was
            // already removed from the map when its started event was handled.
            CollectorTelemetryListener.super.processTelemetryEvent(event);
        }

        @Override
        public void processTelemetryEvent(@NonNull MetadataCueEvent event) {
            CollectorTelemetryListener.super.processTelemetryEvent(event);
        }

        @Override
        public void processTelemetryEvent(@NonNull NetworkRequestEvent event) {
            CollectorTelemetryListener.super.processTelemetryEvent(event);
        }

        @Override
        public void processTelemetryEvent(@NonNull NotInPopoutEvent event) {
            CollectorTelemetryListener.super.processTelemetryEvent(event);
        }

        @Override
        public void processTelemetryEvent(@NonNull OPSSAdsDebugEvent event) {
            CollectorTelemetryListener.super.processTelemetryEvent(event);
        }

        @Override
        public void processTelemetryEvent(@NonNull OPSSDebugEventOM event) {
            CollectorTelemetryListener.super.processTelemetryEvent(event);
        }

        @Override
        public void processTelemetryEvent(@NonNull PauseRequestedEvent event) {
            CollectorTelemetryListener.super.processTelemetryEvent(event);
        }

        @Override
        public void processTelemetryEvent(@NonNull PlayRequestedEvent event) {
            CollectorTelemetryListener.super.processTelemetryEvent(event);
        }

        @Override
        public void processTelemetryEvent(@NonNull PlayerInitializedEvent event) {
            CollectorTelemetryListener.super.processTelemetryEvent(event);
        }

        @Override
        public void processTelemetryEvent(@NonNull PlayerLoadedEvent event) {
            CollectorTelemetryListener.super.processTelemetryEvent(event);
        }

        @Override
        public void processTelemetryEvent(@NonNull PlayerRequestedEvent event) {
            CollectorTelemetryListener.super.processTelemetryEvent(event);
        }

        @Override
        public void processTelemetryEvent(@NonNull PlayerSizeAvailableEvent event) {
            CollectorTelemetryListener.super.processTelemetryEvent(event);
        }

        @Override
        public void processTelemetryEvent(@NonNull PlayingEvent event) {
            CollectorTelemetryListener.super.processTelemetryEvent(event);
        }

        @Override
        public void processTelemetryEvent(@NonNull PopoutBeginEvent event) {
            CollectorTelemetryListener.super.processTelemetryEvent(event);
        }

        @Override
        public void processTelemetryEvent(@NonNull SeekCompletedEvent event) {
            CollectorTelemetryListener.super.processTelemetryEvent(event);
        }

        @Override
        public void processTelemetryEvent(@NonNull SeekRequestedEvent event) {
            CollectorTelemetryListener.super.processTelemetryEvent(event);
        }

        @Override
        public void processTelemetryEvent(@NonNull SurfaceChangedEvent event) {
            CollectorTelemetryListener.super.processTelemetryEvent(event);
        }

        @Override
        public void processTelemetryEvent(@NonNull SyncDebugInfoEvent event) {
            CollectorTelemetryListener.super.processTelemetryEvent(event);
        }

        @Override
        public void processTelemetryEvent(@NonNull VideoAbrEvent event) {
            CollectorTelemetryListener.super.processTelemetryEvent(event);
        }

        @Override
        public void processTelemetryEvent(@NonNull VideoApiEvent event) {
            CollectorTelemetryListener.super.processTelemetryEvent(event);
        }

        @Override
        public void processTelemetryEvent(@NonNull VideoBitrateChangedEvent event) {
            CollectorTelemetryListener.super.processTelemetryEvent(event);
        }

        @Override
        public void processTelemetryEvent(@NonNull VideoCompletedEvent event) {
            CollectorTelemetryListener.super.processTelemetryEvent(event);
        }

        @Override
        public void processTelemetryEvent(@NonNull VideoErrorEvent event) {
            CollectorTelemetryListener.super.processTelemetryEvent(event);
        }

        @Override
        public void processTelemetryEvent(@NonNull VideoIncompleteEvent event) {
            CollectorTelemetryListener.super.processTelemetryEvent(event);
        }

        @Override
        public void processTelemetryEvent(@NonNull VideoIncompleteWithBreakItemEvent event) {
            CollectorTelemetryListener.super.processTelemetryEvent(event);
        }

        @Override
        public void processTelemetryEvent(@NonNull VideoPreparedEvent event) {
            CollectorTelemetryListener.super.processTelemetryEvent(event);
        }

        @Override
        public void processTelemetryEvent(@NonNull VideoPreparingEvent event) {
            CollectorTelemetryListener.super.processTelemetryEvent(event);
        }

        @Override
        public void processTelemetryEvent(@NonNull VideoProgressEvent event) {
            CollectorTelemetryListener.super.processTelemetryEvent(event);
        }

        @Override
        public void processTelemetryEvent(@NonNull VideoStalledEvent event) {
            CollectorTelemetryListener.super.processTelemetryEvent(event);
        }

        @Override
        public void processTelemetryEvent(@NonNull VideoStartedEvent event) {
            CollectorTelemetryListener.super.processTelemetryEvent(event);
        }

        @Override
        public void processTelemetryEvent(@NonNull VideoSyncEvent event) {
            CollectorTelemetryListener.super.processTelemetryEvent(event);
        }

        @Override
        public void processTelemetryEvent(@NonNull VolumeChangedEvent event) {
            CollectorTelemetryListener.super.processTelemetryEvent(event);
        }

        @Override
        public void processTelemetryEvent(@NonNull AudioStreamLanguageChangeEvent event) {
            CollectorTelemetryListener.super.processTelemetryEvent(event);
        }

        @Override
        public void processTelemetryEvent(@NonNull CaptionsLanguageChangedEvent event) {
            CollectorTelemetryListener.super.processTelemetryEvent(event);
        }

        @Override
        public void processTelemetryEvent(@NonNull CaptionsSettingsDeepLinkTapEvent event) {
            CollectorTelemetryListener.super.processTelemetryEvent(event);
        }

        @Override
        public void processTelemetryEvent(@NonNull CaptionsStyleChangedEvent event) {
            CollectorTelemetryListener.super.processTelemetryEvent(event);
        }

        @Override
        public void processTelemetryEvent(@NonNull CaptionsToggleEvent event) {
            CollectorTelemetryListener.super.processTelemetryEvent(event);
        }

        @Override
        public void processTelemetryEvent(@NonNull ChromeToggleEvent event) {
            CollectorTelemetryListener.super.processTelemetryEvent(event);
        }

        @Override
        public void processTelemetryEvent(@NonNull ExperienceUpdateEvent event) {
            CollectorTelemetryListener.super.processTelemetryEvent(event);
        }

        @Override
        public void processTelemetryEvent(@NonNull FullScreenToggleEvent event) {
            CollectorTelemetryListener.super.processTelemetryEvent(event);
        }

        @Override
        public void processTelemetryEvent(@NonNull PlayPauseTapEvent event) {
            CollectorTelemetryListener.super.processTelemetryEvent(event);
        }

        @Override
        public void processTelemetryEvent(@NonNull PlaybackScrubEvent event) {
            CollectorTelemetryListener.super.processTelemetryEvent(event);
        }

        @Override
        public void processTelemetryEvent(@NonNull PlaybackSkipEvent event) {
            CollectorTelemetryListener.super.processTelemetryEvent(event);
        }

        @Override
        public void processTelemetryEvent(@NonNull VolumeChangeEvent event) {
            CollectorTelemetryListener.super.processTelemetryEvent(event);
        }

        @Override
        public void processTelemetryEvent(@NonNull VolumeTapEvent event) {
            CollectorTelemetryListener.super.processTelemetryEvent(event);
        }
    }

    /**
     * This player is both the source of telemetry and the target that telemetryListener is added
     * to and removed from. The constructor requires it to be non-null.
     */
    @NonNull
    public final VDMSPlayer player;
    /**
     * Built by omFactory during construction. It is consulted at the start of every event in
     * onEvent.
     */
    public final MainThreadAsserter mainThreadAsserter;
    /**
     * The same instance is registered in the constructor and unregistered in releaseWrappers, so
     * it must not be swapped for another.
     */
    public final TelemetryListener telemetryListener;
    /**
     * Starts as the view passed to the constructor and is replaced by each
     * ContainerViewChangedEvent. It is public and mutable.
     */
    public View view;
    /**
     * Holds the latest container layout event and is null until one arrives.
     */
    public ContainerLayoutChangedEvent containerLayoutEvent;

    /**
     * Keys are break items' long ids, and insertion order is creation order. The started handler
     * relies on that order to treat every entry ahead of the started id as stale.
     */
    public final LinkedHashMap<Long, OMAdSessionWrapper> pendingWrappers;

    /**
     * Supplies the wrappers, the BATS loggers, the partner and the main-thread asserter.
     */
    public final OMFactory omFactory;

    /**
     * Null until a created or started event, or a handler failure, assigns it. Each of those
     * replaces it, so its reference data reflects the most recent such event.
     */
    public BATSErrorLogger batsLogger;

    /**
     * Create a new AdSessionWrapperFactory for the provided player and view objects.
     *
     * @param player The player being used by the application.
     * @param view   The view into which the player's video is rendered.
     * @return A factory for creating AdSessionWrappers for the player.
     */
    @SuppressWarnings("unused")
    public static AdSessionWrapperFactory createAdSessionWrapperFactory(final VDMSPlayer player, final View view) {
        return createAdSessionWrapperFactory(player, view, new OMFactory());
    }

    /**
     * Works like the two-argument form, except the caller supplies the OMFactory that every
     * wrapper, logger and the asserter come from.
     */
    public static AdSessionWrapperFactory createAdSessionWrapperFactory(final VDMSPlayer player, final View view, final OMFactory omFactory) {
        return new AdSessionWrapperFactory(player, view, omFactory);
    }

    public AdSessionWrapperFactory(@NonNull final VDMSPlayer player, final View view, final OMFactory omFactory) {
        this.view = view;
        this.pendingWrappers = new LinkedHashMap<>();
        this.player = player;
        this.omFactory = omFactory;
        // Kept in a field so releaseWrappers can remove exactly this instance from the player.
        this.telemetryListener = new WrapperTelemetryListener();
        this.mainThreadAsserter = omFactory.createMainThreadAsserter();
        // Registration comes last, so the listener can only receive events after every field it
        // reads has been assigned.
        player.addTelemetryListener(telemetryListener);
    }

    /**
     * Unregisters first so this factory stops reacting to later events, then releases every
     * wrapper still pending. Wrappers already taken out by a started event are not in the map and
     * are not touched.
     */
    public final void releaseWrappers() {
        player.removeTelemetryListener(telemetryListener);
        for (final OMAdSessionWrapper wrapper : pendingWrappers.values()) {
            // A failing release is logged and the loop carries on, so one bad wrapper does not
            // keep the rest from being released.
            try {
                wrapper.release();
            } catch (Exception e) {
                logException(e, "exception during wrapper release()");
            }
        }
        // Cleared after the loop rather than during it, since removing from a LinkedHashMap while
        // iterating its values view would throw ConcurrentModificationException.
        pendingWrappers.clear();
    }

    /**
     * Precondition: batsLogger is non-null, because both the duplicate branch and the size warning
     * read it without a check. The listener's created and started handlers assign it just before
     * calling in.
     */
    public final void createAndLoadWrapper(@NonNull AbstractLiveInStreamBreakItemEvent event) {
        Log.d(TAG, "in CreateAndLoadWrapper for " + event.getId());
        final OMAdSessionWrapper wrapper = omFactory.createAdSessionWrapper(omFactory.getPartner(), event, player);
        Log.d(TAG, "created AdSessionWrapper for " + event.getOMCustomReferenceData());
        final LiveInStreamBreakItem liveInStreamBreakItem = event.getLiveInStreamBreakItem();
        // put returns the wrapper previously stored under this id, if any. LinkedHashMap keeps a
        // replaced key at its original position, so the new wrapper takes over the old one's place
        // in creation order.
        final OMAdSessionWrapper previous = pendingWrappers.put(liveInStreamBreakItem.getLongId(), wrapper);
        // A second created event for the same id keeps the newer wrapper and releases the older
        // one after posting a warning that names both the reference data and the string id.
        if (null != previous) {
            final OMCustomReferenceData customReferenceData = event.getOMCustomReferenceData();
            final String duplicateId = liveInStreamBreakItem.getId();
            if (batsLogger.player != null) {
                final VideoWarnEvent warnEvent = new VideoWarnEvent(OMBatsErrorUtil.OM_WARN_CODE.toString(),
                        OMBatsErrorUtil.DUPLICATE_AD_EVENT_SESSION.toString() + " customReferenceData: "
                        + customReferenceData + " duplicateId: " + duplicateId, EventSourceType.OM_AD_SRC,
                        batsLogger.sessionProvider.getSession());
                batsLogger.player.logEvent(warnEvent);
            }
            Log.w(TAG, "PLPL duplicate ad event id=" + liveInStreamBreakItem.getId());
            previous.release();
        }
        // The check runs after the insert and does not evict anything, so the warning repeats on
        // every later creation for as long as the map stays above the limit.
        if (pendingWrappers.size() > MAX_PENDING_AD_SESSION_WRAPPERS) {
            batsLogger.logPendingAdSessionWrapperWarningSizeExceeded(pendingWrappers.size(), MAX_PENDING_AD_SESSION_WRAPPERS);
            Log.w(TAG, "pendingAdSessionWrapper size=" + pendingWrappers.size());
        }
    }

    /**
     * Posts a warning through the player when a logger with a player is available. The Android
     * error log line is written in every case.
     */
    public final void logException(Throwable throwable, String contextInfo) {
        // Read once into a local, so both null checks and the post all use the same logger even if
        // the field is reassigned.
        final BATSErrorLogger logger = batsLogger;
        if (null != logger && null != logger.player) {
            final VideoWarnEvent warnEvent = new VideoWarnEvent(OMBatsErrorUtil.OM_WARN_CODE.toString(),
                    OMBatsErrorUtil.AD_SESSION_WRAPPER_FACTORY_EXCEPTION.toString() + " throwable: " + throwable
                    + " contextInfo: " + contextInfo, EventSourceType.OM_AD_SRC, logger.sessionProvider.getSession());
            logger.player.logEvent(warnEvent);
        }
        Log.e(TAG, contextInfo, throwable);
    }

}
