// Stand-in for com.google.ar.core.Frame (ARCore device, not served by the registry): one camera
// frame and the light estimated in it.
package com.google.ar.core;

public class Frame {
    private final LightEstimate lightEstimate;

    public Frame(LightEstimate lightEstimate) {
        this.lightEstimate = lightEstimate;
    }

    public LightEstimate getLightEstimate() {
        return lightEstimate;
    }
}
