/*
 * Shows subtitles that follow the system captioning settings. A SystemCaptioningSupport listener,
 * created at construction, passes style and font scale changes to the inherited setters and
 * redraws when captioning is turned on or off. Children are drawn only while system captioning is
 * enabled or the override flag is set. The support object is resumed when the view is attached to
 * a window and destroyed when it is detached.
 */
package com.dratemex.mobile.client.android.player.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.dratemex.mobile.client.android.player.ui.captions.CaptionStyleCompat;
import com.dratemex.mobile.client.android.player.ui.captions.SystemCaptioningSupport;

/**
 * {@link SystemSubtitleLayout} is {@link SubtitleLayout} variant that is subscribed to all the changes of system captions style and font
 * scale.
 */
public class SystemSubtitleLayout extends SubtitleLayout {

    /**
     * Set in every constructor before any other use, so dispatchDraw and the attach and detach
     * callbacks can rely on it being non-null.
     */
    public SystemCaptioningSupport captioningSupport;

    /**
     * See {@link #setCaptionsEnabledOverride} for description.
     */
    public boolean captionsEnabledOverride;


    public SystemSubtitleLayout(Context context) {
        this(context, null);
    }

    public SystemSubtitleLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SystemSubtitleLayout(final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initCaptioning(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public SystemSubtitleLayout(final Context context, @Nullable final AttributeSet attrs, final int defStyleAttr,
                                final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initCaptioning(context);
    }


    private void initCaptioning(Context context) {
        captioningSupport = new SystemCaptioningSupport(context, new SystemCaptioningSupport.Listener.Base() {
            @Override
            public void onEnabledChanged(final boolean enabled) {
                // Redraws so that dispatchDraw checks the new enabled state and shows or hides the
                // subtitles.
                invalidate();
            }

            @Override
            public void onUserStyleChanged(final CaptionStyleCompat userStyle) {
                setStyle(userStyle);
            }

            @Override
            public void onFontScaleChanged(final float fontScale) {
                // The text size fraction is the font scale times 0.0533, so a scale of 1.0 gives
                // 0.0533 and a scale of 1.5 gives 0.07995.
                setFractionalTextSize(fontScale * 0.0533F);
            }
        });

        // The current style and size are applied here only if captioning is already enabled at
        // construction; otherwise they arrive only through later listener callbacks.
        if (captioningSupport.isEnabled()) {
            setStyle(captioningSupport.getUserStyle());
            setFractionalTextSize(captioningSupport.getFontScale() * 0.0533F);
        }
    }

    @Override
    public void dispatchDraw(final Canvas canvas) {
        // Nothing is drawn only when both the system setting and the override are off; if either
        // is on, normal drawing goes ahead.
        if (!captioningSupport.isEnabled() && !captionsEnabledOverride) {
            return;
        }

        super.dispatchDraw(canvas);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Runs after the superclass attach handling, so the captioning support resumes each time
        // the view joins a window.
        captioningSupport.onResume();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Called on every detach, after the superclass handling.
        captioningSupport.destroy();
    }

    /**
     * Sets captions enabled override. When set, captions are drawn even if system captioning is disabled.
     *
     * @param captionsEnabled captions enabled override flag
     */
    public void setCaptionsEnabledOverride(boolean captionsEnabled) {
        this.captionsEnabledOverride = captionsEnabled;
        // Forces a redraw so that dispatchDraw applies the new flag straight away.
        invalidate();
    }

}
