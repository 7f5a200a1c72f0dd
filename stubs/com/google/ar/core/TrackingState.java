// Stand-in for com.google.ar.core.TrackingState (ARCore device, not served by the registry).
package com.google.ar.core;

public enum TrackingState {
    TRACKING, PAUSED, STOPPED
}
