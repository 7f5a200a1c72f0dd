/*
 * Supplies the video surface through a full-size ScalableSurfaceView and passes its SurfaceHolder
 * lifecycle on to the base class callbacks. Scale type and content dimensions go to both the base
 * class and the view, and the surface size reported is the view's size. createVideoView must run
 * before the other overrides, because they all read surfaceView.
 */
package com.dratemex.mobile.client.android.player.ui;

import android.content.Context;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

/**
 * A PlayBackSurface implementation backed by a SurfaceView.
 *
 */
public class SurfaceViewPlaybackSurface extends ViewPlaybackSurface {
    public ScalableSurfaceView surfaceView;

    public SurfaceViewPlaybackSurface(Context context) {
        super(context);
    }

    @Override
    public View createVideoView(Context context) {
        surfaceView = new ScalableSurfaceView(context);
        surfaceView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // The new surface is passed on as a one-element array only while the attached
                // activity is not finishing.
                if (!isAttachedActivityFinishing()) {
                    onSurfacesCreated(new Surface[]{holder.getSurface()});
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                // nothing to do.
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Signals the coming teardown first, then reports the stored surfaces as destroyed
                // only when mSurfaces is non-null.
                onSurfacesWillBeDestroyed();
                if (mSurfaces != null) {
                    onSurfacesDestroyed(mSurfaces);
                }
            }
        });
        return surfaceView;
    }

    @Override
    public void setVideoScaleType(int scaleType) {
        super.setVideoScaleType(scaleType);
        surfaceView.setScaleType(scaleType);
    }

    @Override
    public void setContentFormat(int width, int height, int rotationDegrees,
                                    float pixelWidthHeightRatio) {
        super.setContentFormat(width, height, rotationDegrees, pixelWidthHeightRatio);

        surfaceView.setContentDimensions(width, height);
    }

    @Override
    public int getSurfaceHeight() {
        // Reports the view's laid-out height, which is 0 before layout has run.
        return surfaceView.getHeight();
    }

    @Override
    public int getSurfaceWidth() {
        return surfaceView.getWidth();
    }
}
