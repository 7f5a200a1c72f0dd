package com.flurry.android.internal;

/** An image of an ad: its address and size in pixels. */
public interface AdImage {
    String getURL();

    int getWidth();

    int getHeight();
}
