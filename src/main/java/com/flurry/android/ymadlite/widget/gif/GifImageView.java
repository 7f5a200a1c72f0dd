package com.flurry.android.ymadlite.widget.gif;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;

/** An image view that also plays animated GIF images, loaded from their address. */
public class GifImageView extends AppCompatImageView {

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Loads the GIF at the address and plays it in a loop. */
    public void loadGifImage(String gifUrl) {
        Glide.with(getContext()).asGif().load(gifUrl).into(this);
    }
}
