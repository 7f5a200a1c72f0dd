/*
 * Runnable that reveals up to three views and gives two of them the bitmaps captured at
 * construction. Each view is reached only through a weak reference, so a view already collected
 * when run() executes is skipped instead of being kept alive by this task. The three views are
 * handled independently, and a missing one does not stop the others.
 */
package com.yahoo.mobile.common.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

// Shows the referenced views and applies the bitmaps to those still alive
public final class DeferredImageUpdater implements Runnable {
    /**
     * Only made visible in run(); no bitmap is applied to this view.
     */
    public final WeakReference hiddenImageRef;
    public final WeakReference imageRef;
    public final Bitmap imageBitmap;
    public final WeakReference backgroundViewRef;
    public final Bitmap backgroundBitmap;

    public DeferredImageUpdater(final WeakReference hiddenImageRef,
                         final WeakReference imageRef,
                         final Bitmap imageBitmap,
                         final WeakReference backgroundViewRef,
                         final Bitmap backgroundBitmap) {
        this.hiddenImageRef = hiddenImageRef;
        this.imageRef = imageRef;
        this.imageBitmap = imageBitmap;
        this.backgroundViewRef = backgroundViewRef;
        this.backgroundBitmap = backgroundBitmap;
    }

    @Override
    public void run() {
        // The casts assume each reference holds the stated view type; another type would throw
        // ClassCastException here.
        final ImageView hiddenImage = (ImageView) hiddenImageRef.get();
        if (hiddenImage != null) {
            hiddenImage.setVisibility(View.VISIBLE);
        }

        final ImageView image = (ImageView) imageRef.get();
        if (image != null) {
            image.setVisibility(View.VISIBLE);
            image.setImageBitmap(imageBitmap);
        }

        final View backgroundView = (View) backgroundViewRef.get();
        if (backgroundView != null) {
            backgroundView.setVisibility(View.VISIBLE);
            // Passing the view's Resources lets the drawable take the display density, so the
            // bitmap is scaled for the screen instead of drawn at raw pixel size.
            backgroundView.setBackground(new BitmapDrawable(backgroundView.getResources(), backgroundBitmap));
        }
    }
}
