/*
 * Switches config values on a time schedule. Each key maps to a ValueQueue, and a snapshot is
 * built by asking every queue for its value at that moment and storing the result in the shared
 * SnapShots. applyNewSchedule installs new queues and checkpoint times, then starts a callback
 * chain. In that chain a Timer fires at the next future checkpoint, refreshes the latest snapshot
 * and schedules the one after it. mLock guards the queues, the checkpoints and the Timer, which
 * both callers and the Timer thread touch.
 */
package com.yahoo.android.yconfig.internal;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * Manages switching client configs as per a predetermined schedule of checkpoints.
 */
public class ScheduledConfigUpdater {
    public HashMap<PropertyKey, ValueQueue> mPropertyValues = new HashMap<PropertyKey, ValueQueue>();
    /**
     * Checkpoints are in seconds since the epoch, since the callback multiplies them by 1000
     * before comparing them with the clock; natural ordering makes poll return the earliest.
     */
    public PriorityBlockingQueue<Long> mCheckpoints = new PriorityBlockingQueue<Long>();
    public HashMap<String, String> mLatestSnapshotExpMetaInfo = new HashMap<String, String>();
    public String mLatestSnapshotLogString;
    /**
     * Replaced rather than reused in applyNewSchedule, because a cancelled Timer rejects new
     * tasks.
     */
    public Timer mTimer = new Timer();
    public Object mLock = new Object();
    /**
     * Set once the first schedule is applied; when preventSubsequentUpdate is passed, it blocks
     * later schedules.
     */
    public volatile boolean mScheduleSet = false;
    public SnapShots mSnapShots;
    public Callback.CompletionCallback mCallback;

    /** Told when a schedule has been applied, so the next checkpoint can be timed. */
    public interface Callback {
        interface CompletionCallback {
            void onTaskFinished();
        }
    }

    public ScheduledConfigUpdater(SnapShots snapshots) {
        mSnapShots = snapshots;
        // Each run discards checkpoints that have already passed and arms the Timer for the first
        // future one; the task then calls back here, so checkpoints are used up one at a time
        // until none remain.
        mCallback = new Callback.CompletionCallback() {
            @Override
            public void onTaskFinished() {
                synchronized (ScheduledConfigUpdater.this.mLock) {
                    if (mCheckpoints.isEmpty()) {
                        return;
                    }
                    long delay = -1;
                    while (mCheckpoints.size() > 0) {
                        // Example: with the clock at 1,000,000 ms, checkpoint 900 gives -100,000
                        // and is dropped, while checkpoint 1005 gives a delay of 5,000 ms.
                        delay = mCheckpoints.poll() * 1000 - System.currentTimeMillis();
                        if (delay > 0) {
                            break;
                        }
                    }

                    // If every checkpoint had passed, delay stays at or below zero and the chain
                    // stops without scheduling anything.
                    if (delay > 0) {
                        mTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                ScheduledConfigUpdater.this.updateLatestSnapshot();
                                mCallback.onTaskFinished();
                            }
                        }, delay);
                    }
                }
            }
        };
    }

    /**
     * Reading each queue's current value can drop its expired entries, so this changes the queues
     * while holding the lock; entries with a null key are skipped, while null values are kept.
     */
    public ExperimentsDataStore getCurrentSnapshot(HashMap<String, String> expMetaInfo, String logString) {
        HashMap<PropertyKey, Object> propertyValues = new HashMap<PropertyKey, Object>();
        synchronized (mLock) {
            Set<Map.Entry<PropertyKey, ValueQueue>> entries = mPropertyValues.entrySet();
            for (Map.Entry<PropertyKey, ValueQueue> entry : entries) {
                PropertyKey key = entry.getKey();
                Object value = entry.getValue().getCurrentValue();
                if (key == null) {
                    // cannot register value without key
                    continue;
                }

                propertyValues.put(key, value);
            }
            return new ExperimentsDataStore(propertyValues, expMetaInfo, logString);
        }
    }

    public void applyNewSchedule(HashMap<PropertyKey, ValueQueue> propertyValues, HashMap<String, String> newSnapshotExpMetaInfo, List<Long> scheduleCheckpoints,
                                 String newSnapshotLogString, boolean preventSubsequentUpdate) {
        if (propertyValues == null) {
            return;
        }
        synchronized (mLock) {
            // With preventSubsequentUpdate, a schedule is installed only when none has been set
            // yet, and the latest snapshot, its meta info and its log string are left untouched.
            if (preventSubsequentUpdate && mScheduleSet) {
                return;
            }
            mCheckpoints.clear();
            // Cancelling first stops a task armed for the old checkpoints from refreshing against
            // the new queues.
            mTimer.cancel();
            mTimer = new Timer();
            if (scheduleCheckpoints != null) {
                mCheckpoints.addAll(scheduleCheckpoints);
            }
            mPropertyValues = propertyValues;

            if (!preventSubsequentUpdate) {
                if (newSnapshotExpMetaInfo != null) {
                    mLatestSnapshotExpMetaInfo = newSnapshotExpMetaInfo;
                }
                if (newSnapshotLogString != null) {
                    mLatestSnapshotLogString = newSnapshotLogString;
                }
                updateLatestSnapshot();
            }
            // Arms the Timer for the new checkpoints; the callback takes mLock again, which works
            // because Java monitors are re-entrant.
            mCallback.onTaskFinished();
            mScheduleSet = true;
        }
    }

    /**
     * Flattens the queues to their values at this moment outside the lock and stores them as the
     * original snapshot; null propertyValues yields an empty snapshot.
     */
    public void prepareOriginalSnapshot(HashMap<PropertyKey, ValueQueue> propertyValues, HashMap<String, String> expMetaInfo, String logString) {
        HashMap<PropertyKey, Object> flattenedPV = new HashMap<PropertyKey, Object>();
        if (propertyValues != null) {
            Set<Map.Entry<PropertyKey, ValueQueue>> entries = propertyValues.entrySet();
            for (Map.Entry<PropertyKey, ValueQueue> entry : entries) {
                PropertyKey key = entry.getKey();
                Object value = entry.getValue().getCurrentValue();
                if (key == null) {
                    // cannot register value without key
                    continue;
                }

                flattenedPV.put(key, value);
            }
        }
        synchronized (mLock) {
            mSnapShots.setOriginalSnapshot(new ExperimentsDataStore(flattenedPV, expMetaInfo, logString));
        }
    }

    public void updateLatestSnapshot() {
        mSnapShots.setLatestSnapshot(getCurrentSnapshot(mLatestSnapshotExpMetaInfo, mLatestSnapshotLogString));
        if (ConfigManagerImpl.getInternalInstance() != null) {
            ConfigManagerImpl.getInternalInstance().handleLatestSnapshotRefreshed();
        }
    }
}
