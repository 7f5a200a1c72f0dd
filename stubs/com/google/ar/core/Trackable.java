// Stand-in for com.google.ar.core.Trackable (ARCore device, not served by the registry): something
// the camera tracks.
package com.google.ar.core;

public interface Trackable {
    TrackingState getTrackingState();
}
