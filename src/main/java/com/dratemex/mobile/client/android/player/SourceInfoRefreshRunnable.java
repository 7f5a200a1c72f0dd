/*
 * Scans a refreshed source manifest on the main thread, feeding ad-break and watch-together
 * tracking on the owning manager. It acts only on DASH manifests, and only before playback starts
 * or while the stream is live. A period whose event stream matches a configured ad scheme is
 * handed to the period tracker and may yield a live break item. A watch-together stream starts a
 * background parse keyed by period id. Periods with no event streams are tracked too. All state
 * read and written here lives on the manager.
 */
package com.dratemex.mobile.client.android.player;

import android.util.Log;

import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.metadata.emsg.EventMessage;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.dash.manifest.DashManifest;
import com.google.android.exoplayer2.source.dash.manifest.EventStream;
import com.google.android.exoplayer2.source.dash.manifest.Period;
import com.dratemex.mobile.client.android.SafeRunnable;
import com.dratemex.mobile.client.android.mediaitemprovider.data.LiveInStreamBreakItem;
import com.dratemex.mobile.client.android.player.data.WatchTogetherEventItem;

import java.util.List;

public class SourceInfoRefreshRunnable extends SafeRunnable {
    public final LiveInStreamBreakManager.PeriodLoadTracker owner;
    public final MediaSource mediaSource;

    /**
     * Kept as Object because any manifest type may arrive; only DashManifest instances are acted
     * on.
     */
    public final Object manifest;

    public SourceInfoRefreshRunnable(final LiveInStreamBreakManager.PeriodLoadTracker owner,
                                     final MediaSource mediaSource,
                                     final Timeline timeline,
                                     final Object manifest) {
        this.owner = owner;
        this.mediaSource = mediaSource;
        this.manifest = manifest;
    }

    @Override
    public void safeRun() {
        // Checks through the manager that this runs on the main thread, where the manager's maps
        // and sets are read and written.
        LiveInStreamBreakManager.assertMainThread(owner.manager);
        Log.d("LiveInStreamBreakMgr", "mainThreadOnSourceInfoRefreshed-1");
        if (manifest instanceof DashManifest) {
            DashManifest dashManifest = (DashManifest) manifest;
            // For non-live content, refreshes are scanned only until playback has begun; live
            // manifests are scanned on every refresh.
            if (!owner.manager.player.hasPlaybackBegun() || owner.manager.player.isLive()) {
                Log.d("LiveInStreamBreakMgr", "mainThreadOnSourceInfoRefreshed-2");
                int n = dashManifest.getPeriodCount();
                for (int i = 0; i < n; i++) {
                    Period period = dashManifest.getPeriod(i);
                    // Each recognised branch ends the stream loop with break, so at most one
                    // recognised event stream is acted on per period; streams matching no scheme
                    // are passed over with continue.
                    for (EventStream es : period.eventStreams) {
                        // The null checks let either ad scheme be unset; a stream matches when its
                        // scheme URI equals whichever is configured. After tracking, control falls
                        // through to the break handling below.
                        if ((owner.manager.uplynkOmsdkAdScheme != null
                                && owner.manager.uplynkOmsdkAdScheme.equals(es.schemeIdUri))
                         || (owner.manager.uplynkPreplayAdScheme != null
                                 && owner.manager.uplynkPreplayAdScheme.equals(es.schemeIdUri))) {
                            owner.trackPeriod(period);
                        } else if ("urn:uplynk:content-data:watchtogether".equals(es.schemeIdUri)) {
                            // Exactly one event is expected; with zero or several, the count is
                            // logged and the rest of this period's streams are skipped.
                            if (es.events.length != 1) {
                                owner.manager.errorLog.logDashTooManyEventMessages(es.events.length);
                                Log.w("LiveInStreamBreakMgr",
                                        "Expected 1 eventMessage in es.events. Found: "
                                                + es.events.length + "es.id()=" + es.id());
                                break;
                            }
                            EventMessage eventMessage = es.events[0];
                            String streamId = period.id;
                            // Keyed by period id, so a refresh that repeats an already-seen period
                            // does not start a second parse.
                            if (owner.manager.watchTogetherItemsById.containsKey(streamId)) {
                                break;
                            }
                            LiveInStreamBreakManager manager = owner.manager;
                            WatchTogetherEventItem watchTogetherEventItem
                                    = new WatchTogetherEventItem(eventMessage.id,
                                            eventMessage.durationMs, eventMessage.messageData);
                            watchTogetherEventItem.setWatchTogetherParseListener(new WatchTogetherDataParseCallback(manager, streamId, watchTogetherEventItem));
                            Log.d("LiveInStreamBreakMgr",
                                    "createWatchTogetherItem for  " + eventMessage.id
                                            + " and start parsing in background");
                            watchTogetherEventItem.startParsingDataInBackground();
                            // Stored right after parsing starts, before it finishes, so later
                            // refreshes of this period hit the containsKey check above.
                            manager.watchTogetherItemsById.put(streamId, watchTogetherEventItem);
                            break;
                        } else {
                            continue;
                        }
                        // Reached only from the ad-scheme branch; break items are considered only
                        // when the manager reports the feature enabled.
                        if (LiveInStreamBreakManager.checkOmEnabled(owner.manager)) {
                            if (es.events.length != 1) {
                                owner.manager.errorLog.logDashTooManyEventMessages(es.events.length);
                                Log.w("LiveInStreamBreakMgr",
                                        "Expected 1 eventMessage in es.events. Found: "
                                                + es.events.length + "es.id()=" + es.id());
                                break;
                            }
                            EventMessage eventMessage = es.events[0];
                            LiveInStreamBreakItem item = owner.manager.currentBreakItem;
                            // A new item is considered only when no break is current or the
                            // current break's id differs from this event's id; ids in the recently
                            // started set are skipped rather than created again.
                            if (item == null || item.getLongId() != eventMessage.id) {
                                if (owner.manager.recentlyStartedIds.contains(eventMessage.id)) {
                                    Log.d("LiveInStreamBreakMgr",
                                            "PLPL recentlyStartedIDs contains-skipping"
                                                    + " creationg of id=" + eventMessage.id);
                                } else {
                                    LiveInStreamBreakManager.maybeCreateLiveInStreamBreakItem(owner.manager, eventMessage);
                                }
                            }
                        }
                        break;
                    }
                    List<EventStream> eventStreams = period.eventStreams;
                    // Runs after the stream loop whatever it did, so a period with an empty stream
                    // list is still tracked.
                    if (eventStreams == null
                            || eventStreams.isEmpty()) {
                        owner.trackPeriod(period);
                    }
                }
            }
        }
    }
}
