package com.flurry.android.internal;

/** When and where on the ad view the user interacted (the region, and the page type if any). */
public class InteractionContext {
    public final long timestamp;
    public final int region;
    public final int pageType;

    public InteractionContext(long timestamp, int region) {
        this(timestamp, region, 0);
    }

    public InteractionContext(long timestamp, int region, int pageType) {
        this.timestamp = timestamp;
        this.region = region;
        this.pageType = pageType;
    }
}
