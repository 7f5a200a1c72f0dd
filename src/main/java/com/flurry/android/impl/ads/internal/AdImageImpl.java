package com.flurry.android.impl.ads.internal;

import com.flurry.android.internal.AdImage;

public class AdImageImpl implements AdImage {
    private final String url;
    private final int width;
    private final int height;

    public AdImageImpl(String url, int width, int height) {
        this.url = url;
        this.width = width;
        this.height = height;
    }

    @Override
    public String getURL() {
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
