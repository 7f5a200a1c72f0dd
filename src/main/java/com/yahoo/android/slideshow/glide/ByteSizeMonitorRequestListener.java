package com.yahoo.android.slideshow.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.BitmapCompat;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.yahoo.android.slideshow.delegate.SlideshowDelegates;
import com.yahoo.mobile.client.share.logging.Log;

import java.util.Collections;

/**
 * Glide listener that withholds bitmaps larger than 100 MiB from their target and reports their
 * size details to telemetry.
 */
public class ByteSizeMonitorRequestListener implements RequestListener<Bitmap> {

    public final Context context;

    public ByteSizeMonitorRequestListener(@NonNull Context context) {
        this.context = context;
    }

    @Override
    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
        Log.e("ByteSizeMonitor-SS", "glide bitmap loading failed", e);
        // Returning false lets Glide go on with its normal failure handling, so the target still
        // gets its failure callback.
        return false;
    }

    /**
     * Monitors the bytecount of a Bitmap resource the moment it is sent to an ImageView to be shown.
     * Bitmaps above the size limit are reported and not handed to the target.
     *
     * @param resource loaded resource
     * @param model the model being loaded
     * @param target the target the model is being loaded into
     * @param dataSource the data source we loaded the resource from
     * @param isFirstResource Whether or not this is the first time a resource (including thumbnail resources) is being
     *                        set on this target. For example if a full request completes and then the exact same
     *                        request is cleared and restarted, this value will still be true. If a thumbnail request
     *                        completes, then the full request completes, then the full request is cleared and restarted,
     *                        this value will be true again. If a thumbnail request completes and then the full request
     *                        completes followed by the thumbnail request, this value will be false for the final
     *                        thumbnail request.
     * @return true if the bitmap exceeds the size limit, so that it is not set on the target; false otherwise
     */
    @Override
    public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
        // A null resource is passed through to the target untouched.
        if (resource == null) return false;
        final int byteSize = resource.getByteCount();

        // The limit is 104,857,600 bytes. For example, a 5120x5120 ARGB_8888 bitmap is 5120*5120*4
        // = 104,857,600 bytes. The comparison below is strict, so that bitmap is still shown.
        final int max = 100 * 1024 * 1024;

        if (byteSize > max) {
            // Report the bitmap's size details to telemetry
            int deviceDensity;
            // DENSITY_DEVICE_STABLE only exists from API 24. Older devices fall back to the
            // density in the current display metrics.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                deviceDensity = DisplayMetrics.DENSITY_DEVICE_STABLE;
            }
            else {
                deviceDensity = context.getResources().getDisplayMetrics().densityDpi;
            }
            int bitmapDensity = resource.getDensity();
            int bitmapRawHeight = resource.getHeight();
            int bitmapRawWidth = resource.getWidth();
            int bitmapScaledHeight = resource.getScaledHeight(deviceDensity);
            int bitmapScaledWidth = resource.getScaledWidth(deviceDensity);
            // This can be larger than getByteCount when the bitmap reuses a bigger allocation, so
            // both values are reported.
            int allocByteCount = BitmapCompat.getAllocationByteCount(resource);
            String info = " api=" + Build.VERSION.SDK_INT + " bytecount=" + byteSize + " allocBytecount=" + allocByteCount
                    + " deviceDensity=" + deviceDensity + " bitmapDensity=" + bitmapDensity
                    + " rawDimensions=" + bitmapRawWidth + "x" + bitmapRawHeight
                    + " scaledDimensions=" + bitmapScaledWidth + "x" + bitmapScaledHeight;
            Log.e("ByteSizeMonitor-SS", "bitmap byte size exceed MAX," + info);

            SlideshowDelegates.logEventToTelemetry("slideshow_canvas_bitmap_size_large", Collections.singletonMap("debug_info", info));
            // Returning true marks the event as handled, so Glide never sets this bitmap on the
            // target.
            return true;
        }

        return false;
    }
}
