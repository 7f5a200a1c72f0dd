/*
 * Tracks live DASH ad breaks and reports their lifecycle to the player's analytics. Manifest
 * refreshes reach onSourceInfoRefreshed and are passed through safePost to mainHandler together
 * with periodLoadTracker. Break items are built from ad event messages by
 * maybeCreateLiveInStreamBreakItem and held in pendingItems, keyed by event id. When playback
 * crosses into a new period, discontinuityWithPeriod ends the current break and sends stream sync
 * callbacks for ad and watch-together periods. If OM is enabled, it then promotes the matching
 * pending item to currentBreakItem and logs its start, on the main looper that assertMainThread
 * checks.
 */
package com.dratemex.mobile.client.android.player;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.metadata.emsg.EventMessage;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.dash.manifest.EventStream;
import com.google.android.exoplayer2.source.dash.manifest.Period;
import com.dratemex.mobile.client.android.HandlerExtensionsKt;
import com.dratemex.mobile.client.android.SafeRunnable;
import com.dratemex.mobile.client.android.analytics.events.player.LiveInStreamBreakItemCreatedEvent;
import com.dratemex.mobile.client.android.analytics.events.player.LiveInStreamBreakItemEndedEvent;
import com.dratemex.mobile.client.android.analytics.events.player.LiveInStreamBreakItemStartedEvent;
import com.dratemex.mobile.client.android.analytics.events.player.OMDisabledEvent;
import com.dratemex.mobile.client.android.mediaitemprovider.data.LiveInStreamBreakItem;
import com.dratemex.mobile.client.android.mediaitemprovider.data.MediaItem;
import com.dratemex.mobile.client.android.mediaitemprovider.data.Source;
import com.dratemex.mobile.client.android.player.data.StreamSyncData;
import com.dratemex.mobile.client.android.player.data.WatchTogetherEventData;
import com.dratemex.mobile.client.android.player.data.WatchTogetherEventItem;
import com.dratemex.mobile.client.android.player.listeners.PlaybackEventListener;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LiveInStreamBreakManager implements MediaSource.SourceInfoRefreshListener{
    /**
     * Static, so every manager instance posts its work through this one main-looper handler.
     */
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public final VDMSPlayerImpl player;
    /**
     * Ids of break items created recently, newest first. maybeCreateLiveInStreamBreakItem refuses
     * to recreate any id in here and trims the deque so it holds at most six ids; an id is added
     * at creation, not at start.
     */
    public Deque<Long> recentlyStartedIds = new ArrayDeque<>();
    /**
     * Break items created but not yet started, keyed by event message id. Insertion order matters
     * because starting a break removes every older entry along with the matched one.
     */
    public final Map<Long, LiveInStreamBreakItem> pendingItems = new LinkedHashMap<>();
    /**
     * Break now being shown. It is set when a period with a matching ad event begins and cleared
     * at every discontinuity after its ended event is logged.
     */
    @Nullable public LiveInStreamBreakItem currentBreakItem;
    /**
     * OM state seen on the previous check. It is null until the first check, so a disable is
     * reported only after an enabled state has been observed.
     */
    public Boolean lastOmEnabled;
    public final PeriodDiscontinuityHandler discontinuityHandler;
    public final PeriodLoadTracker periodLoadTracker;
    public final OMBatsErrorLog errorLog;
    public String uplynkOmsdkAdScheme;
    public String uplynkPreplayAdScheme;
    public PlaybackEventListener eventListener;
    public Map<String, WatchTogetherEventItem> watchTogetherItemsById = new HashMap<>();
    public Map<WatchTogetherEventItem, WatchTogetherEventData> watchTogetherDataByItem = new HashMap<>();
    /**
     * Period ids already reported as loaded by PeriodLoadTracker. A live discontinuity into one of
     * these ids is reported as rendered null stream sync data.
     */
    public List<String> possibleAdPeriodIds = new ArrayList<>();

    /**
     * The ad schemes and eventListener start null and are filled in afterwards, through the two
     * setters and the public field.
     */
    public LiveInStreamBreakManager(VDMSPlayerImpl player) {
        this.player = player;
        this.discontinuityHandler = (new PeriodDiscontinuityHandler());
        this.periodLoadTracker = (new PeriodLoadTracker());
        new AdBreakManager(player);
        this.errorLog = new OMBatsErrorLog(player);

    }

    /**
     * Throws instead of returning a flag when called off the main looper, so a call on the wrong
     * thread fails immediately. The manager argument is not read.
     */
    public static void assertMainThread(LiveInStreamBreakManager liveInStreamBreakManager) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("not on main thread");
        }
    }

    /**
     * Logs one OMDisabledEvent on a true-to-false change. For example, states true, true, false
     * log a single event on the third call, while a first call that sees false logs nothing. The
     * returned value comes from a second read of the provider.
     */
    public static boolean checkOmEnabled(LiveInStreamBreakManager liveInStreamBreakManager) {
        boolean enabled = isOmEnabledInPlayerConfig(liveInStreamBreakManager);
        if ((liveInStreamBreakManager.lastOmEnabled != null) && liveInStreamBreakManager.lastOmEnabled && !enabled) {
            liveInStreamBreakManager.player.logEvent(new OMDisabledEvent());
        }

        liveInStreamBreakManager.lastOmEnabled = enabled;
        return isOmEnabledInPlayerConfig(liveInStreamBreakManager);
    }

    /**
     * A missing omEnabledProvider counts as OM disabled.
     */
    private static boolean isOmEnabledInPlayerConfig(LiveInStreamBreakManager liveInStreamBreakManager) {
        return liveInStreamBreakManager.player.omEnabledProvider == null ? false : liveInStreamBreakManager.player.omEnabledProvider.isOMEnabled();
    }

    /**
     * Routes warnings raised by a break item into errorLog, so they become OM warn events.
     */
    public class BreakItemWarnLogger implements LiveInStreamBreakItem.LogErrorOrWarnListener {
        @Override
        public void logWarn(String message) {
            errorLog.logWarning(message);
        }
    }

    public class PeriodLoadTracker {
        public final LiveInStreamBreakManager manager = LiveInStreamBreakManager.this;

        /**
         * Reports null loaded stream sync data once per period id and remembers the id; periods
         * with an empty id are skipped. eventListener must be set before the first new period
         * arrives.
         */
        public final void trackPeriod(Period period) {
            // Each newly seen period is reported once as loaded stream sync data
            if (!TextUtils.isEmpty(period.id) && !possibleAdPeriodIds.contains(period.id)) {
                eventListener.onStreamSyncDataLoaded(null);
                possibleAdPeriodIds.add(period.id);
            }
        }
    }

    public class PeriodDiscontinuityHandler {
    }

    /**
     * The work runs later in a runnable posted to mainHandler, so a caller sees no state change
     * when this returns.
     */
    public void discontinuityWithPeriod(Period period, int reason) {
        HandlerExtensionsKt.safePost(mainHandler, new SafeRunnable() {
            @Override
            public void safeRun() {
                LiveInStreamBreakManager.assertMainThread(LiveInStreamBreakManager.this);
                if (currentBreakItem != null) {
                    player.logEvent(new LiveInStreamBreakItemEndedEvent(currentBreakItem));
                }

                // Every discontinuity closes the running break, even when the new period starts
                // another one.
                currentBreakItem = null;


                // Stream sync callbacks and break starts happen only during live playback.
                if (player.isLive()) {
                    if (period != null && !TextUtils.isEmpty(period.id)) {
                        if ( possibleAdPeriodIds.contains(period.id)) {
                            // Add onStreamSyncDataRendered(NULL) for ad break
                            eventListener.onStreamSyncDataRendered(null);
                        } else if (watchTogetherItemsById.containsKey(period.id)) {
                            // Add onStreamSyncDataRendered(StreamSyncData) with corresponding program date time/segment ts for watch together
                            WatchTogetherEventItem item = watchTogetherItemsById.get(period.id);
                            if (watchTogetherDataByItem.containsKey(item)) {
                                WatchTogetherEventData data = watchTogetherDataByItem.get(item);
                                // Watch-together periods report their program date time, segment
                                // timestamp and extra value scaled by 1000, each truncated to
                                // long; an extra of 1.5 becomes 1500.
                                eventListener.onStreamSyncDataRendered(new StreamSyncData((long)data.programDataTime, (long)data.segmentTs, (long)(data.extra * 1000.0)));
                            }
                        }
                    }

                    // Being called on every live discontinuity keeps lastOmEnabled current, so OM
                    // being switched off is reported here.
                    if (checkOmEnabled(LiveInStreamBreakManager.this) && period != null) {

                        Log.d("LiveInStreamBreakMgr", "discontinuity trying to play " + period.id + " possibleAdPeriodIdList size " + LiveInStreamBreakManager.this.possibleAdPeriodIds.size());

                        // Take the single event message of the first Uplynk OMSDK or preplay ad event stream
                        EventMessage adEventMessage = null;
                        for (EventStream eventStream : period.eventStreams) {
                            boolean isAdStream = (uplynkOmsdkAdScheme != null && uplynkOmsdkAdScheme.equals(eventStream.schemeIdUri))
                                    || (uplynkPreplayAdScheme != null && uplynkPreplayAdScheme.equals(eventStream.schemeIdUri));
                            if (!isAdStream) {
                                continue;
                            }
                            EventMessage[] events = eventStream.events;
                            // A matching stream must hold exactly one message. Any other count
                            // logs a warning with that count and yields no ad message for this
                            // period.
                            if (events.length != 1) {
                                Log.w("LiveInStreamBreakMgr", "Expected 1 eventMessage in es.events. Found: " + events.length + "es.id()=" + eventStream.id());
                                errorLog.logDashTooManyEventMessages(events.length);
                            } else {
                                EventMessage candidate = events[0];
                                boolean isAdMessage = uplynkOmsdkAdScheme == null || uplynkOmsdkAdScheme.equals(candidate.schemeIdUri)
                                        || uplynkPreplayAdScheme == null || uplynkPreplayAdScheme.equals(candidate.schemeIdUri);
                                if (isAdMessage) {
                                    adEventMessage = candidate;
                                }
                            }
                            // Only the first stream with a matching scheme is examined; later ones
                            // are ignored even when it produced no message.
                            break;
                        }

                        if (adEventMessage == null) {
                            Log.d("LiveInStreamBreakMgr", "PLPL discontinuityWithPeriod " + period.id + " reason =" + reason + " period=" + period + " no ad events found" );
                        } else {
                            Log.d("LiveInStreamBreakMgr", "PLPL discontinuity period.id=" +period.id +  " event.id=" + adEventMessage.id);

                            Log.d("LiveInStreamBreakMgr", "onDashAdMetadata for ad event.id= " + adEventMessage.id);
                                long eventId = adEventMessage.id;
                                // Items are normally created ahead of time. When none is pending,
                                // one is created now from the same message.
                                LiveInStreamBreakItem maybeBreakItem = pendingItems.get(eventId);
                                if (maybeBreakItem == null) {
                                    Log.w("LiveInStreamBreakMgr", "late creation of LiveInStreamBreakItem:" + eventId);
                                    maybeCreateLiveInStreamBreakItem(LiveInStreamBreakManager.this, adEventMessage);
                                    maybeBreakItem = pendingItems.get(eventId);
                                }

                                currentBreakItem = maybeBreakItem;
                                // Null here means creation was refused because the id is in
                                // recentlyStartedIds, so no start event is logged.
                                if (currentBreakItem == null) {
                                    Log.w("LiveInStreamBreakMgr", "We have already created BreakItem for this event id " + eventId + "earlier . Ignore " );
                                }else {
                                    // Removes entries in insertion order up to and including the
                                    // started id, which discards older breaks that never played.
                                    // With pending ids 10, 11 and 12 and event 11, entries 10 and
                                    // 11 go and 12 stays.
                                    Iterator<Map.Entry<Long, LiveInStreamBreakItem>> iterator = pendingItems.entrySet().iterator();
                                    while (iterator.hasNext()){
                                        Map.Entry<Long, LiveInStreamBreakItem> entry = iterator.next();
                                        Long key = entry.getKey();
                                        iterator.remove();
                                        if (eventId == key){
                                            break;
                                        }
                                    }
                                    Log.d("LiveInStreamBreakMgr", "Creating LiveInStreamBreakItemStartedEvent for id=" + currentBreakItem.getId());
                                    // The started event captures the player's audio level and
                                    // position at the moment the posted runnable handles the
                                    // discontinuity.
                                    LiveInStreamBreakItemStartedEvent event = new LiveInStreamBreakItemStartedEvent(currentBreakItem, player.getAudioLevel(), player.getCurrentPositionMs());
                                    player.logEvent(event);
                                }

                        }
                    }
                }
            }
        });
    }

    /**
     * Creates at most one pending item per event id. Ids already pending or among the recently
     * started ids are ignored, so repeated refreshes carrying the same event do not produce a
     * second break.
     */
    public static void maybeCreateLiveInStreamBreakItem(LiveInStreamBreakManager manager, EventMessage eventMessage) {
        long eventId = eventMessage.id;

        if (manager.pendingItems.containsKey(eventId)) {
            Log.d("LiveInStreamBreakMgr", "PLPL maybeCreateLiveInStreamBreakItem: Pending already contains eventMessage.id=" + eventId);
        } else {
            Log.d("LiveInStreamBreakMgr", "PLPL maybeCreateLiveInStreamBreakItem: Creating since Pending does NOT contain eventMessage.id=" + eventId);

            if (manager.recentlyStartedIds.contains(eventId)) {
                Log.d("LiveInStreamBreakMgr", "PLPL whoops-not creating since recentlyStartedIDs contains(id)"  );
            } else {
                MediaItem mediaItem = manager.player.getCurrentMediaItem();
                Source source = mediaItem != null ? mediaItem.getSource() : null;
                Map<String, String> clickUrls = new HashMap<String, String>();
                // The message payload is decoded as UTF-8 text before being handed to the item,
                // which parses it in the background.
                String data = new String(eventMessage.messageData, StandardCharsets.UTF_8);
                String schemeIdUri = eventMessage.schemeIdUri;
                LiveInStreamBreakItem uplynkLiveInStreamBreakItem =
                        new LiveInStreamBreakItem(clickUrls, null, eventMessage.durationMs, "ad", source, eventId, data, schemeIdUri, manager.uplynkOmsdkAdScheme, manager.uplynkPreplayAdScheme);
                Log.d("LiveInStreamBreakMgr", "created eventMessage.durationMs=" + eventMessage.durationMs
                        + "duration() (float)=" + uplynkLiveInStreamBreakItem.getDuration());
                uplynkLiveInStreamBreakItem.setLogErrorOrWarnListener(manager.new BreakItemWarnLogger());
                uplynkLiveInStreamBreakItem.startParsingMessageDataInBackground();

                if (mediaItem != null) {
                    uplynkLiveInStreamBreakItem.setCurrentMediaItem(mediaItem);
                }

                // A replaced earlier item for the same id is reported as a duplicate warning.
                LiveInStreamBreakItem oldPendingBreakForIdentialEvent = manager.pendingItems.put(eventId, uplynkLiveInStreamBreakItem);
                if (oldPendingBreakForIdentialEvent != null) {
                    manager.errorLog.logDuplicateEventIdInLiveInStreamBreakManager(eventId);
                    Log.d("LiveInStreamBreakMgr", "duplicate LiveInStreamBreakItem detected. Id=" + eventId);
                }

                Log.d("LiveInStreamBreakMgr", "Creating liveInStreamBreakItemCreatedEventFor id=" + String.valueOf(uplynkLiveInStreamBreakItem.getId()));
                // Caps the history at six ids. After ids 1 to 6 the deque is 6,5,4,3,2,1; creating
                // 7 drops 1 and leaves 7,6,5,4,3,2.
                if (manager.recentlyStartedIds.size() > 5) {
                    manager.recentlyStartedIds.removeLast();
                }
                manager.recentlyStartedIds.addFirst(eventId);
                LiveInStreamBreakItemCreatedEvent liveInStreamBreakItemCreatedEvent = new LiveInStreamBreakItemCreatedEvent(uplynkLiveInStreamBreakItem);
                manager.player.logEvent(liveInStreamBreakItemCreatedEvent);
            }
        }
    }


    @Override
    public void onSourceInfoRefreshed(MediaSource source, Timeline timeline, @Nullable Object manifest) {
        HandlerExtensionsKt.safePost(mainHandler, new SourceInfoRefreshRunnable(periodLoadTracker, source, timeline, manifest));
    }

    /**
     * Compared with event stream and message schemeIdUri values. While both schemes are null, no
     * event stream is treated as an ad stream.
     */
    public void setUplynkOmsdkAdScheme(String uplynkOmsdkAdScheme) {
        this.uplynkOmsdkAdScheme = uplynkOmsdkAdScheme;
    }

    public void setUplynkPreplayAdScheme(String uplynkPreplayAdScheme) {
        this.uplynkPreplayAdScheme = uplynkPreplayAdScheme;
    }

}
