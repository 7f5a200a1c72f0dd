package com.dratemex.mobile.client.android.player.ui.gl360videosurface.vr.rendering;

/**
 * The view direction of the 360 video renderer: the pitch and yaw offsets (degrees) that touch
 * dragging adds to the sensor's orientation.
 */
public class GLRenderer {
    private volatile float pitchOffset;
    private volatile float yawOffset;

    public void setPitchOffset(float pitchOffset) {
        this.pitchOffset = pitchOffset;
    }

    public void setYawOffset(float yawOffset) {
        this.yawOffset = yawOffset;
    }

    public float getPitchOffset() {
        return pitchOffset;
    }

    public float getYawOffset() {
        return yawOffset;
    }
}
