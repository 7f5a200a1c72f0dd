/*
 * Checks the registered viewability rules on the main looper every 250 ms, for as long as any
 * remain. registerTracker adds an entry and posts a check only when none is pending. checkRules
 * evaluates a copy of the list, runs the listeners of matched rules, removes invalid entries and
 * posts itself again only while entries remain. mScheduled is read and written under the mEntries
 * lock.
 */
package com.flurry.android.impl.ads.viewability;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The viewability tracker: checks each registered rule on the main thread at a fixed interval
 * (views are measured there). A rule that is no longer valid is dropped; a matched rule runs its
 * listener and stays registered.
 */
public final class Tracker {
    static final long CHECK_INTERVAL_MILLIS = 250;

    private static Tracker sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Entry> mEntries = new ArrayList<>();
    private boolean mScheduled;

    private final Runnable mCheck = new Runnable() {
        @Override
        public void run() {
            checkRules();
        }
    };

    private Tracker() {
    }

    public static synchronized Tracker getInstance() {
        if (sInstance == null) {
            sInstance = new Tracker();
        }
        return sInstance;
    }

    public void registerTracker(TrackRule rule, TrackListener listener) {
        synchronized (mEntries) {
            mEntries.add(new Entry(rule, listener));
            if (!mScheduled) {
                mScheduled = true;
                mHandler.postDelayed(mCheck, CHECK_INTERVAL_MILLIS);
            }
        }
    }

    void checkRules() {
        List<Entry> snapshot;
        synchronized (mEntries) {
            // Rules and listeners run on the copy, outside the lock, so a listener that calls
            // registerTracker does not change the list being iterated.
            snapshot = new ArrayList<>(mEntries);
        }
        List<Entry> invalid = new ArrayList<>();
        for (Entry entry : snapshot) {
            if (!entry.rule.isRuleValid()) {
                invalid.add(entry);
            } else if (entry.rule.isRuleMatched()) {
                entry.listener.doAfterTrack();
            }
        }
        synchronized (mEntries) {
            // Only entries found invalid in this pass are removed, so entries registered while the
            // rules ran are kept.
            for (Iterator<Entry> it = mEntries.iterator(); it.hasNext(); ) {
                if (invalid.contains(it.next())) {
                    it.remove();
                }
            }
            // Once the list is empty the loop stops, and the next registerTracker call restarts
            // it.
            mScheduled = !mEntries.isEmpty();
            if (mScheduled) {
                mHandler.postDelayed(mCheck, CHECK_INTERVAL_MILLIS);
            }
        }
    }

    private static final class Entry {
        final TrackRule rule;
        final TrackListener listener;

        Entry(TrackRule rule, TrackListener listener) {
            this.rule = rule;
            this.listener = listener;
        }
    }
}
