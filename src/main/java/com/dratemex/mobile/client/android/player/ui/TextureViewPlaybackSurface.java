/*
 * Renders video onto a TextureView and manages the lifetime of its SurfaceTexture. The first
 * texture that becomes available is wrapped in a Surface and reported through onSurfacesCreated.
 * When the texture is destroyed, the surfaces are released and reported. Calling reuseOnDetach
 * before the view leaves the window keeps the texture alive so it can be put back on the view
 * instead of being torn down. destroyScheduled stops onSurfacesWillBeDestroyed from firing twice
 * before the view is attached again or a new texture arrives.
 */
package com.dratemex.mobile.client.android.player.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.FrameLayout;

import com.dratemex.mobile.client.android.SafeRunnable;

/**
 * A playback surface which renders video to a TextureView.
 */
public class TextureViewPlaybackSurface extends ViewPlaybackSurface {
    public ScalableTextureView textureView;
    /**
     * Kept texture. It is null until the first texture arrives, and is reset to null on
     * destruction with surfaces or on release.
     */
    public SurfaceTexture surfaceTexture;
    /**
     * Set by reuseOnDetach and cleared by the detach listener once the texture has been restored.
     */
    public boolean reuseRequested;
    /**
     * Guards against a second onSurfacesWillBeDestroyed call between a detach and the destruction
     * of the texture.
     */
    public boolean destroyScheduled;

    public TextureViewPlaybackSurface(Context context) {
        super(context);
    }

    @Override
    public View createVideoView(Context context) {
        textureView = new ScalableTextureView(context) {
            @Override
            public void onAttachedToWindow() {
                // A fresh attach starts a new cycle, so a later detach may notify again.
                destroyScheduled = false;
                super.onAttachedToWindow();
            }

            @Override
            public void onDetachedFromWindow() {
                // Without a reuse request, listeners are told on detach, before the texture itself
                // is destroyed.
                if (!reuseRequested && !destroyScheduled) {
                    destroyScheduled = true;
                    onSurfacesWillBeDestroyed();
                }
                super.onDetachedFromWindow();
            }
        };
        textureView.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        textureView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                // On a reuse detach, puts the kept texture back if the view no longer holds it,
                // then clears the request so the next detach tears down normally.
                if (reuseRequested) {
                    if (surfaceTexture != null &&
                            textureView.getSurfaceTexture() != surfaceTexture) {
                        textureView.setSurfaceTexture(surfaceTexture);
                    }
                    reuseRequested = false;
                }
            }
        });
        textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                destroyScheduled = false;
                // Only the first texture is adopted. A callback while a texture is already kept,
                // or while the hosting Activity is finishing, creates no new Surface.
                if (surfaceTexture == null && !isAttachedActivityFinishing()) {
                    surfaceTexture = surface;
                    onSurfacesCreated(new Surface[] {new Surface(surfaceTexture)});
                }

            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

            }

            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                if (reuseRequested) {
                    // Keep the texture alive and re-attach it once the view is back
                    textureView.post(new SafeRunnable() {
                        @Override
                        public void safeRun() {
                            if (surfaceTexture != null &&
                                    textureView.getSurfaceTexture() != surfaceTexture) {
                                textureView.setSurfaceTexture(surfaceTexture);
                            }
                        }
                    });
                    // Returning false tells TextureView not to release the texture itself.
                    return false;
                } else {
                    if (!destroyScheduled) {
                        destroyScheduled = true;
                        onSurfacesWillBeDestroyed();
                    }
                    // Each Surface is released before destruction is reported. surfaceTexture is
                    // cleared only when surfaces existed.
                    if (mSurfaces != null) {
                        for (int i = 0; i < mSurfaces.length; i++) {
                            mSurfaces[i].release();
                        }

                        onSurfacesDestroyed(mSurfaces);
                        surfaceTexture = null;
                    }
                    // Returning true lets TextureView release the SurfaceTexture.
                    return true;
                }
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {

            }
        });
        // Hands a texture kept from earlier, if any, to the newly built view.
        if (surfaceTexture != null) {
            textureView.setSurfaceTexture(surfaceTexture);
        }
        return textureView;
    }

    @Override
    public void setContentFormat(int width, int height, int drawRotation, float pixelWidthHeightRatio) {
        super.setContentFormat(width, height, drawRotation, pixelWidthHeightRatio);
        // The view needs the content size to apply its scale type.
        textureView.setContentDimensions(width, height);
    }

    @Override
    public void setVideoScaleType(int scaleType) {
        super.setVideoScaleType(scaleType);
        textureView.setScaleType(scaleType);
    }

    @Override
    public void captureCurrentBitmap(final BitmapCapture capture, final int maxWidth, final boolean asynchronous) {
        if (isValid()) {
            int captureWidth = mContentWidth;
            int captureHeight = mContentHeight;
            // Height is scaled by the same ratio as width, multiplying before dividing. For
            // example, 1920x1080 with maxWidth 640 gives 1080*640/1920 = 360, so 640x360.
            if (maxWidth > 0 && captureWidth > maxWidth) {
                captureHeight = captureHeight * maxWidth / captureWidth;
                captureWidth = maxWidth;
            }

            final Bitmap bitmap;

            // With a known content width, the frame is drawn into a preallocated RGB_565 bitmap of
            // the capture size. Otherwise TextureView sizes the bitmap from the view.
            if (mContentWidth > 0) {
                Bitmap preCreatedBitmap = Bitmap.createBitmap(captureWidth, captureHeight, Bitmap.Config.RGB_565);
                bitmap = textureView.getBitmap(preCreatedBitmap);
            } else {
                bitmap = textureView.getBitmap();
            }

            capture.onBitmapCaptured(bitmap);
        } else {
            // An invalid surface still invokes the callback, with null.
            capture.onBitmapCaptured(null);
        }
    }

    @Override
    public int getSurfaceWidth() {
        return textureView.getWidth();
    }

    @Override
    public int getSurfaceHeight() {
        return textureView.getHeight();
    }

    @Override
    public void reuseOnDetach() {
        // Only sets the flag; the effect happens in the detach and destroy callbacks.
        reuseRequested = true;
    }

    @Override
    public void release() {
        super.release();
        // Releases the kept texture here, since the destroy callback may have returned false and
        // left it alive.
        if (surfaceTexture != null) {
            surfaceTexture.release();
            surfaceTexture = null;
        }
    }
}
