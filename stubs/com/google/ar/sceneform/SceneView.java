// Stand-in for com.google.ar.sceneform.SceneView (Sceneform renderer, not served by the registry):
// a surface that holds a Scene and the renderer's settings; it draws nothing.
package com.google.ar.sceneform;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;

public class SceneView extends SurfaceView {
    private final Scene scene = new Scene(this);
    private final com.google.ar.sceneform.rendering.Renderer renderer = new com.google.ar.sceneform.rendering.Renderer();
    private int rendererWidth;
    private int rendererHeight;
    private boolean paused = true;

    public SceneView(Context context) {
        super(context);
    }

    public SceneView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public com.google.ar.sceneform.rendering.Renderer getRenderer() {
        return renderer;
    }

    public Scene getScene() {
        return scene;
    }

    public void setRendererResolution(int width, int height) {
        rendererWidth = width;
        rendererHeight = height;
    }

    public int getRendererWidth() {
        return rendererWidth;
    }

    public int getRendererHeight() {
        return rendererHeight;
    }

    public void resume() throws Exception {
        paused = false;
    }

    public void pause() {
        paused = true;
    }

    /** Runs one frame: the frame hook, then the scene's update listeners. */
    public void doFrame(long frameTimeNanos) {
        if (onBeginFrame(frameTimeNanos)) {
            scene.dispatchUpdate();
        }
    }

    /** Called at the start of each frame; false skips the frame. */
    public boolean onBeginFrame(long frameTimeNanos) {
        return true;
    }

    /** Touches reach the scene's peek listeners; no node is hit, as nothing is drawn. */
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        scene.dispatchPeekTouch(new HitTestResult(), motionEvent);
        return true;
    }

    public boolean isPaused() {
        return paused;
    }

    public void destroy() {
        paused = true;
        for (Node child : new java.util.ArrayList<>(scene.getChildren())) {
            if (child != scene.getSunlight()) {
                child.setParent(null);
            }
        }
    }

    /** Frees the renderer's shared resources; the stand-in holds none. */
    public static void destroyAllResources() {
    }
}
