// Stand-in for com.google.ar.core.LightEstimate (ARCore device, not served by the registry): the
// light seen in a camera frame; without a camera image there is none (all zero).
package com.google.ar.core;

public class LightEstimate {
    private final float pixelIntensity;
    private final float[] mainLightIntensity;

    public LightEstimate(float pixelIntensity, float[] mainLightIntensity) {
        this.pixelIntensity = pixelIntensity;
        this.mainLightIntensity = mainLightIntensity;
    }

    public float getPixelIntensity() {
        return pixelIntensity;
    }

    public float[] getEnvironmentalHdrMainLightIntensity() {
        return mainLightIntensity;
    }
}
