// Stand-in for com.google.ar.core.Session (ARCore device, not served by the registry): a session
// with no camera behind it. It keeps its config and paused state; each update gives a frame with
// no light, and nothing is ever tracked.
package com.google.ar.core;

import android.content.Context;

import com.google.ar.core.exceptions.SessionPausedException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

public class Session {
    public enum Feature { FRONT_CAMERA }

    private Config config;
    private boolean paused = true;

    public Session(Context context, Set<Feature> features) {
        config = new Config(this);
    }

    public void configure(Config config) {
        this.config = config;
    }

    public Config getConfig() {
        return config;
    }

    public void resume() {
        paused = false;
    }

    public void pause() {
        paused = true;
    }

    public void setDisplayGeometry(int rotation, int widthPx, int heightPx) {
    }

    public Frame update() {
        if (paused) {
            throw new SessionPausedException();
        }
        return new Frame(new LightEstimate(0f, new float[] {0f, 0f, 0f}));
    }

    public <T extends Trackable> Collection<T> getAllTrackables(Class<T> type) {
        // No camera: nothing is found.
        return new ArrayList<>();
    }
}
