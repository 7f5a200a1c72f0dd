package com.yahoo.mobile.client.share.animatedview;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An animated image (e.g. a GIF resource) that runs once {@link #play()} is called. With
 * luminance rendering on, the image is drawn as a mask in the foreground colour.
 */
public class AnimatedView extends AppCompatImageView {
    private boolean renderLuminance;
    private int foregroundColor;

    public AnimatedView(Context context) {
        super(context);
    }

    public AnimatedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGif(int resId) {
        setImageResource(resId);
        applyTint();
    }

    public void setRenderLuminance(boolean renderLuminance) {
        this.renderLuminance = renderLuminance;
        applyTint();
    }

    public void setForegroundColor(int color) {
        this.foregroundColor = color;
        applyTint();
    }

    private void applyTint() {
        if (renderLuminance) {
            setColorFilter(foregroundColor, PorterDuff.Mode.SRC_IN);
        } else {
            clearColorFilter();
        }
    }

    public void play() {
        Drawable drawable = getDrawable();
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).start();
        }
    }
}
