// Stand-in for com.google.ar.sceneform.rendering.Renderer (Sceneform's Filament renderer, not served
// by the registry): there is no GPU frame here, so a pixel read fills the buffer with transparent
// black pixels.
package com.google.ar.sceneform.rendering;

import java.nio.ByteBuffer;
import java.util.concurrent.CompletableFuture;

public class Renderer {
    public CompletableFuture<ByteBuffer> readPixelsIntoBuffer(ByteBuffer buffer) {
        while (buffer.hasRemaining()) {
            buffer.put((byte) 0);
        }
        buffer.rewind();
        return CompletableFuture.completedFuture(buffer);
    }

    private float cameraExposure = 1f;
    private boolean dynamicResolutionEnabled;

    public void setCameraExposure(float exposure) {
        cameraExposure = exposure;
    }

    public void setDynamicResolutionEnabled(boolean enabled) {
        dynamicResolutionEnabled = enabled;
    }
}
