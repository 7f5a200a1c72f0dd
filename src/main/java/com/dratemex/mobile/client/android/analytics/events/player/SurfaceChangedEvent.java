/*
 * A snapshot of display and surface pixel sizes, plus the view involved, taken when a surface
 * changes. Every field is final, and the event logs itself when it is created. The orientation
 * checks compare width against height separately for the display and for the surface, so the two
 * can disagree; a portrait display can hold a landscape surface. Collectors receive the event
 * through the SurfaceChangedEvent overload.
 */
package com.dratemex.mobile.client.android.analytics.events.player;

import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;

public class SurfaceChangedEvent extends TelemetryEvent {
    private static final String TAG = "SurfaceChangedEvent";
    /**
     * The view may be null, in which case toString prints "view=null".
     */
    @Nullable
    private final View view;
    private final int displayMetricsWidthPixels;
    private final int displayMetricsHeightPixels;
    private final int surfaceWidthPixels;
    private final int surfaceHeightPixels;

    public SurfaceChangedEvent(@Nullable View view,
                               int displayMetricsWidthPixels,
                               int displayMetricsHeightPixels,
                               int surfaceWidthPixels,
                               int surfaceHeightPixels) {
        this.view = view;
        this.displayMetricsWidthPixels = displayMetricsWidthPixels;
        this.displayMetricsHeightPixels = displayMetricsHeightPixels;
        this.surfaceWidthPixels = surfaceWidthPixels;
        this.surfaceHeightPixels = surfaceHeightPixels;
        // This runs after every field is assigned, so the debug log shows the real sizes rather
        // than zeros and null.
        Log.d(TAG, toString());
    }

    public int getDisplayMetricsHeightPixels() {
        return displayMetricsHeightPixels;
    }

    public int getDisplayMetricsWidthPixels() {
        return displayMetricsWidthPixels;
    }

    public int getSurfaceHeightPixels() {
        return surfaceHeightPixels;
    }

    public int getSurfaceWidthPixels() {
        return surfaceWidthPixels;
    }

    @Nullable
    public View getView() {
        return view;
    }

    public boolean isDisplayLandscape() {
        // For any width and height, exactly one of landscape, portrait or square is true. A 1920
        // by 1080 display gives landscape.
        return displayMetricsWidthPixels > displayMetricsHeightPixels;
    }

    public boolean isDisplayPortrait() {
        return displayMetricsHeightPixels > displayMetricsWidthPixels;
    }

    public boolean isDisplaySquare() {
        return displayMetricsHeightPixels == displayMetricsWidthPixels;
    }

    public boolean isSurfaceLandscape() {
        // The surface uses the same three-way split; a 1080 by 1080 surface makes only
        // isSurfaceSquare true.
        return surfaceWidthPixels > surfaceHeightPixels;
    }

    public boolean isSurfacePortrait() {
        return surfaceHeightPixels > surfaceWidthPixels;
    }

    public boolean isSurfaceSquare() {
        return surfaceHeightPixels == surfaceWidthPixels;
    }

    @Override
    public void processTelemetryEvent(AnalyticsCollector analyticsCollector) {
        analyticsCollector.processTelemetryEvent(this);
    }

    @Override
    public String toString() {
        // Unlike the other events here, this does not append super.toString(), so the session, ad
        // and position values are absent from the text.
        return "SurfaceChangedEvent" + "{" +
                "view=" + view +
                ", displayMetricsWidthPixels=" + displayMetricsWidthPixels +
                ", displayMetricsHeightPixels=" + displayMetricsHeightPixels +
                ", surfaceWidthPixels=" + surfaceWidthPixels +
                ", surfaceHeightPixels=" + surfaceHeightPixels +
                '}';
    }

    @Override
    public String type() {
        return TelemetryEventType.SURFACE_CHANGED.toString();
    }
}
