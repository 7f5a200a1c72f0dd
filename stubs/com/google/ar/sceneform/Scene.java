// Stand-in for com.google.ar.sceneform.Scene (Sceneform renderer, not served by the registry): the
// root of the scene graph and its sunlight node; nothing is drawn.
package com.google.ar.sceneform;

import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public class Scene extends Node {
    private final SceneView view;
    private final Node sunlight = new Node();
    private final Camera camera = new Camera();
    private final List<OnUpdateListener> updateListeners = new ArrayList<>();
    private final List<OnPeekTouchListener> peekTouchListeners = new ArrayList<>();

    public interface OnUpdateListener {
        /**
         * Takes no argument here; Sceneform passes the frame's FrameTime to onUpdate.
         */
        void onUpdate();
    }

    public interface OnPeekTouchListener {
        void onPeekTouch(HitTestResult hitTestResult, MotionEvent motionEvent);
    }

    public Scene(SceneView view) {
        this.view = view;
        sunlight.setParent(this);
    }

    public SceneView getView() {
        return view;
    }

    public Node getSunlight() {
        return sunlight;
    }

    public Camera getCamera() {
        return camera;
    }

    public void addOnUpdateListener(OnUpdateListener listener) {
        updateListeners.add(listener);
    }

    public void removeOnUpdateListener(OnUpdateListener listener) {
        updateListeners.remove(listener);
    }

    public void addOnPeekTouchListener(OnPeekTouchListener listener) {
        peekTouchListeners.add(listener);
    }

    public void removeOnPeekTouchListener(OnPeekTouchListener listener) {
        peekTouchListeners.remove(listener);
    }

    void dispatchUpdate() {
        for (OnUpdateListener listener : new ArrayList<>(updateListeners)) {
            listener.onUpdate();
        }
    }

    void dispatchPeekTouch(HitTestResult hitTestResult, MotionEvent motionEvent) {
        for (OnPeekTouchListener listener : new ArrayList<>(peekTouchListeners)) {
            listener.onPeekTouch(hitTestResult, motionEvent);
        }
    }

    public void addChild(Node child) {
        child.setParent(this);
    }

    public void removeChild(Node child) {
        if (child.getParent() == this) {
            child.setParent(null);
        }
    }
}
