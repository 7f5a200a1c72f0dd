// Stand-in for com.google.ar.sceneform.ArSceneView (Sceneform's AR view, not served by the
// registry): a scene view that runs an ARCore session. Each frame asks the session for its camera
// frame; pause and resume pass on to the session, also on an executor. It draws nothing.
package com.google.ar.sceneform;

import android.content.Context;
import android.util.AttributeSet;

import com.google.ar.core.Config;
import com.google.ar.core.Frame;
import com.google.ar.core.Session;
import com.google.ar.sceneform.rendering.PlaneRenderer;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;

public class ArSceneView extends SceneView {
    private final PlaneRenderer planeRenderer = new PlaneRenderer();
    private Session session;
    private Frame arFrame;
    private boolean lightEstimationEnabled = true;
    private boolean lightDirectionUpdateEnabled = true;
    private int maxFrameRate = 60;
    private int cameraStreamRenderPriority;

    public ArSceneView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only stores the session; Sceneform's ArSceneView also sets up the camera stream for it.
     */
    public void setupSession(Session session) {
        this.session = session;
    }

    public Session getSession() {
        return session;
    }

    public Frame getArFrame() {
        return arFrame;
    }

    public PlaneRenderer getPlaneRenderer() {
        return planeRenderer;
    }

    public boolean isLightEstimationEnabled() {
        return lightEstimationEnabled;
    }

    public void setLightEstimationEnabled(boolean enabled) {
        lightEstimationEnabled = enabled;
    }

    public boolean isEnvironmentalHdrLightingAvailable() {
        return session != null
                && session.getConfig().getLightEstimationMode() == Config.LightEstimationMode.ENVIRONMENTAL_HDR;
    }

    public boolean isLightDirectionUpdateEnabled() {
        return lightDirectionUpdateEnabled;
    }

    public void setLightDirectionUpdateEnabled(boolean enabled) {
        lightDirectionUpdateEnabled = enabled;
    }

    /**
     * Only stored; Sceneform caps the frame rate with it, but nothing here reads it.
     */
    public void setMaxFrameRate(int maxFrameRate) {
        this.maxFrameRate = maxFrameRate;
    }

    /**
     * Only stored; Sceneform orders the camera stream's rendering by it.
     */
    public void setCameraStreamRenderPriority(int priority) {
        cameraStreamRenderPriority = priority;
    }

    @Override
    public boolean onBeginFrame(long frameTimeNanos) {
        if (session != null) {
            arFrame = session.update();
        }
        return true;
    }

    @Override
    public void resume() throws Exception {
        if (session != null) {
            session.resume();
        }
        super.resume();
    }

    @Override
    public void pause() {
        super.pause();
        if (session != null) {
            session.pause();
        }
    }

    public CompletableFuture<Void> pauseAsync(Executor executor) {
        return CompletableFuture.runAsync(this::pause, executor);
    }

    public CompletableFuture<Void> resumeAsync(Executor executor) {
        return CompletableFuture.runAsync(() -> {
            try {
                resume();
            } catch (Exception e) {
                throw new java.util.concurrent.CompletionException(e);
            }
        }, executor);
    }
}
