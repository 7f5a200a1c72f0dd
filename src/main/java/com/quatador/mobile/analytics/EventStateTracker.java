/*
 * Records the last screen view and lifecycle event it is notified of, and copies them into the
 * params of events it creates. update stores the name of each screen-view or lifecycle YSNEvent
 * along with the time of notification. createEvent then adds previous-screen keys to screen-view
 * events, and previous-screen, previous-lifecycle and sequence keys to lifecycle events. The
 * previous keys are left out until update has seen a matching event.
 */
package com.quatador.mobile.analytics;

import com.quatador.mobile.analytics.YSNAppLifecycleEventGenerator.LIFECYCLE_EVENT;
import com.quatador.mobile.analytics.YSNSnoopy.YSNEventTrigger;
import com.quatador.mobile.analytics.YSNSnoopy.YSNEventType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;

public class EventStateTracker implements Observer {
    public static volatile EventStateTracker instance;
    public static Object lock = new Object();
    public volatile LIFECYCLE_EVENT lastLifecycleEvent;
    public volatile long lastLifecycleTimeMs;
    public volatile int lifecycleSeq = 0;
    public volatile String lastScreenName;
    public volatile long lastScreenTimeMs;

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance, and the second check under the lock stops two threads from each creating one.
     */
    public static EventStateTracker getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new EventStateTracker();
                }
            }
        }
        return instance;
    }

    /**
     * Writes into the caller's map and adds nothing until a screen view has been recorded; it is
     * synchronized so the name and the time come from the same update.
     */
    public synchronized void addPreviousScreenParams(Map<String, Object> params) {
        if (this.lastScreenName != null) {
            params.put("prsevent", this.lastScreenName.toString());
            params.put("prsevets", String.valueOf(this.lastScreenTimeMs));
        }
    }

    public YSNEvent createEvent(YSNEventType type, String name, long timestampMs, Map<String, Object> params, List<Map<String, String>> metadataList, boolean isUserInitiated, String contextA, String contextB, String contextC, long durationMs, YSNEventTrigger trigger, List<String> tags, Map<String, Object> extras) {
        // A null map is replaced so keys can still be added; a map that is passed in is changed in
        // place and becomes the event's params.
        if (params == null) {
            params = new HashMap<>();
        }
        if (type == YSNEventType.SCREENVIEW) {
            addPreviousScreenParams(params);
        } else if (type == YSNEventType.LIFECYCLE) {
            addPreviousScreenParams(params);
            synchronized (this) {
                if (this.lastLifecycleEvent != null) {
                    params.put("prlevent", this.lastLifecycleEvent.toString());
                    params.put("prlevets", String.valueOf(this.lastLifecycleTimeMs));
                }
            }
            // The current count is stored before it is incremented, so the first lifecycle event
            // created gets lseq 0 and the next gets 1; the lock keeps concurrent calls from
            // sharing a number.
            synchronized (this) {
                params.put("lseq", this.lifecycleSeq);
                this.lifecycleSeq++;
            }
        }
        return new YSNEvent(type, name, timestampMs, params, metadataList, isUserInitiated, contextA, contextB, contextC, durationMs, trigger, tags, extras);
    }

    @Override
    public void update(Observable observable, Object data) {
        if (data instanceof YSNEvent) {
            YSNEvent event = (YSNEvent) data;
            if (event.type == YSNEventType.SCREENVIEW) {
                String name = event.name;
                // The recorded time is when the notification arrives, not the event's own
                // timestampMs.
                long timeMs = System.currentTimeMillis();
                synchronized (this) {
                    this.lastScreenName = name;
                    this.lastScreenTimeMs = timeMs;
                }
            } else if (event.type == YSNEventType.LIFECYCLE) {
                // Enum.valueOf throws if the event name is not the name of a LIFECYCLE_EVENT
                // constant.
                LIFECYCLE_EVENT lifecycleEvent = LIFECYCLE_EVENT.valueOf(event.name);
                long timeMs = System.currentTimeMillis();
                synchronized (this) {
                    this.lastLifecycleEvent = lifecycleEvent;
                    this.lastLifecycleTimeMs = timeMs;
                }
            }
        }
    }
}
