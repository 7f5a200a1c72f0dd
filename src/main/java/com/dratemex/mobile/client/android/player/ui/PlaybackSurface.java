/*
 * An abstract base for a video rendering target that holds up to four Surface objects and forwards
 * their lifecycle events to registered listeners. Subclasses report creation, updates and
 * destruction through the on* methods. The base stores the array in mSurfaces on creation,
 * forwards update and pre-destroy events only while an array is held, and clears the reference
 * once destroy callbacks finish. Validity changes go through setIsValid, which notifies listeners
 * only on a real change, while release resets validity without notifying and drops every listener.
 */
package com.dratemex.mobile.client.android.player.ui;

import android.graphics.Bitmap;
import android.view.Surface;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Size;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Basic abstraction of Surface/TextureView types
 */
abstract public class PlaybackSurface {
    public interface Listener {
        void onSurfacesCreated(@Size(max = 4) Surface[] surfaces);
        void onSurfacesWillBeDestroyed(@NonNull @Size(max = 4) Surface[] surfaces);
        void onSurfacesUpdated(@Size(max = 4) Surface[] surfaces);
        void onSurfacesDestroyed(@Size(max = 4) Surface[] surfaces);
        void onValidityChanged(boolean isValid);
    }

    /**
     * No-op implementation of every callback, so a listener can extend it and override only the
     * events it needs.
     */
    public static class Base implements Listener {
        @Override
        public void onSurfacesCreated(@Size(max = 4) Surface[] surfaces) {

        }

        @Override
        public void onSurfacesWillBeDestroyed(@Size(max = 4) Surface[] surfaces) {

        }

        @Override
        public void onSurfacesUpdated(@Size(max = 4) Surface[] surfaces) {

        }

        @Override
        public void onSurfacesDestroyed(@Size(max = 4) Surface[] surfaces) {

        }

        @Override
        public void onValidityChanged(boolean isValid) {

        }
    }

    public interface BitmapCapture {
        void onBitmapCaptured(@Nullable Bitmap bitmap);
    }

    /**
     * Iteration runs over a snapshot, so a listener may add or remove listeners during a callback
     * without a ConcurrentModificationException; adding the same listener twice keeps one entry.
     */
    public CopyOnWriteArraySet<Listener> listeners = new CopyOnWriteArraySet<>();
    public int mContentWidth;
    public int mContentHeight;
    public Surface[] mSurfaces;
    public boolean valid = false;

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    /**
     * Reports null synchronously to the callback; only subclasses that can capture frames produce
     * a bitmap.
     */
    public void captureCurrentBitmap(@NonNull BitmapCapture c, int maxWidth, boolean lowQuality) {
        c.onBitmapCaptured(null);
    }

    public Surface[] getSurfaces() {
        return mSurfaces;
    }

    public void onSurfacesCreated(@Size(max = 4) Surface[] surfaces) {
        // Stored before notifying, so a listener that calls getSurfaces inside its callback
        // already sees the new array.
        mSurfaces = surfaces;
        for (Listener l : listeners) {
            l.onSurfacesCreated(surfaces);
        }
    }

    public void onSurfacesWillBeDestroyed() {
        // Does nothing when no array is held, such as before creation or after
        // onSurfacesDestroyed.
        if (mSurfaces != null) {
            for (Listener l : listeners) {
                l.onSurfacesWillBeDestroyed(mSurfaces);
            }
        }
    }

    public void onSurfacesUpdated() {
        if (mSurfaces != null) {
            for (Listener l : listeners) {
                l.onSurfacesUpdated(mSurfaces);
            }
        }
    }

    public void onSurfacesDestroyed(@Size(max = 4) Surface[] surfaces) {
        for (Listener l : listeners) {
            l.onSurfacesDestroyed(surfaces);
        }
        // Cleared after the callbacks, so later onSurfacesUpdated and onSurfacesWillBeDestroyed
        // calls stay silent until surfaces are created again.
        mSurfaces = null;
    }

    public void onValidityChanged(boolean isValid) {
        for (Listener l : listeners) {
            l.onValidityChanged(isValid);
        }
    }

    public boolean isValid() {
        return valid;
    }

    @CallSuper
    public void release() {
        // Sets the flag directly, without going through setIsValid, so listeners get no
        // onValidityChanged(false) here; overriding subclasses must call super.
        this.valid = false;
        listeners.clear();
    }
    
    // optional API hints
    public void setImageScaleType(@ScalableViewUtils.ImageViewScaleType final int scaleType) {

    }

    public void setImageScaleType(final ImageView.ScaleType scaleType) {
        // Maps the platform scale type to the int constant and dispatches to the int overload,
        // which is the one subclasses override.
        setImageScaleType(ScalableViewUtils.convertImageScaleType(scaleType));
    }

    public void setVideoScaleType(@ScalableViewUtils.VideoScaleType final int scaleType) {

    }

    public void setVideoScaleType(final ImageView.ScaleType scaleType) {
        setVideoScaleType(ScalableViewUtils.convertImageScaleType(scaleType));
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    public void setContentFormat(final int width, final int height, final int format, final float pixelRatio) {
        mContentWidth = width;
        mContentHeight = height;
    }

    public void setIsValid(boolean isValid) {
        // Two setIsValid(true) calls in a row notify listeners once, on the first call.
        if (valid != isValid) {
            valid = isValid;
            onValidityChanged(isValid);
        }
    }

    public abstract void addToFrame(@NonNull FrameLayout frame);
    public abstract int getSurfaceWidth();
    public abstract int getSurfaceHeight();

    /**
     * Hook called before the surface is detached for reuse; does nothing by default.
     */
    public void reuseOnDetach() {

    }

    /**
     * Hook called when the surface is detached; does nothing by default.
     */
    public void detach() {

    };
}
