/*
 * Holds a single centred TextView pinned to the bottom. setCues joins the cue texts into its text.
 * setStyle colours the text, its background and the whole layout. The text size is recomputed from
 * the layout height whenever the height or the fraction changes. The default style is applied at
 * construction.
 */
package com.dratemex.mobile.client.android.player.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dratemex.mobile.client.android.player.ui.captions.CaptionStyleCompat;
import com.google.android.exoplayer2.text.Cue;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the current captions at the bottom of the video, in the caption style set on it, with a
 * text size that is a fraction of the view's height.
 */
public class SubtitleLayout extends FrameLayout {
    private final TextView captionView;
    /**
     * Fraction of the layout height used as the pixel text size; for a height of 600 px, 0.0533
     * gives about 32 px.
     */
    private float fractionalTextSize = 0.0533F;

    public SubtitleLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        captionView = new TextView(context);
        captionView.setGravity(Gravity.CENTER_HORIZONTAL);
        addView(captionView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        setStyle(CaptionStyleCompat.DEFAULT);
    }

    public SubtitleLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        this(context, attrs, defStyleAttr);
    }

    /** Shows these cues, one a line; null or none clears the captions. */
    public void setCues(@Nullable List<Cue> cues) {
        List<CharSequence> lines = new ArrayList<>();
        if (cues != null) {
            for (Cue cue : cues) {
                // Null cues, and cues with null or empty text, are skipped, so they add no blank
                // lines.
                if (cue != null && !TextUtils.isEmpty(cue.text)) {
                    lines.add(cue.text);
                }
            }
        }
        captionView.setText(lines.isEmpty() ? null : TextUtils.join("\n", lines));
        // INVISIBLE rather than GONE keeps the view's space in layout.
        captionView.setVisibility(lines.isEmpty() ? INVISIBLE : VISIBLE);
    }

    public void setStyle(CaptionStyleCompat style) {
        captionView.setTextColor(style.foregroundColor);
        captionView.setBackgroundColor(style.backgroundColor);
        setBackgroundColor(style.windowColor);
    }

    public void setFractionalTextSize(float fractionOfHeight) {
        fractionalTextSize = fractionOfHeight;
        // Before the first layout the height is 0, so only the fraction is stored, and
        // onSizeChanged applies it later.
        if (getHeight() > 0) {
            captionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getHeight() * fractionalTextSize);
        }
        requestLayout();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (h > 0) {
            captionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, h * fractionalTextSize);
        }
    }
}
