/*
 * Draws the normal seek bar first. When a provider is set and max is positive, it then draws one
 * small square for each ad break over the track, placed by the break's share of max and coloured
 * by whether the provider says it was watched. Setting a provider redraws the bar.
 */
package com.dratemex.mobile.client.android.player.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSeekBar;

import java.util.List;

/** A seek bar that marks the ad breaks on its track: yellow for breaks still to come, grey for those watched. */
public class MarkedSeekBar extends AppCompatSeekBar {

    /** The ad breaks to mark, in the bar's progress units. */
    public interface AdBreaksProvider {
        List<Integer> getAdBreaksTime();

        boolean hasWatchedAdBreak(Integer adBreak);
    }

    /**
     * Side length in pixels of each square marker, which is centred on its break position both
     * horizontally and vertically.
     */
    private static final int MARKER_WIDTH_PX = 6;

    @Nullable
    private AdBreaksProvider adBreaksProvider;
    private final Paint unwatchedPaint = new Paint();
    private final Paint watchedPaint = new Paint();

    public MarkedSeekBar(Context context) {
        this(context, null);
    }

    public MarkedSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, androidx.appcompat.R.attr.seekBarStyle);
    }

    public MarkedSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        unwatchedPaint.setColor(Color.parseColor("#FFFFC107"));
        watchedPaint.setColor(Color.parseColor("#80FFFFFF"));
    }

    public void setAdBreaksManager(@Nullable AdBreaksProvider adBreaksProvider) {
        this.adBreaksProvider = adBreaksProvider;
        invalidate();
    }

    @Nullable
    public AdBreaksProvider getAdBreaksManager() {
        return adBreaksProvider;
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Read once into a local so the whole pass uses the same provider.
        AdBreaksProvider provider = adBreaksProvider;
        // A max of zero or less leaves no range to place markers in, so only the bar is drawn.
        if (provider == null || getMax() <= 0) {
            return;
        }
        List<Integer> breaks = provider.getAdBreaksTime();
        if (breaks == null) {
            return;
        }
        int trackWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        float top = getHeight() / 2f - MARKER_WIDTH_PX / 2f;
        for (Integer adBreak : breaks) {
            if (adBreak == null) continue;
            // Example: with left padding 10, a 200 px track and max 1000, a break at 250 gives x =
            // 10 + 200 * 0.25 = 60, and the marker spans 57 to 63.
            float x = getPaddingLeft() + trackWidth * (adBreak / (float) getMax());
            canvas.drawRect(x - MARKER_WIDTH_PX / 2f, top, x + MARKER_WIDTH_PX / 2f, top + MARKER_WIDTH_PX,
                    provider.hasWatchedAdBreak(adBreak) ? watchedPaint : unwatchedPaint);
        }
    }
}
