/*
 * First checks the weak references, then builds the reflection bitmap on whatever thread runs this
 * task. It then posts a second runnable to ImageFetcher's handler, which hands that one bitmap to
 * each target view still alive.
 */
package tasks;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.yahoo.mobile.common.util.ImageFetcher;

import java.lang.ref.WeakReference;

/**
 * Builds, off the main thread, the mirror image of the bottom 1/fraction of a loaded picture,
 * fading out downwards, and hands it on the main thread to the reflection view (its image) and
 * the container below the picture (its background). Views that are gone by then are skipped.
 */
public class BitmapReflectionTask implements Runnable {
    public final Bitmap source;
    public final WeakReference<ImageView> imageViewRef;
    public final WeakReference<ImageView> reflectionViewRef;
    public final WeakReference<View> containerViewRef;
    /**
     * Must be positive: it divides the source height in createReflection, and zero would throw
     * ArithmeticException there.
     */
    public final int fraction;

    public BitmapReflectionTask(Bitmap source, WeakReference<ImageView> imageViewRef,
                                WeakReference<ImageView> reflectionViewRef,
                                WeakReference<View> containerViewRef, int fraction) {
        this.source = source;
        this.imageViewRef = imageViewRef;
        this.reflectionViewRef = reflectionViewRef;
        this.containerViewRef = containerViewRef;
        this.fraction = fraction;
    }

    public static Bitmap createReflection(Bitmap source, int fraction) {
        int width = source.getWidth();
        // Example: a 300-pixel-tall source with fraction 3 gives a 100-pixel strip. Math.max keeps
        // at least one row when fraction exceeds the height, e.g. a height of 2 with fraction 4.
        int height = Math.max(1, source.getHeight() / fraction);
        Matrix flip = new Matrix();
        flip.preScale(1, -1);
        // The strip starts at source height minus strip height, so it holds the bottom rows, and
        // the -1 y scale flips it so the picture's lower edge meets the reflection's top. The copy
        // is mutable because Canvas can only draw into a mutable bitmap.
        Bitmap reflection = Bitmap.createBitmap(source, 0, source.getHeight() - height, width, height, flip, false)
                .copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(reflection);
        Paint paint = new Paint();
        paint.setShader(new LinearGradient(0, 0, 0, height, 0x70FFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP));
        // DST_IN keeps the bitmap's colors and scales its alpha by the gradient's, which runs from
        // partial opacity at the top to fully transparent at the bottom.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawRect(0, 0, width, height, paint);
        return reflection;
    }

    @Override
    public void run() {
        // Returns without building anything when the picture's view is gone, or when both targets
        // are gone and the reflection would have nowhere to go.
        if (imageViewRef.get() == null || (reflectionViewRef.get() == null && containerViewRef.get() == null)) {
            return;
        }
        final Bitmap reflection = createReflection(source, fraction);
        ImageFetcher.handler.post(new Runnable() {
            @Override
            public void run() {
                // The references are read again because a view may have been collected between the
                // check above and this posted run.
                ImageView reflectionView = reflectionViewRef.get();
                if (reflectionView != null) {
                    reflectionView.setImageBitmap(reflection);
                }
                View container = containerViewRef.get();
                if (container != null) {
                    container.setBackground(new BitmapDrawable(container.getResources(), reflection));
                }
            }
        });
    }
}
