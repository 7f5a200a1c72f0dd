// Stand-in for com.google.ar.sceneform.rendering.PlaneRenderer (Sceneform renderer, not served by
// the registry): holds whether found planes are drawn and their shadow opacity; draws nothing.
package com.google.ar.sceneform.rendering;

public class PlaneRenderer {
    private boolean visible = true;
    private float shadowOpacity;

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setShadowOpacity(float shadowOpacity) {
        this.shadowOpacity = shadowOpacity;
    }
}
