/*
 * Base fragment that buffers analytics events and adjusts the exit animation of nested fragments.
 * logEvent sends an event at once while the fragment is resumed and queues it otherwise. onResume
 * drains the queue in the order the events were added, so events logged while paused are sent at
 * the next resume. The queue is held only in memory.
 */
package com.yahoo.mobile.client.android.newsabu.fragment;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import androidx.fragment.app.Fragment;

import com.yahoo.mobile.common.util.NewsLog;
import com.yahoo.mobile.common.util.Yi13nUtils;

import java.util.ArrayList;
import java.util.List;

public class CommonFragment extends Fragment {


    public abstract static class ArgsBuilder<T extends CommonFragment> {
        public abstract T build();
    }

    /**
     * FIFO queue of events logged while not resumed, emptied by onResume.
     */
    private final List<EventLog> pendingEventLogs = new ArrayList<>();

    public class EventLog {
        public long spaceId;
        public String eventName;
        public boolean fromUserInteraction;
        public Yi13nUtils.EventParams params;

        public EventLog(long spaceId, String eventName, boolean fromUserInteraction,
                Yi13nUtils.EventParams params) {
            this.spaceId = spaceId;
            this.eventName = eventName;
            this.fromUserInteraction = fromUserInteraction;
            this.params = params;
        }
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Applies only to a child fragment leaving with no animation of its own. An alpha from 1.0
        // to 1.0 keeps it fully visible for the medium animation time instead of letting it vanish
        // at once.
        if (!enter) {
            Fragment parent = getParentFragment();
            if (parent != null) {
                if (nextAnim == 0) {
                    Animation a = new AlphaAnimation(1.0f, 1.0f);
                    a.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
                    return a;
                }
            }
        }
        return super.onCreateAnimation(transit, enter, nextAnim);
    }

    public void logEvent(long spaceId, String event, boolean fromUserInteraction,
            Yi13nUtils.EventParams params) {
        // params must not be null, here or in the queue, because both log lines call
        // params.toString().
        if (isResumed()) {
            Yi13nUtils.logEvent(spaceId, new Yi13nUtils.EventLog(event, fromUserInteraction, params));
            NewsLog.d("LogYI13N", "spaceId = " + spaceId + " eventName = " + event +
                    " fromUserInteraction = " + fromUserInteraction + " params = " + params.toString());
        } else {
            pendingEventLogs.add(new EventLog(spaceId, event, fromUserInteraction, params));
        }
    }

    public String getScreenName() {
        // Subclasses override this to provide their own screen name.
        return "";
    }

    @Override
    public void onResume() {
        super.onResume();
        while (pendingEventLogs.size() > 0) {
            // Taking from index 0 keeps the original order.
            EventLog eventLog = pendingEventLogs.remove(0);
            Yi13nUtils.logEvent(eventLog.spaceId,
                    new Yi13nUtils.EventLog(eventLog.eventName, eventLog.fromUserInteraction, eventLog.params));
            NewsLog.d("LogYI13N", "spaceId = " + eventLog.spaceId + " eventName = " + eventLog.eventName +
                    " fromUserInteraction = " + eventLog.fromUserInteraction + " params = " + eventLog.params.toString());
        }
    }
}
