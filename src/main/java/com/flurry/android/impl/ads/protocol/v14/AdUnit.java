package com.flurry.android.impl.ads.protocol.v14;

import java.util.List;

/** An ad as the ad server sends it: its id and its native assets. */
public class AdUnit {
    /** The native part of the ad: its assets. */
    public static class NativeAdInfo {
        public final List<NativeAsset> assets;

        public NativeAdInfo(List<NativeAsset> assets) {
            this.assets = assets;
        }
    }

    public final String id;
    public final NativeAdInfo nativeAdInfo;

    public AdUnit(String id, List<NativeAsset> assets) {
        this.id = id;
        this.nativeAdInfo = new NativeAdInfo(assets);
    }
}
