package com.flurry.android;

/** Told by {@link FlurryAgent} when a session starts. */
public interface FlurryAgentListener {
    void onSessionStarted();
}
