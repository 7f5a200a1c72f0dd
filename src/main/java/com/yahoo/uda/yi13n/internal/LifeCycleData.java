/*
 * Wraps one activity lifecycle or trim-memory state as provider data; the enum lists activity
 * callbacks, trim-memory levels and UNKNOWN, and each is carried unchanged in mState.
 */
package com.yahoo.uda.yi13n.internal;

public class LifeCycleData extends DataCapsuleBase {
    public enum ActivityState {
        UNKNOWN,
        ACTIVITY_CREATED,
        ACTIVITY_STARTED,
        ACTIVITY_RESUMED,
        ACTIVITY_PAUSED,
        ACTIVITY_STOPPED,
        ACTIVITY_DESTROYED,
        TRIM_MEMORY_UI_HIDDEN,
        TRIM_MEMORY_BACKGROUND,
        TRIM_MEMORY_MODERATE,
        TRIM_MEMORY_COMPLETE,
        TRIM_MEMORY_RUNNING_MODERATE,
        TRIM_MEMORY_RUNNING_LOW,
        TRIM_MEMORY_RUNNING_CRITICAL
    }

    public final ActivityState mState;

    public LifeCycleData(ActivityState state) {
        mState = state;
    }
}
