package com.flurry.android.internal;

/** A named asset of an ad (text, image address or markup) with its value. */
public class YahooNativeAdAsset {
    private final String name;
    private final String type;
    private final String value;

    public YahooNativeAdAsset(String name, String type, String value) {
        this.name = name;
        this.type = type;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
