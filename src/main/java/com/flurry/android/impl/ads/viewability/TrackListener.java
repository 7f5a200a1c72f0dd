package com.flurry.android.impl.ads.viewability;

/** What runs when a {@link TrackRule} matches. */
public interface TrackListener {
    void doAfterTrack();
}
