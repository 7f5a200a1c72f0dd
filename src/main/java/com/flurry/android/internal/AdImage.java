package com.flurry.android.internal;

import java.net.URL;

/** An image of an ad: its address and size in pixels. */
public interface AdImage {
    URL getURL();

    int getWidth();

    int getHeight();
}
