package com.dratemex.mobile.client.android.player.ui.gl360videosurface.vr.sensor;

import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.BinderThread;

import com.dratemex.mobile.client.android.player.ui.gl360videosurface.vr.rendering.GLRenderer;

/**
 * Handles touch gestures and uses the detected offsets to update the renderer's pitch and yaw offsets.
 */

public class TouchTracker implements View.OnTouchListener {

    /**
     * Both values are in degrees. lastTouch holds the previous event position; touchOffset holds
     * the running total of the drag.
     */
    public final PointF lastTouch = new PointF();
    public final PointF touchOffset = new PointF();

    public final GLRenderer renderer;
    public volatile float roll;

    public TouchTracker(GLRenderer vrRenderer) {
        renderer = vrRenderer;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Start of a touch gesture - record your initial touch position
                lastTouch.set(event.getX(), event.getY());
                return true;

            case MotionEvent.ACTION_MOVE:
                // Process a touch move gesture
                float dx = (event.getX() - lastTouch.x) / 25f;
                float dy = (event.getY() - lastTouch.y) / 25f;

                // Update your saved touch position
                lastTouch.set(event.getX(), event.getY());

                // Read the volatile roll once, so that cos and sin use the same angle even if
                // setRoll runs during this event.
                double currentRoll = roll;
                float cosr = (float) Math.cos(currentRoll);
                float sinr = (float) Math.sin(currentRoll);
                // The drag delta is rotated by the roll angle before it is added. Yaw accumulates
                // without bound, and pitch is clamped to [-45, 45].
                touchOffset.x += dx * cosr - dy * sinr;
                touchOffset.y = Math.max(-45, Math.min(45, touchOffset.y + dy * cosr + dx * sinr));

                // Update your pitch and yaw offsets according to the total
                renderer.setPitchOffset(touchOffset.y);
                renderer.setYawOffset(touchOffset.x);
                return true;
            default:
                return false;
        }
    }

    @BinderThread
    public void setRoll(float roll) {
        // Stored negated. The rotation in onTouch relies on this sign.
        this.roll = -roll;
    }
}
