// Stand-in for com.google.ar.core.Plane (ARCore device, not served by the registry): a surface
// found in the camera image, with its tracking state.
package com.google.ar.core;

public class Plane implements Trackable {
    private TrackingState trackingState = TrackingState.PAUSED;

    @Override
    public TrackingState getTrackingState() {
        return trackingState;
    }

    public void setTrackingState(TrackingState trackingState) {
        this.trackingState = trackingState;
    }
}
