/*
 * Immutable holder for one ad image: its address and its pixel width and height.
 */
package com.flurry.android.impl.ads.internal;

import com.flurry.android.internal.AdImage;

import java.net.URL;

public class AdImageImpl implements AdImage {
    /**
     * May be null when the ad's JSON gives no address or one that does not parse.
     */
    private final URL url;
    private final int width;
    private final int height;

    public AdImageImpl(URL url, int width, int height) {
        this.url = url;
        this.width = width;
        this.height = height;
    }

    @Override
    public URL getURL() {
        return url;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }
}
