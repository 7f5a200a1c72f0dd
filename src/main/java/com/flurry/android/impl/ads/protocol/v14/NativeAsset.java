package com.flurry.android.impl.ads.protocol.v14;

/** One asset of an ad as the ad server sends it: name, type and value. */
public class NativeAsset {
    public final String name;
    public final String type;
    public final String value;

    public NativeAsset(String name, String type, String value) {
        this.name = name;
        this.type = type;
        this.value = value;
    }
}
