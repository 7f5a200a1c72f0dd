package com.flurry.android.impl.ads.viewability;

/**
 * A rule that the viewability {@link Tracker} checks over and over: while it is valid it stays
 * registered, and each time it matches the tracker runs its listener.
 */
public interface TrackRule {
    /** False once the rule no longer applies; the tracker then drops it. */
    boolean isRuleValid();

    /** True when the tracked condition holds now. */
    boolean isRuleMatched();
}
