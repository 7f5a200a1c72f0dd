// Stand-in for com.google.ar.core.Config (ARCore device, not served by the registry): the modes a
// session runs with.
package com.google.ar.core;

public class Config {
    public enum UpdateMode { BLOCKING, LATEST_CAMERA_IMAGE }

    public enum AugmentedFaceMode { DISABLED, MESH3D }

    public enum LightEstimationMode { DISABLED, AMBIENT_INTENSITY, ENVIRONMENTAL_HDR }

    public enum FocusMode { FIXED, AUTO }

    private UpdateMode updateMode = UpdateMode.BLOCKING;
    private AugmentedFaceMode augmentedFaceMode = AugmentedFaceMode.DISABLED;
    private LightEstimationMode lightEstimationMode = LightEstimationMode.AMBIENT_INTENSITY;
    private FocusMode focusMode = FocusMode.FIXED;

    /**
     * The session argument is ignored here, whereas ARCore builds the new config from the given
     * session.
     */
    public Config(Session session) {
    }

    public UpdateMode getUpdateMode() {
        return updateMode;
    }

    public void setUpdateMode(UpdateMode updateMode) {
        this.updateMode = updateMode;
    }

    public AugmentedFaceMode getAugmentedFaceMode() {
        return augmentedFaceMode;
    }

    public void setAugmentedFaceMode(AugmentedFaceMode augmentedFaceMode) {
        this.augmentedFaceMode = augmentedFaceMode;
    }

    public LightEstimationMode getLightEstimationMode() {
        return lightEstimationMode;
    }

    public void setLightEstimationMode(LightEstimationMode lightEstimationMode) {
        this.lightEstimationMode = lightEstimationMode;
    }

    public FocusMode getFocusMode() {
        return focusMode;
    }

    public void setFocusMode(FocusMode focusMode) {
        this.focusMode = focusMode;
    }
}
