package com.quatador.mobile.ads.smadsar;

import android.content.Context;

/**
 * An AR ad of the sponsored-moments AR library: the ad's AR content, made by {@link ARUtils#createARAd}.
 */
public class ARAd {
    private final Context context;
    private final String adContent;

    public ARAd(Context context, String adContent) {
        this.context = context;
        this.adContent = adContent;
    }
}
